package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DataSet;

/**
 * Base class for SemanticOperator implementations
 * 
 */
public abstract class SemanticAdapter implements SemanticOperator {

    /**
     * Throws IllegalArgumentException if the number of parameters
     * differs from numParameters().
     */
    protected void checkParameters(DataSet dataSet, String[] params) {
    	// The count must match exactly. The message lists every parameter received, so a wrong
    	// count can be traced.
    	if (params.length != this.numParameters())  {
    		String err = "operator " + this.name() + " takes " + this.numParameters() + " parameters, received " + params.length + " : ";
    		for (String p : params) {
    			err = err + p + " ";
    		}
    		throw new IllegalArgumentException(err);
    	}
    }

}
