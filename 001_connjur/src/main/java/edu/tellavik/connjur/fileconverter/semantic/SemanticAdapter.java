package edu.tellavik.connjur.fileconverter.semantic;

import edu.tellavik.connjur.fileconverter.DataSet;
import edu.tellavik.connjur.fileconverter.SemanticOperator;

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
