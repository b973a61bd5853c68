/*
 * MaxEntUni variant that passes 1 as numDim and adds nothing else.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

public class MaxEntUniOne extends MaxEntUni {

	public MaxEntUniOne() {
		super(1);
	}

}
