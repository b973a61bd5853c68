package edu.tellavik.connjur.core;

public enum AnalysisDomain {
	TIME, FREQUENCY,
	;

	/**
	 * @return one-letter code of the domain: T for TIME, F for FREQUENCY
	 */
	public char code() {
		return name().charAt(0);
	}
}
