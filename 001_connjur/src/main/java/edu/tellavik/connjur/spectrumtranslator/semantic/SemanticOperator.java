package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DataSet;

import java.util.List;

/**
 * An operation that changes the meaning of the values of a data set, such as negating the
 * imaginary values. It returns a new data set and leaves its input as it was.
 */
public interface SemanticOperator {

	/**
	 * @return name under which the operator is selected
	 */
	public String name();

	/**
	 * @return human readable description
	 */
	public String description();

	/**
	 * @return number of parameters apply takes; -100 means any number
	 */
	public int numParameters();

	/**
	 * @param dataSet input data set
	 * @param parameters operator parameters
	 * @param previous operators applied to the data set before this one
	 * @return new data set
	 */
	public DataSet apply(DataSet dataSet, String[] parameters, List<History> previous) throws Exception;

	/**
	 * Record of an operator applied to a data set.
	 */
	public static class History {
		public final String name;
		public final String[] parameters;

		public History(String name, String[] parameters) {
			this.name = name;
			this.parameters = parameters;
		}
	}
}
