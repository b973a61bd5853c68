/*
 * Checks that a four-dimensional set with two points per dimension, dimensions 1 and 3 complex and
 * 0 and 2 real, keeps all 64 of its values apart. Each value is written at the position it numbers
 * and then read back from that same position.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;

import org.junit.Test;

public class SweepWidthDataElementTest {

    /** point v of a 2x2x2x2 set whose dimensions 1 and 3 are complex, 0 and 2 real */
    private static void at(SwDataSet ds, int v) {
        // Bits 0 to 3 of v pick the index in each dimension, and bits 4 and 5 pick the phase of
        // dimensions 1 and 3. For example, v = 37 gives indices 1,0,1,0, with dimension 1 real and
        // dimension 3 imaginary.
        for (int d = 0; d < 4; d++) {
            ds.setIndex(d, (v >> d) & 1);
            ds.setPhase(d, Quadrature.REAL);
        }
        ds.setPhase(1, (v & 16) == 0 ? Quadrature.REAL : Quadrature.IMAGINARY);
        ds.setPhase(3, (v & 32) == 0 ? Quadrature.REAL : Quadrature.IMAGINARY);
    }

    @Test
    public void fourDimensionsWithAComplexAfterARealHoldEveryValue() {
        DataElementFactory.init();
        DimInfo[] dims = new DimInfo[4];
        for (int d = 0; d < 4; d++) {
            DimData dd = new DimData();
            dd.setDimension(d);
            dd.setSize(2);
            dd.setDataMode(d % 2 == 1 ? ExperimentalCollectionMode.COMPLEX : ExperimentalCollectionMode.REAL);
            dims[d] = dd;
        }
        SwDataSet ds = DataSetFactory.create(dims);
        // The values 0 to 63 are all distinct, so two points sharing storage would show up as a
        // wrong value in the second loop.
        for (int v = 0; v < 64; v++) {
            at(ds, v);
            ds.setIndexedValue(v);
        }
        for (int v = 0; v < 64; v++) {
            at(ds, v);
            // Delta 0, so the value must come back exactly; integers up to 63 are exact in float.
            assertEquals(v, ds.getIndexedValue(), 0f);
        }
    }
}
