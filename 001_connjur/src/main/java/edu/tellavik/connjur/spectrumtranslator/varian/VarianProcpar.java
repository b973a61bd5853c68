/*
 * Holds the parameters of a Varian procpar file in two name-keyed maps, one for single parameters
 * and one for array parameters, and converts between them and per-dimension values. The first
 * constructor builds parameters from a DataSet for output, optionally starting from a file's
 * parameters. It also installs a coordinate advancer chain on the layout descriptor. The second
 * constructor reads a file and then derives the dimension count and each dimension's collection
 * mode. Getters find per-dimension keys through the DimParameter key tables, and write emits every
 * stored parameter in sorted order.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.IndexAdvancer;
import edu.tellavik.connjur.spectrumtranslator.Ordering;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.QuadratureAdvancer;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is an abstraction of a varian procpar file.  There are only a few parameters we need to handle
 * and we add abstractions that hide the name of the procpar lines.
 */

public class VarianProcpar {

    /**
     * Key tables per quantity, where values[d] is the procpar key for output dimension d. NP and
     * PHASE hold only four keys, so they cover dimensions 0 to 3, and PHASE has no key for the
     * direct dimension.
     */
    enum DimParameter {
        NAME("tn", "dn", "dn2", "dn3", "dn4"),
        NP("np", "ni", "ni2", "ni3"),
        SFRQ("sfrq", "dfrq", "dfrq2", "dfrq3", "dfrq4"),
        SW("sw"),
        RFL("rfl"),
        RFP("rfp"),
        RP("rp"),
        LP("lp"),
        PHASE("", "phase", "phase2", "phase3");

        /**
         * The assertion guarantees keys for at least dimensions 0 to 3 whenever assertions are
         * enabled.
         */
        DimParameter(String...values) {
            this.values = values;
            assert values.length >= 4;
        }

        /**
         * Derives NUM_PARAMETERS_SUPPORTED keys by appending a digit to the prefix: "sw" gives
         * "sw", "sw1", "sw2", "sw3" and "sw4".
         */
        DimParameter(String prefix){
            values = new String[NUM_PARAMETERS_SUPPORTED];
            values[0] = prefix;
            StringBuffer sb = new StringBuffer(prefix);
            int end = sb.length();
            for (int i = 1; i < NUM_PARAMETERS_SUPPORTED; i++) {
                sb.append(i);
                values[i] = sb.toString();
                // Trims the buffer back to the bare prefix before the next digit is appended;
                // delete stops at the buffer's length, so 9999 just means "to the end".
                sb.delete(end, 9999);
            }
        }

        String [] values;
    }

    private static final int NUM_PARAMETERS_SUPPORTED = 5;
    private static final Logger lg = Logger.getLogger(VarianProcpar.class);
    private static final String ARRAY = "array";
    private static final String ARRAYDIM = "arraydim";
    /**
     * Set only by parse, so an object built from a DataSet has no modes for getCollectionMode to
     * return.
     */
    private ExperimentalCollectionMode [] collectionMode;

    /**
     * Keyed by parameter name, so a later put under the same name replaces the entry; this lets
     * values computed from the DataSet override those read from an existing file.
     */
    private Map<String, ProcparParameter.SingleParameter> singleParameters = new HashMap<String, ProcparParameter.SingleParameter>();
    private Map<String,  ArrayParameter< ? >> arrayPars = new HashMap<String, ArrayParameter<?>>();
    private int nDims;

    /**
     * Output position d takes its values from dataset dimension dim_sequence[d] and stores them
     * under the d-th key of each table. The existing file is read first so the computed values
     * win.
     */
    public VarianProcpar(DataSet ds, OutputLayoutDesc desc, File existing) throws UnexpectedDataException {
        if (existing != null) {
            readExisting(existing);
        }
        this.nDims = ds.getNumberAxes();
        int totalPoints = 1;

        int[] dim_sequence = desc.getDimSequence();
        for (int d = 0; d < nDims; d++) {
            int i = dim_sequence[d];
            DimInfo di = ds.getDataByDim(i);
            if (d == 0) {
                // direct dimension has real data count
                addInt(DimParameter.NP.values[d], di.getTotalPoints());
            } else {
                // Indirect dimensions record getSize, whereas the direct dimension records total
                // points.
                add(new ProcparParameter.IntProcpar(DimParameter.NP.values[d], di.getSize()));
            }
            addString(DimParameter.NAME.values[d], di.getName());
            float sw = di.getSweepWidth();
            float sf = di.getSpectralFrequency();
            float carrierPPM = di.getCarrierPPM();
            float rfp = 0.0F;

            // Reference line position in Hz with rfp fixed at zero: for sw 8000, carrier 4.7 ppm
            // and sfrq 600, rfl = 4000 - 2820 + 0 = 1180.
            float rfl = (float) (((sw / 2.0) - (carrierPPM * sf) + rfp));
            // An infinite carrier would make rfl infinite, so zero is stored instead.
            if (Float.isInfinite(carrierPPM)) {
                rfl = 0.0F;
            }

            if (lg.isInfoEnabled()) {
                lg.info("rfl = sw / 2 - carrierPPM * sfrq + rfp");
                if (!Float.isInfinite(carrierPPM)) {
                    lg.info(String.format("%.3f = %.3f / 2 - %.3f * %.3f + %.3f", rfl, sw, carrierPPM, sf, rfp));
                } else {
                    lg.info(String.format("rfl = %.3f because carrierPPM = %.3f", rfl, carrierPPM));
                }

            }
            addFloat(DimParameter.SW.values[d], sw);
            addFloat(DimParameter.SFRQ.values[d], sf);
            addFloat(DimParameter.RFP.values[d], 0.0F);
            addFloat(DimParameter.RFL.values[d], rfl);
            addFloat(DimParameter.RP.values[d], di.getZeroOrderPhase());
            addFloat(DimParameter.LP.values[d], di.getFirstOrderPhase());

            // arraydim is the product of indirect total points only; indirect dimensions of 64 and
            // 32 total points give 2048.
            if (d > 0) {
                totalPoints *= di.getTotalPoints();
            }
        }
        addInt(ARRAYDIM, totalPoints);

        // Create advancer object:
        // the direct dimension must be complex and is interleaved; each complex indirect
        // dimension gets a quadrature advancer, then every indirect dimension gets an index advancer.

        CoordinateAdvancer adv = AdvancerLibrary.createChain();

        // The direct dimension is checked before anything else is wrapped, because the interleaved
        // advancer assumes complex points.
        int dim = dim_sequence[0];
        if (ds.getDataByDim(dim).getDataMode() != ExperimentalCollectionMode.COMPLEX) {
            throw new IllegalArgumentException("Conversion to Varian format requires "
                                            + "COMPLEX data in the first (direct) dimension; "
                                            + "the dimension sequence option may be used to rearrange "
                                            + "the order of dimensions");
        }
        int size = ds.getDataByDim(dim).getSize();
        adv = AdvancerLibrary.interleaved(dim, size, adv);

        Vector<String> phases = new Vector<String>();
        for (int i = 1; i < this.nDims; i++) {
            int d = dim_sequence[i];
            if (ds.getDataByDim(d).getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                // Each term is inserted at the front, so complex indirect dimensions 1 and 2 give
                // "phase2,phase"; getOrders reads the list back from last to first to recover the
                // order.
                phases.add(0, DimParameter.PHASE.values[i]);
                adv = new QuadratureAdvancer(d, adv);

            }
        }
        // With no complex indirect dimension the join yields an empty string, which is still
        // stored as the array value.
        addString(ARRAY, StringUtils.join(phases, ','));
        // Index advancers wrap the quadrature advancers, one per indirect dimension in sequence
        // order, each sized by that dimension's point count.
        for (int i = 1; i < this.nDims; i++) {
            int d = dim_sequence[i];
            size = ds.getDataByDim(d).getSize();
            // what can we say if the dimensions are not complex?  Answer - for BMRB data, they had
            // better be real.  (For the BMRB data, complex will show up as n+1 dimensions, real is n)
            adv = new IndexAdvancer(d, size, adv);
        }

        desc.setAdvancer(adv);
        if (lg.isInfoEnabled()) {
            lg.info(adv);
        }
    }

    /**
     * readExisting must run before parse, because parse reads singleParameters.
     */
    public VarianProcpar(File procpar) throws UnexpectedDataException {
        assert procpar != null;
        readExisting(procpar);
        parse(procpar);
    }

    /**
     * Splits the parsed set by class into single and array parameters and keys both by name. Both
     * data and I/O failures are rewrapped with the file's absolute path.
     */
    private void readExisting(File procpar)
            throws UnexpectedDataException {
        assert procpar != null;
        try {
            final Set<ProcparParameter> all = ProcparParameter.getParams(new FileInputStream(procpar));
            Collection<ProcparParameter.SingleParameter> sset;
            Collection<ArrayParameter> arraySet;
            try {
                sset = CodeUtil.filter(all, ProcparParameter.SingleParameter.class);
                arraySet = CodeUtil.filter(all, ArrayParameter.class);
            } catch (Exception e) {
                // A failure in the class filter is treated as a program error rather than bad
                // input.
                throw new IllegalStateException("Programming error", e);
            }

            if (lg.isDebugEnabled()) {
                lg.debug("single parameters");
                for (ProcparParameter.SingleParameter sp : sset) {
                    lg.debug(sp);
                }
            }
            for (ProcparParameter.SingleParameter sp : sset) {
                singleParameters.put(sp.getName(), sp);
            }
            for (ArrayParameter< ? > ap : arraySet) {
                arrayPars.put(ap.getName(), ap);
            }
        } catch (UnexpectedDataException ude) {
            throw new UnexpectedDataException("While reading procpar file " + procpar.getAbsolutePath(), ude);
        }
        catch (IOException ioe) {
            throw new UnexpectedDataException("While reading procpar file " + procpar.getAbsolutePath(), ioe);
        }
    }

    /**
     * The direct dimension is always COMPLEX. For indirect dimensions, every array term must start
     * with "phase", and each dimension's mode comes from matching the whole array string against
     * that dimension's pattern.
     */
    private void parse(final File procparFile) throws UnexpectedDataException {
        try {

            this.nDims = this.getDimcount();
            this.collectionMode = new ExperimentalCollectionMode[getDimcount()];
            this.collectionMode[0] = ExperimentalCollectionMode.COMPLEX;
            if (nDims > 1) {
                // Assumes an array parameter is present whenever there is more than one dimension.
                final String array = singleParameters.get(ARRAY).getStringValue();
                // Each character of ", " acts as a separator, so "phase2, phase" splits into
                // "phase2" and "phase".
                final String [] arrayTerms = StringUtils.split(array, ", ");
                for (final String element : arrayTerms) {
                    if (!element.startsWith("phase")) {
                        throw new UnexpectedDataException("array parameter \"" + array + "\" contains unexpected element \"" + element + '"');
                    }
                }
                if (lg.isInfoEnabled()) {
                    lg.info("Array terms are " + CodeUtil.prettyPrint(arrayTerms));
                }
                // Index 1 needs a bare "phase" followed by a comma, an asterisk or the end, so
                // "phase2" alone leaves dimension 1 REAL. The array "phase2,phase" makes
                // dimensions 1 and 2 COMPLEX. Four entries suffice because getDimcount allows at
                // most four dimensions.
                final String [] phaseRegexes = new String [] { "", ".*phase[,*].*|.*phase$", ".*phase2.*", ".*phase3.*"};
                for (int d = 1; d < nDims; d++) {
                    if (array.matches(phaseRegexes[d])) {
                        this.collectionMode[d] = ExperimentalCollectionMode.COMPLEX;
                    } else {
                        this.collectionMode[d] = ExperimentalCollectionMode.REAL;
                    }
                    if (lg.isInfoEnabled()) {
                        lg.info("Dimension " + d + " mode " + this.collectionMode[d]);
                    }
                }
            }
        } catch (UnexpectedDataException ude) {
            throw new UnexpectedDataException("While reading procpar file " + procparFile.getAbsolutePath(), ude);
        }
    }

    /**
     * Valid only after parse, and for d below the dimension count.
     */
    public ExperimentalCollectionMode getCollectionMode(int d) {
        return this.collectionMode[d];
    }

    /**
     * The TreeSet orders parameters by their natural ordering; any two parameters that compare
     * equal are written only once.
     */
    public void write(final BufferedWriter w) throws IOException {
        TreeSet<ProcparParameter> ts = new TreeSet<ProcparParameter>();
        ts.addAll(singleParameters.values());
        ts.addAll(arrayPars.values());
        for (ProcparParameter p : ts) {
            p.write(w);
        }
    }

    /**
     * Like the typed helpers below, this replaces any entry already stored under the same name.
     */
    private void add(final ProcparParameter.SingleParameter sp) {
        singleParameters.put(sp.getName(), sp);
    }

    private void addInt(final String name, final int value) {
        singleParameters.put(name, new ProcparParameter.IntProcpar(name, value));
    }

    private void addString(final String name, final String value) {
        singleParameters.put(name, new ProcparParameter.StringProcpar(name, value));
    }

    private void addFloat(String name, float value) {
        singleParameters.put(name, new ProcparParameter.FloatProcpar(name, value));
    }

    /**
     * The count is one plus the highest ni index with a positive value, so np with ni=64 and
     * ni2=32 gives 3. A gap, such as a positive ni2 with ni missing or zero, throws. The mere
     * presence of ni4 also throws.
     */
    public int getDimcount() throws UnexpectedDataException {
        if (singleParameters.containsKey("ni4")) {
            throw new UnexpectedDataException("found ni4, five dimension NMR data not supported");
        }
        int dims = 1;
        final boolean present [] = new boolean [DimParameter.NP.values.length];
        present[0] = true;
        for (int i = 1; i < present.length; i++) {
            final String key = DimParameter.NP.values[i];
            if (singleParameters.containsKey(key)) {
                final ProcparParameter.SingleParameter param = singleParameters.get(key);
                if (param.getIntValue() > 0) {
                    present[i] = true;
                }
            }
            if (present[i]) {
                dims = i + 1;
            }

            if (present[i] && !present[i - 1]) {
                throw new UnexpectedDataException("found " + DimParameter.NP.values[i] + " but not "
                                                + DimParameter.NP.values[i - 1]);
            }
        }
        if (lg.isInfoEnabled()) {
            lg.info(dims + " dimensions present");
        }
        return dims;
    }

    /**
     * Returns the stored parameter when its class matches and throws on a mismatch. If the key is
     * absent, it returns a new instance built through the class's single-String constructor from
     * just the key. Reflection failures become IllegalStateException.
     */
    private ProcparParameter.SingleParameter get(final Class clazz,
            final int index,
            final DimParameter dp)
            throws UnexpectedDataException {
        assert index >= 0;
        // The index must fall within the quantity's key table; for example, index 4 is out of
        // range for NP and PHASE.
        assert index < dp.values.length;
        String key = dp.values[index];
        if (singleParameters.containsKey(key)) {
            final ProcparParameter.SingleParameter sp = singleParameters.get(key);
            if (!clazz.isInstance(sp)) {
                throw new UnexpectedDataException("expected data type " + clazz.getName() + " for key but found " + sp.getClass().getName());
            }
            return sp;
        }
        try {
            @SuppressWarnings("unchecked")
            final Class [] ctype = new Class [] { String.class };
            final Constructor<ProcparParameter.SingleParameter> ctor = clazz.getConstructor(ctype);
            return ctor.newInstance(key);
        }  catch (Exception e) {
            throw new IllegalStateException("programming error", e);
        }
    }

    /**
     * Each public float getter below is a lookup of one quantity's key for the given dimension
     * through get.
     */
    private float getFloat(int dim, DimParameter dp) throws UnexpectedDataException {
        return get(ProcparParameter.FloatProcpar.class, dim, dp).getFloatValue();
    }

    public float getSW(int dim) throws UnexpectedDataException  {
        return getFloat(dim, DimParameter.SW);
    }

    public float getSpectralFrequency(int dim) throws UnexpectedDataException  {
        return getFloat(dim, DimParameter.SFRQ);
    }

    public float getReferencePeakPosition(int dim) throws UnexpectedDataException   {
        return getFloat(dim, DimParameter.RFL);
    }

    public float getReferencePeakFrequency(int dim) throws UnexpectedDataException  {
        return getFloat(dim, DimParameter.RFP);
    }

    public float getZeroOrderPhase(int dim) throws UnexpectedDataException  {
        return getFloat(dim, DimParameter.RP);
    }

    public float getFirstOrderPhase(int dim) throws UnexpectedDataException  {
        return getFloat(dim, DimParameter.LP);
    }

    public String getDimensionName(int dim) throws UnexpectedDataException  {
        return get(ProcparParameter.StringProcpar.class, dim, DimParameter.NAME).getStringValue();
    }

    /**
     * @param d - the dimension, starting with 0
     * @return half of np for the direct dimension, otherwise the procpar value for the dimension
     * @throws UnexpectedDataException if the value of np in the procpar file is odd
     */
    public int getN(int d) throws UnexpectedDataException {
        // The dimension count is set by parse or by the DataSet constructor, so this must follow
        // one of them.
        assert d >= 0;
        if (d >= this.nDims) {
            throw new IllegalArgumentException("invalid getN call for dimension "
                                             + d + " only " + this.nDims + " are present");
        }
        final String key = DimParameter.NP.values[d];
        // For indirect dimensions within the count, the ni key exists because getDimcount only
        // counted present ones; np itself is assumed present.
        final int np = singleParameters.get(key).getIntValue();
        if (d == 0) {
            if (np % 2 != 0) {
                throw new UnexpectedDataException("value of np " + np + " not even");
            }
            // np counts real and imaginary values together, so np = 2048 gives 1024 complex
            // points.
            return np / 2;
        } else {
            return np;
        }
    }

    /**
     * Orders are rebuilt from the array parameter. Each listed term names a phased indirect
     * dimension, the terms are assigned phase sequences from the last term to the first, and every
     * unlisted indirect dimension gets the real ordering. For "phase2,phase", dimension 1 gets
     * sequence 0 and dimension 2 gets sequence 1.
     */
    Ordering [] getOrders() {
        final Ordering [] ordering = new Ordering [nDims];
        // direct dimension is always interleaved
        ordering[0] = Ordering.INTERLEAVED;
        if (nDims == 1) {
            return ordering;
        }


        // the array parameter lists the phased indirect dimensions
        String array = singleParameters.get(ARRAY).getStringValue();
        // Quotes are removed so that tokens such as "phase2" parse cleanly.
        array = array.replace("\"", "");
        StringTokenizer st = new StringTokenizer(array, ", ");
        int [] phases = new int[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            final String phaseNum = st.nextToken();
            // The array variable is reused to hold each token's numeric suffix.
            array = phaseNum.replace("phase", "");
            if (array.length() == 0) {
                // plain "phase" refers to the first indirect dimension
                phases[i] = 1;
            } else {
                // A non-numeric suffix throws NumberFormatException, and a suffix of nDims or more
                // falls outside the ordering array.
                phases[i] = Integer.parseInt(array);
            }
            i++;
        }

        int indexOfComplexIndirect = 0;
        for (int k = phases.length - 1; k >= 0; k--) {
            final int dimIndex = phases[k];
            ordering[dimIndex] = PhaseOrdering.getSequence(indexOfComplexIndirect++);
        }

        for (i = 1; i < nDims; i++) {
            if (ordering[i] == null) {
                ordering[i] = PhaseOrdering.getRealPhaseOrdering();
            }
        }

        return ordering;
    }
}
