/*
 * Common supertype under which Legacy records instances by class; each instance reports the actor
 * it belongs to.
 */
package edu.tellavik.connjur.wb;

public interface Function {
	
	/**
	 * An abstract method to get the actor that the function
	 * is associated with.  For example if this is an Actor,
	 * returns itself. If it's a virtual Jellyfish operator,
	 * returns the actor to which it was applied.
	 * 
	 * @return the actor to which functions are applied.
	 */
	public Actor getActor();
}
