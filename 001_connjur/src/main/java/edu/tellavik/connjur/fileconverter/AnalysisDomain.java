package edu.tellavik.connjur.fileconverter;

public enum AnalysisDomain {
	/**
	 * The trailing comma is legal Java and adds no constant.
	 */
	TIME, FREQUENCY,
}
