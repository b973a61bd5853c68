/*
 * Builds a two-dimensional MemoryDataSet whose direct dimension is in the frequency domain and
 * whose indirect one is a complex time dimension with sign alternation and negated imaginaries,
 * writes it as an NMRPipe file or stream, and reads it back. assertSameSet then compares every
 * dimension parameter, the comment and every value exactly. One test reads header words straight
 * from the written bytes to check their positions and the data order. Others cover a real direct
 * dimension, a swapped dimension sequence and a file without the byte-order constant. install runs
 * once for the class so the readers return MemoryDataSets, which are cast.
 */
package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.MemoryDataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NMRPipeRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void useMemoryDataSets() {
        MemoryDataSet.install();
    }

    /**
     * Direct dimension: 4 points, frequency domain. Indirect: 3 complex points, time domain,
     * sign alternation and negated imaginaries.
     */
    private static MemoryDataSet source(boolean directComplex) {
        // directComplex chooses between 4 complex and 4 real points, giving 48 or 24 numbers
        // against the 3 complex indirect points.
        DimData d0 = dim(0, 4, directComplex);
        d0.setDomain(AnalysisDomain.FREQUENCY);
        d0.setSweepWidth(8000);
        d0.setSpectralFrequency(600.13f);
        d0.setCarrierPPM(4.7f);
        d0.setZeroOrderPhase(12.5f);
        d0.setFirstOrderPhase(-30);
        d0.setName("HN");
        DimData d1 = dim(1, 3, true);
        d1.setSweepWidth(2000);
        d1.setSpectralFrequency(60.8f);
        d1.setCarrierPPM(118);
        d1.setSignAlternation(true);
        d1.setNegateImaginaries(true);
        d1.setName("N15");
        MemoryDataSet ds = new MemoryDataSet(d0, d1);
        ds.setComment("round trip");
        for (int i = 0; i < ds.values.length; i++) {
            // i * 0.5 - 3 gives each slot a distinct value.
            ds.values[i] = i * 0.5f - 3;
        }
        return ds;
    }

    private static void assertSameSet(MemoryDataSet expected, MemoryDataSet actual) {
        assertEquals(expected.getNumberAxes(), actual.getNumberAxes());
        for (int d = 0; d < expected.getNumberAxes(); d++) {
            DimInfo e = expected.getDataByDim(d);
            DimInfo a = actual.getDataByDim(d);
            // The reader has to hand back dimensions in number order even when they were written
            // in another order.
            assertEquals(d, a.getDimension());
            assertEquals(e.getSize(), a.getSize());
            assertEquals(e.getDataMode(), a.getDataMode());
            assertEquals(e.getAnalysisDomain(), a.getAnalysisDomain());
            assertEquals(e.getName(), a.getName());
            // Delta 0: header values must round trip bit-identically.
            assertEquals(e.getSweepWidth(), a.getSweepWidth(), 0);
            assertEquals(e.getSpectralFrequency(), a.getSpectralFrequency(), 0);
            assertEquals(e.getCarrierPPM(), a.getCarrierPPM(), 0);
            assertEquals(e.getZeroOrderPhase(), a.getZeroOrderPhase(), 0);
            assertEquals(e.getFirstOrderPhase(), a.getFirstOrderPhase(), 0);
            assertEquals(e.isSignAlternation(), a.isSignAlternation());
            assertEquals(e.isNegateImaginaries(), a.isNegateImaginaries());
        }
        assertEquals(expected.getComment(), actual.getComment());
        assertArrayEquals(expected.values, actual.values, 0);
    }

    private static MemoryDataSet readFile(File file) throws IOException {
        NMRPipeDataSetReader reader = new NMRPipeDataSetReader();
        reader.setDataSource(file);
        return (MemoryDataSet) reader.read(null, new DataControl());
    }

    @Test
    public void complexTwoDimensionalFileReadsBackWithSameHeaderAndData() throws IOException {
        MemoryDataSet source = source(true);
        File file = new File(tmp.getRoot(), "test.ft1");
        new NMRPipeDataSetWriter(new OutputSpecification(file.getPath(), true, ByteOrder.LITTLE_ENDIAN,
                NumericStorageType.IEEE_FLOAT32)).write(source);
        // A 2048-byte header, then 4 bytes per number: 2048 + 48 × 4 = 2240.
        assertEquals(2048 + source.values.length * 4, file.length());

        assertSameSet(source, readFile(file));
    }

    /** Word and byte positions of the published NMRPipe header layout. */
    @Test
    public void streamFollowsThePublicHeaderLayoutAndDataOrder() throws IOException {
        MemoryDataSet source = source(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NMRPipeDataSetWriter(null).write(source, out);
        // A wrapped ByteBuffer reads big-endian, matching the writer's default, and header word n
        // sits at byte 4n.
        ByteBuffer bb = ByteBuffer.wrap(out.toByteArray());

        assertEquals(2048 + source.values.length * 4, bb.capacity());
        assertEquals(2.345f, bb.getFloat(4 * 2), 0);    // FDFLTORDER, big-endian by default
        assertEquals(2, bb.getFloat(4 * 9), 0);         // FDDIMCOUNT
        assertEquals(2, bb.getFloat(4 * 24), 0);        // FDDIMORDER1: F2 on X
        assertEquals(1, bb.getFloat(4 * 25), 0);        // FDDIMORDER2: F1 on Y
        assertEquals(4, bb.getFloat(4 * 99), 0);        // FDSIZE: complex points
        // 3 complex points give 6 rows of the direct dimension.
        assertEquals(6, bb.getFloat(4 * 219), 0);       // FDSPECNUM: rows
        assertEquals(0, bb.getFloat(4 * 56), 0);        // FDF2QUADFLAG complex
        assertEquals(8000, bb.getFloat(4 * 100), 0);    // FDF2SW
        assertEquals(2000, bb.getFloat(4 * 229), 0);    // FDF1SW
        assertEquals(60.8f, bb.getFloat(4 * 218), 0);   // FDF1OBS
        assertEquals(118, bb.getFloat(4 * 67), 0);      // FDF1CAR
        assertEquals(1, bb.getFloat(4 * 220), 0);       // FDF2FTFLAG frequency
        assertEquals(0, bb.getFloat(4 * 222), 0);       // FDF1FTFLAG time
        assertEquals(18, bb.getFloat(4 * 475), 0);      // FDF1AQSIGN: States alternation, negated
        assertEquals(2, bb.getFloat(4 * 256), 0);       // FD2DPHASE States
        // Bytes 72–74 lie in header word 18, where the dimension 1 label is expected.
        assertEquals("N15", new String(out.toByteArray(), 72, 3, StandardCharsets.US_ASCII)); // FDF1LABEL
        // The comment text is expected at byte 1248, header word 312.
        assertEquals("round trip", new String(out.toByteArray(), 1248, 10, StandardCharsets.US_ASCII));
        // X row: all reals, then all imaginaries (values are stored real, imaginary per point)
        assertEquals(source.values[0], bb.getFloat(2048), 0);
        // The second float of the row is the real part of point 1, source slot 2.
        assertEquals(source.values[2], bb.getFloat(2048 + 4), 0);
        // After the row's four reals comes the imaginary part of point 0, source slot 1.
        assertEquals(source.values[1], bb.getFloat(2048 + 4 * 4), 0);
    }

    @Test
    public void streamWithRealDirectAndComplexIndirectReadsBack() throws IOException {
        MemoryDataSet realX = source(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NMRPipeDataSetWriter(null).write(realX, out);

        MemoryDataSet back = (MemoryDataSet) new NMRPipeDataSetReader()
                .readStream(new ByteArrayInputStream(out.toByteArray()), new DataControl());
        assertSameSet(realX, back);
    }

    @Test
    public void dimensionSequencePutsIndirectDimensionOnX() throws IOException {
        MemoryDataSet source = source(true);
        File file = new File(tmp.getRoot(), "transposed.ft1");
        // The null byte order leaves the choice to the writer.
        NMRPipeDataSetWriter writer = new NMRPipeDataSetWriter(new OutputSpecification(file.getPath(), true, null,
                NumericStorageType.IEEE_FLOAT32));
        writer.setDimSequence(new int[] { 1, 0 });
        writer.write(source);

        NMRPipeMetaDataReader header = new NMRPipeMetaDataReader(Collections.singletonList(file));
        header.read(true);
        // Header word 24 now holds 1: dimension F1 lies on X.
        assertEquals(1, header.header[24], 0);
        // Header word 99 is the X size, now the 3 points of the indirect dimension.
        assertEquals(3, header.header[99], 0);
        // Even so, the reader returns the dimensions in their original order with the same values.
        assertSameSet(source, readFile(file));
    }

    @Test(expected = IOException.class)
    public void fileWithoutByteOrderConstantIsRejected() throws IOException {
        File file = new File(tmp.getRoot(), "garbage.fid");
        FileOutputStream out = new FileOutputStream(file);
        // An all-zero header leaves the float-order word at 0 instead of 2.345, and reading is
        // expected to throw IOException.
        out.write(new byte[2048 + 16]);
        out.close();
        readFile(file);
    }
}
