/*
 * MaxEnt variant built with arguments 2 and false; it adds nothing else.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

public class MaxEntNuTwo extends MaxEnt {

	public MaxEntNuTwo() {
		super(2, false);
	}

}
