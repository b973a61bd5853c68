package edu.tellavik.connjur.spectrumtranslator.bruker;

import java.util.HashMap;

/**
 * Parameter names mapped to their values as written in a Bruker parameter file. Numbers are
 * stored in their Java string form.
 */
public class ParameterMap extends HashMap<String,String> {

	private static final long serialVersionUID = 1L;

	public String put(String key, int value) {
		return put(key, Integer.toString(value));
	}

	public String put(String key, float value) {
		return put(key, Float.toString(value));
	}
}
