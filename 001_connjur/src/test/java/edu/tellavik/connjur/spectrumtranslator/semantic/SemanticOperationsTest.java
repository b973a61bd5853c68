/*
 * Applies each semantic operation (imaginary negation, Rance–Kay recombination, left and right
 * circular shifts, sieving) to small sets whose values are their own indices. Each expected array
 * therefore shows where every value moved and which ones changed sign.
 */
package edu.tellavik.connjur.spectrumtranslator.semantic;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.spectrumtranslator.MemoryDataSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Each semantic operation on a small set. Values are laid out dimension 0 fastest, each complex
 * point as real then imaginary.
 */
public class SemanticOperationsTest {

	@Before
	public void install() {
		MemoryDataSet.install();
	}

	/** 2 x 2 complex points: values 0..15 */
	private static MemoryDataSet complex2D() {
		// Two complex points per dimension give 2 × 2 × 2 × 2 = 16 values, a row of 4 values per
		// point of dimension 1.
		MemoryDataSet ds = new MemoryDataSet(dim(0, 2, true, "H", 1, 1, 0), dim(1, 2, true, "N", 1, 1, 0));
		for (int i = 0; i < ds.values.length; i++) {
			ds.values[i] = i;
		}
		return ds;
	}

	@Test
	public void negateImaginariesNegatesOncePerImaginaryQuadrature() throws Exception {
		// With no arguments every dimension is negated. Value 5 lies in row 4..7, which is
		// imaginary in dimension 1, and in an odd slot, which is imaginary in dimension 0. It is
		// negated twice and stays +5.
		MemoryDataSet out = (MemoryDataSet) new NegateImaginaries().apply(complex2D(), new String[0], null);
		// rows of dimension 1: real rows 0..3 and 8..11, imaginary rows 4..7 and 12..15;
		// within a row the odd slots are imaginary in dimension 0
		assertArrayEquals(new float[] { 0, -1, 2, -3, -4, 5, -6, 7, 8, -9, 10, -11, -12, 13, -14, 15 },
				out.values, 0f);
	}

	@Test
	public void negateImaginariesOfOneDimensionLeavesTheOthers() throws Exception {
		// The argument "2" touches only the rows that are imaginary in dimension 1, so it selects
		// the second dimension.
		MemoryDataSet out = (MemoryDataSet) new NegateImaginaries().apply(complex2D(), new String[] { "2" }, null);
		assertArrayEquals(new float[] { 0, 1, 2, 3, -4, -5, -6, -7, 8, 9, 10, 11, -12, -13, -14, -15 },
				out.values, 0f);
	}

	@Test
	public void ranceKayRecombinesTheQuadraturesOfDimensionZeroAndTheGivenOne() throws Exception {
		MemoryDataSet in = new MemoryDataSet(dim(0, 1, true, "H", 1, 1, 0), dim(1, 1, true, "N", 1, 1, 0));
		// rr, ir, ri, ii
		System.arraycopy(new float[] { 1, 5, 3, 2 }, 0, in.values, 0, 4);
		// Tracing rr=1, ir=5, ri=3, ii=2: rr becomes 3+1=4, ir becomes 5+2=7, ri becomes 5-2=3 and
		// ii becomes 3-1=2.
		MemoryDataSet out = (MemoryDataSet) new RanceKay().apply(in, 1);
		// rr = ri + rr, ir = ir + ii, ri = ir - ii, ii = ri - rr
		assertArrayEquals(new float[] { 4, 7, 3, 2 }, out.values, 0f);
	}

	@Test(expected = IllegalArgumentException.class)
	public void ranceKayRejectsDimensionZero() throws Exception {
		new RanceKay().apply(complex2D(), 0);
	}

	@Test
	public void circularShiftsRotateRealAndImaginaryValuesOfOneDimension() throws Exception {
		// Three complex points of dimension 0 make rows of 6 values; two real points of dimension
		// 1 make 12 values in all.
		MemoryDataSet in = new MemoryDataSet(dim(0, 3, true, "H", 1, 1, 0), dim(1, 2, false, "N", 1, 1, 0));
		for (int i = 0; i < in.values.length; i++) {
			in.values[i] = i;
		}
		// A left shift of one point moves each real/imaginary pair together, so 0,1 goes from the
		// front of each row to its back.
		MemoryDataSet left = (MemoryDataSet) new LeftCircularShift().apply(in, 0, 1);
		assertArrayEquals(new float[] { 2, 3, 4, 5, 0, 1, 8, 9, 10, 11, 6, 7 }, left.values, 0f);
		// The expected result equals a right shift of one point: 4 taken modulo the 3 points of
		// dimension 0.
		MemoryDataSet right = (MemoryDataSet) new RightCircularShift().apply(in, 0, 4);
		assertArrayEquals(new float[] { 4, 5, 0, 1, 2, 3, 10, 11, 6, 7, 8, 9 }, right.values, 0f);
	}

	@Test
	public void sieveKeepsTheGivenPointsOfOneDimension() throws Exception {
		MemoryDataSet in = new MemoryDataSet(dim(0, 2, false, "H", 1, 1, 0), dim(1, 3, true, "N", 1, 1, 0));
		for (int i = 0; i < in.values.length; i++) {
			in.values[i] = i;
		}
		// Point 2 of dimension 1 is rows 4 and 5 (values 8..11), and point 0 is rows 0 and 1
		// (values 0..3). The result keeps the order the indices were given.
		MemoryDataSet out = (MemoryDataSet) new Sieve(in).sift(1, new int[] { 2, 0 });
		assertEquals(2, out.getDataByDim(1).getSize());
		assertArrayEquals(new float[] { 8, 9, 10, 11, 0, 1, 2, 3 }, out.values, 0f);
	}
}
