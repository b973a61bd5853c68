package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;

/**
 * A Fid held only in memory, for results computed from other Fids.
 */
public class UtilityFid implements SingleFid {

	private final float[] values;

	public UtilityFid(int size) {
		values = new float[size];
	}

	public void setValue(int i, float value) {
		values[i] = value;
	}

	public float getValue(int i) {
		return values[i];
	}

	public int getSize() {
		return values.length;
	}
}
