/*
 * Writes a small two-dimensional complex in-memory set as a .sec/.par file pair through the
 * Rowland toolkit writer, reads it back through the reader, and checks that every per-dimension
 * parameter, the comment and each value survive exactly. A second test reads a hand-written .par
 * through the metadata reader alone. A third test checks that a data file longer than its
 * parameters describe is rejected. Each test writes into its own temporary folder, so the fixed
 * file names never clash.
 */
package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.MemoryDataSet;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RowlandToolkitRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void useMemoryDataSets() {
        // Runs once for the class; the casts in read() assume the reader produces MemoryDataSets.
        MemoryDataSet.install();
    }

    /** Direct: 4 complex points, frequency domain; indirect: 3 complex points, States-TPPI. */
    private static MemoryDataSet source() {
        // Dimension 0 carries the phases and frequency domain, and dimension 1 carries sign
        // alternation, so each flag is checked on a dimension where it differs from the other.
        DimData d0 = dim(0, 4, true);
        d0.setDomain(AnalysisDomain.FREQUENCY);
        d0.setSweepWidth(8000);
        d0.setSpectralFrequency(600.13f);
        d0.setCarrierPPM(4.7f);
        d0.setZeroOrderPhase(12.5f);
        d0.setFirstOrderPhase(-30);
        DimData d1 = dim(1, 3, true);
        d1.setSweepWidth(2000);
        d1.setSpectralFrequency(60.8f);
        d1.setCarrierPPM(118);
        d1.setSignAlternation(true);
        MemoryDataSet ds = new MemoryDataSet(d0, d1);
        ds.setComment("round trip");
        // Values are multiples of 0.5 (i = 0 gives -3, i = 6 gives 0), which float32 holds
        // exactly, so the zero-delta array comparison at the end is fair.
        for (int i = 0; i < ds.values.length; i++) {
            ds.values[i] = i * 0.5f - 3;
        }
        return ds;
    }

    private File write(MemoryDataSet ds) throws IOException {
        File sec = new File(tmp.getRoot(), "test.sec");
        // The writer takes the .sec path and places the .par beside it with the same base name, as
        // the existence check in the first test expects.
        new RowlandToolkitDataSetWriter(new OutputSpecification(sec.getPath(), true, ByteOrder.BIG_ENDIAN,
                NumericStorageType.IEEE_FLOAT32)).write(ds);
        return sec;
    }

    private static MemoryDataSet read(File sec) throws IOException {
        RowlandDataSetReader reader = new RowlandDataSetReader();
        reader.setDataSource(sec);
        // Casting the result is valid only because install() was called first.
        return (MemoryDataSet) reader.read(null, new DataControl());
    }

    @Test
    public void complexTwoDimensionalSecParPairReadsBackWithSameParametersAndData() throws IOException {
        MemoryDataSet source = source();
        File sec = write(source);
        assertTrue(new File(tmp.getRoot(), "test.par").exists());

        MemoryDataSet back = read(sec);
        // Each dimension is compared by index; a swapped dimension order would fail on size, since
        // the sizes are 4 and 3.
        for (int d = 0; d < 2; d++) {
            DimInfo e = source.getDataByDim(d);
            DimInfo a = back.getDataByDim(d);
            assertEquals(d, a.getDimension());
            assertEquals(e.getSize(), a.getSize());
            assertEquals(e.getDataMode(), a.getDataMode());
            assertEquals(e.getAnalysisDomain(), a.getAnalysisDomain());
            assertEquals(e.getSweepWidth(), a.getSweepWidth(), 0);
            assertEquals(e.getSpectralFrequency(), a.getSpectralFrequency(), 0);
            assertEquals(e.getCarrierPPM(), a.getCarrierPPM(), 0);
            assertEquals(e.getZeroOrderPhase(), a.getZeroOrderPhase(), 0);
            assertEquals(e.getFirstOrderPhase(), a.getFirstOrderPhase(), 0);
            assertEquals(e.isSignAlternation(), a.isSignAlternation());
        }
        // Checks that the set's comment is stored and read back, alongside the numeric parameters.
        assertEquals("round trip", back.getComment());
        assertArrayEquals(source.values, back.values, 0);
    }

    /** One blank after N, lines in another order; createDataSet gives the set read. */
    @Test
    public void handWrittenParFileIsRead() throws IOException {
        File sec = new File(tmp.getRoot(), "one.sec");
        FileOutputStream data = new FileOutputStream(sec);
        // The data here are all zeros; this test checks only the parameters read from the .par.
        data.write(new byte[8 + 4 * 4]);
        data.close();
        FileWriter par = new FileWriter(new File(tmp.getRoot(), "one.par"));
        // The assertions below expect this text to give 4 real points, a sweep width of 1000, sign
        // alternation and a little-endian layout.
        par.write("format little-endian ieee-float 8\nN 4 R\ndom t1\nquad tppi\nsw 1000\nlayout t1:4\n");
        par.close();

        RowlandToolkitMetaDataReader reader = new RowlandToolkitMetaDataReader(sec);
        MetaDataReader.DataPkg pkg = reader.read(true);
        // createDataSet must hand back the same object the package holds, not build a new one.
        assertSame(pkg.dataSet, reader.createDataSet());
        DimInfo di = pkg.dataSet.getDataByDim(0);
        assertEquals(4, di.getSize());
        assertEquals(ExperimentalCollectionMode.REAL, di.getDataMode());
        assertEquals(1000, di.getSweepWidth(), 0);
        assertTrue(di.isSignAlternation());
        assertEquals(ByteOrder.LITTLE_ENDIAN, pkg.layout.getEndian());
    }

    @Test(expected = UnexpectedDataException.class)
    public void dataFileOfWrongSizeIsRejected() throws IOException {
        File sec = write(source());
        // Opens in append mode, so the 4 bytes make the file one float longer than the .par
        // describes.
        FileOutputStream more = new FileOutputStream(sec, true);
        more.write(new byte[4]);
        more.close();
        read(sec);
    }
}
