/*
 * MaxEntUni variant that passes 2 as numDim and adds nothing else.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

public class MaxEntUniTwo extends MaxEntUni {

	public MaxEntUniTwo() {
		super(2);
	}

}
