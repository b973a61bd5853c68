/*
 * Distinguishes the two kinds of dataflow; DATABASE_KEY holds each kind's short code, and
 * DataflowBase.delete builds its script name from the constant's name.
 */
package edu.tellavik.connjur.wb;

public enum DataflowType {

	RECONSTRUCTION("r"),
	WORKFLOW("w");
	
	public final String DATABASE_KEY;
	
	private DataflowType(final String key) {
		DATABASE_KEY = key;
	}
	
}
