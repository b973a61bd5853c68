/*
 * Static numeric helpers on SingleFid: a complex Fourier transform, a point-by-point difference
 * and an L2 distance. Each result is a new UtilityFid or float, and the inputs are only read. Both
 * inputs are assumed to be the same size, checked only by assertions.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;
import org.apache.log4j.Logger;

public abstract class FidMath {

	private static Logger lg = Logger.getLogger(FidMath.class);
	
	/**
	 * Pairs the two inputs into complex points and transforms them with Commons Math, keeping only
	 * the real part of each result. That transformer requires a power-of-two length.
	 */
	public static SingleFid fourierTransform(SingleFid real, SingleFid imaginary) {
		assert real.getSize() == imaginary.getSize();
		int size = real.getSize();
		FastFourierTransformer ft = new FastFourierTransformer();
		UtilityFid fourierTransformedFid = new UtilityFid(size);
		Complex[] complexSingleFid = new Complex[size];
		for (int i = 0; i < size; i++) {
			complexSingleFid[i] = new Complex(real.getValue(i), imaginary.getValue(i));
		}
		Complex[] complexTransformedFid = ft.transform(complexSingleFid);
		for (int i = 0; i < size; i++) {
			float realFid = (float) complexTransformedFid[i].getReal();
			fourierTransformedFid.setValue(i, realFid);
		}
		return fourierTransformedFid;
	}
	/**
	 * Returns x minus y at each point; each point is logged when INFO is enabled.
	 */
	public static SingleFid difference(SingleFid x, SingleFid y) {
		
		int size = x.getSize();
		assert y.getSize() == size;
		
		UtilityFid ufid = new UtilityFid(size);
		
		for (int i = 0; i < size; i++) {
			float xval = x.getValue(i);
			float yval = y.getValue(i);
			float diff = xval - yval;
			if (lg.isInfoEnabled()) {
				lg.info(i + ": " + xval + " - " + yval + " = " + diff);
			}
			ufid.setValue(i, diff);
		}
		return ufid;
	}
	
	/**
	 * For x=(3,0) and y=(0,4), the squared differences sum to 25, giving 5, or sqrt(25/2) ≈ 3.54
	 * when adjusted for size (the RMS). With size 0 and adjustment on, the result is NaN from 0/0.
	 */
	public static float l2Norm(SingleFid x, SingleFid y, boolean adjustForFidSize) {
		
		int size = x.getSize();
		assert y.getSize() == size;
		float norm = 0f;
		
		for (int i = 0; i < size; i++) {
			float xval = x.getValue(i);
			float yval = y.getValue(i);
			float diff = xval - yval;
			norm += diff*diff;
		}
		if(adjustForFidSize) {
			norm = (float)Math.sqrt(norm/size);
		} else {
			norm = (float)Math.sqrt(norm);
		}
		return norm;
	}
}
