package edu.tellavik.connjur.wb;

/**
 * Smallest and largest of the values evaluated; both are NaN until the first value.
 */
public class MinMax {

	public float min = Float.NaN;
	public float max = Float.NaN;

	public void evaluate(float value) {
		if (Float.isNaN(min) || value < min) {
			min = value;
		}
		if (Float.isNaN(max) || value > max) {
			max = value;
		}
	}
}
