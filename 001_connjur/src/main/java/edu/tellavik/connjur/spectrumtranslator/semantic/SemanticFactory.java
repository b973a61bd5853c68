package edu.tellavik.connjur.spectrumtranslator.semantic;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Factory for locating particular SemanticOperator objects by name.
 * 
 */
public class SemanticFactory {
	public SemanticFactory() {
		// Operators are registered under their name(), which is the lookup key for get.
		add(new NegateImaginaries());
		add(new RanceKay());
	}
	
	/**
	 * Holder class to enable deferred initialization of singleton
	 * instance
	 */
	private static class Holder {
		/**
		 * Built once, when Holder is first initialized, which happens on the first getInstance
		 * call.
		 */
		private static SemanticFactory INSTANCE = new SemanticFactory();
	}
	
	/**
	 * @return the singleton instance of the factory
	 */
	public static SemanticFactory getInstance() {
		return Holder.INSTANCE;
	}
	
	private Map<String, SemanticOperator> opMap = new HashMap<String, SemanticOperator>();
	
	/**
	 * @param op an operator to add to the map.  Must have a unique name.
	 */
	public void add(SemanticOperator op) {
		// A second operator with the same name replaces the first.
		opMap.put(op.name(), op);
	}
	
	/**
	 * @param description name of the desired operator
	 * @return the operator desired
	 */
	public SemanticOperator get(String description) {
		if (! opMap.containsKey(description)) {
			// Unknown names throw rather than return null.
			throw new IllegalArgumentException("no semantic operator of type " + description + " available");
		}
		if (lg.isInfoEnabled()) {
			lg.info(description + " utilized");
		}
		// Every caller gets the same registered instance.
		return opMap.get(description);
	}
	
	/**
	 * @return a mapping of operator names to descriptions
	 */
	public Map<String, String> getAvailableOps() {
		// A fresh map on each call, so changes to it do not affect the registry.
		Map<String, String> map = new HashMap<String, String>();
		for (SemanticOperator op : opMap.values()) {
			map.put(op.name(), op.description());
		}
		return map;
	}
	
	private static final Logger lg = Logger.getLogger(SemanticFactory.class);
}
