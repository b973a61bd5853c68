package edu.tellavik.connjur.wb.rowland.maxent;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.core.utility.LimitedStack;
import edu.tellavik.connjur.core.utility.Mutable;
import edu.tellavik.connjur.nonuniform.Schedule;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.semantic.Sieve;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.LineEndStreamReader;
import edu.tellavik.connjur.wb.NMRMath;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.Talker;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.CjFile;
import edu.tellavik.connjur.wb.actor.DimensionActor;
import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.EnabledMethod;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.TranslatorMethod;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.function.FunctionalClassification;
import edu.tellavik.connjur.wb.rowland.AutoMaxEntropy;
import edu.tellavik.connjur.wb.rowland.MaxPeaks;
import edu.tellavik.connjur.wb.rowland.NoiseCalculator;
import edu.tellavik.connjur.wb.rowland.RToolkitProcessor;
import edu.tellavik.connjur.wb.rowland.RowlandAuxProcessor;
import edu.tellavik.connjur.wb.rowland.RowlandAuxiliaryClient;
import edu.tellavik.connjur.wb.rowland.RowlandProcessingFlowClient;
import edu.tellavik.connjur.wb.rowland.RowlandTalker;
import edu.tellavik.connjur.wb.rowland.ZeroFillRowland;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * superclass for MaxEnt implementation (RNMRTK version)
 */
@FunctionGroup(FunctionalClassification.DOMAIN_CONVERSION)
public abstract class MaxEnt extends DimensionActor implements RowlandAuxiliaryClient, RowlandProcessingFlowClient {
    public static final String HELP_URL = "http://toolkit-docs.example/rnmrtk/Non-Fourier_Spectrum_Analysis.html";
    public static final String HELP_URL_SUFFIX =  "rowland/MaxEnt";

    public enum MsaMode {
        AIM, LAMBDA
    }
    public enum MsaProcessScheme {
        DEF_AIM("Constant aim", MsaMode.AIM, false, false),
        DEF_AIM_DECONV("Constant aim with deconvolution", MsaMode.AIM, true, false),
        DEF_LAMBDA("Constant lambda", MsaMode.LAMBDA, false, false),
        DEF_LAMBDA_DECONV("Constant lambda with deconvolution", MsaMode.LAMBDA, true, false),
        AUTO_AIM_DEF("Auto with no deconvolution", MsaMode.AIM, false, true),
        AUTO_AIM_DEF_DECONV("Auto with deconvolution parameters", MsaMode.AIM, true, true)
        ;
        final String description;
        final MsaMode mode;
        final boolean isDeconv;
        final boolean isAuto;

        MsaProcessScheme(String description, MsaMode mode, boolean isDeconv, boolean auto) {
            this.description = description;
            this.mode = mode;
            this.isDeconv = isDeconv;
            this.isAuto = auto;
        }
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Largest output size that fourierSizes offers.
     */
    public static final int MAX_OUTSIZE = 16 * 1024;
    /**
     * Lower bound for def and lambda, and the floor applied to a parsed lambda.
     */
    public static final float MIN_DEF_AIM = 0.001F; // minimum value
    public static final int RESPONSE_BUFFER_SIZE = 16;
    /**
     * A converged test value should not exceed this; larger values trigger a warning.
     */
    public static final float MAX_TEST = 0.01F;

    public enum CouplingType {
        NONE("none"), IN_PHASE("in-phase"), ANTI_PHASE("anti-phase")
        ;
        final String description;
        CouplingType(String description) {
            this.description = description;
        }
        @Override
        public String toString() {
            return description;
        }
    }

    private final int numDim;
    final boolean uniform;

    @ConfigEnum
    private MsaProcessScheme processScheme = MsaProcessScheme.AUTO_AIM_DEF;

    @TranslatorMethod("us")
    @ConfigInteger(listMethod = @ConfigInteger.ListMethod("availDim"))
    private Integer[] dimension; // user-visible dimension by column, -1 if unused

    private Integer[][] availList; // list of available dimensions by column

    @ConfigInteger(listMethod = @ConfigInteger.ListMethod("sizesAvailable"))
    private Integer[] outputSize;

    private Integer[][] availSizes; // fourier sizes for each available dimensions

    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, max = 1000))
    private int numberLoops = 100;

    @ConfigInteger(enabled = @EnabledMethod("isAutoAimDef"))
    @Units("%")
    private int noiseEstimateCutoff = 20;

    @ConfigFloat(enabled = @EnabledMethod("aimUsed"))
    private float aim = MIN_DEF_AIM;

    @ConfigFloat(
            enabled = @EnabledMethod("notAutoAimDef"),
            staticRange = @ConfigFloat.FloatRange(min = MIN_DEF_AIM, validate = "lbound")
        )
    private float def = MIN_DEF_AIM;

    @ConfigFloat(
            enabled = @EnabledMethod("lambdaUsed"),
            staticRange = @ConfigFloat.FloatRange(min = MIN_DEF_AIM, validate = "lbound")
        )
    private float lambda = MIN_DEF_AIM;

    @Units("degrees")
    @ConfigFloat(enabled = @EnabledMethod("isColumnActive"))
    private Float[] constantPhase;
    @Units("degrees")
    @ConfigFloat(enabled = @EnabledMethod("isColumnActive"))
    private Float[] linearPhase;
    @Units("Hz")
    @ConfigFloat(enabled = @EnabledMethod("isDeconv"))
    private Float[] lineWidth;
    @Units("Hz")
    @ConfigFloat(enabled = @EnabledMethod("isJCouple"))
    private Float[] jCoupling;
    @ConfigEnum(flags = @Flags(1L), enabled = @EnabledMethod("isDeconv"))
    private CouplingType[] jCouplingType;
    @ConfigFloat
    private float scaleFirst = 0.5F;

    private RowlandAuxProcessor rap;
    protected InstallationContext.Tool tool = null;
    private NoiseCalculator nc;

    private boolean reconstructionInProgress = false;

    private static final String TEST_COMPLETE = "Achieved";
    /**
     * Like the other two patterns, COMPLETE can span a multi-line response.
     */
    private static final Pattern COMPLETE = Pattern.compile(".*Achieved Aim =\\s*(\\S*).*", Pattern.DOTALL);
    /**
     * Matches either "L = " or "Lambda = ", capturing the next non-space token.
     */
    private static Pattern LAMBDA_PATTERN = Pattern.compile(".*L(?:ambda)? = (\\S*).*", Pattern.DOTALL);
    private static Pattern TEST_PATTERN = Pattern.compile(".*Test = (\\S*).*", Pattern.DOTALL);

    private static final String PAUSE_STRING =  "PAUSE";
    /**
     * Any response containing one of these substrings aborts processing, with that response as the
     * message.
     */
    private static final String[] failResponses = {
        "Missing/invalid",
        "Insufficient",
        "Illegal value",
        "Unable to open",
        "Invalid sample",
        "Sampling schedule is larger than the input data",
        "Output data size is too small",
        "Invalid number of points",
    };

    private LimitedStack<String> responseBuffer = new LimitedStack<String>(RESPONSE_BUFFER_SIZE);
    /**
     * constructor
     * @param numDim number of dimensions to process
     * @param uniform whether uniform or not
     */
    protected MaxEnt(int numDim, boolean uniform) {
        this.numDim = numDim;
        this.uniform = uniform;
        setProcessState(Actor.ProcessState.WAITING_START);
        canProcessNonUniform = true;
        dimension = new Integer[numDim];
        availList = new Integer[numDim][];
        availSizes = new Integer[numDim][];
        outputSize = new Integer[numDim];
        constantPhase = new Float[numDim];
        linearPhase = new Float[numDim];
        lineWidth = new Float[numDim];
        jCoupling = new Float[numDim];
        jCouplingType = new CouplingType[numDim];
        // Per-column parameters start at zero. Other code unboxes these arrays, so no element may
        // stay null.
        zeroSet(lineWidth);
        zeroSet(jCoupling);
        zeroSet(constantPhase);
        zeroSet(linearPhase);
        zeroSet(jCouplingType);
    }

    /**
     * convert user to program indexes
     * @param i user index
     * @return program index
     */
    public static int userToProgram(int i) {
        // User indexes are one-based, so 1 maps to 0.
        assert i >= 1;
        return i - 1;
    }

    private int numProcessed() {
        int n = 0;
        for (int i = 0; i < numDim; i++) {
            if (dimension[i] != -1) {
                n++;
            }
        }
        return n;
    }

    /**
     * list of available dimensions for the specified column
     * @param column column number
     * @return available dimensions
     */
    public Object[] availDim(int column) {
        // Here column is one-based. Before any input there is nothing to choose from.
        Integer[] avail = availList[column - 1];
        return friendlyDimensions(avail != null ? avail : new Integer[0]);
    }
    /**
     * get dimension number for column
     * @param column in hierarchy
     * @return corresponding dimension number
     */
    public int zeroIndexed(int column) {
        // Here column is zero-based and must be active.
        assert dimension[column] != -1;
        return dimension[column] - 1;
    }

    /**
     * provide the dimensional index needed by some libraries
     */
    @Override
    public int getActiveZeroIndexed(){
        // This is the first column's dimension, so column 0 must be active.
        return dimension[0] - 1;
    }


    @Override
    /**
     * store the result if that's useful
     * @param output data to use
     */
    public void acceptResult(SweepWidthDataElement output) {
        // currently does nothing
    }

    /**
     * indicate whether we need our own section or if we can share
     * declare true if the processor wants the entire data set at once, false
     * if it's willing to process one section at a time
     * @return true if we require our own section
     */
    @Override
    public boolean needsOwnSection() {
        return true; // this is true for msa and 2d
    }

    /**
     * retrieve a 0-based integer array of processingDimensions
     * @return int array identifying processingDimensions
     */
    private int[] provideProcessedDim() {
        // Zero-based dimensions in column order, skipping inactive columns. For example, [2, -1,
        // 1] gives [1, 0].
        int[] processedDim = new int[numProcessed()];
        int i = 0;
        for (int c = 0; c < dimension.length; c++) {
            int colSetting = dimension[c];
            if (colSetting != -1) {
                processedDim[i++] = colSetting - 1;
            }
        }
        return processedDim;
    }

    /**
     * @param di input DimInfo
     * @return true if this dimension is supported
     */
    protected boolean supported(DimInfo di) {
        return true;
    }

    protected static class Supported {
        int number = 0;
        Integer[] array;
    }

    /**
     * count number of supported dimensions and maybe build array with user-visible integers
     * @param swde data element
     * @param needArray true if array should be built
     * @return supported count and array
     */
    private Supported supportedDimensions(SweepWidthDataElement swde, boolean needArray) {
        Supported rval = new Supported();
        ArrayList<Integer> aList = null;
        if (needArray) {
            aList = new ArrayList<Integer>(numDim);
        }
        for (int d = 0; d < swde.getNumberDimensions(); d++) {
            // A dimension counts only if its uniformity matches this actor's and it is complex
            // time-domain data that supported() accepts.
            if (swde.isDimensionUniform(d) == uniform) {
                DimInfo di = swde.getDataByDim(d);
                if (
                        di.getAnalysisDomain() == AnalysisDomain.TIME &&
                        di.getDataMode() == ExperimentalCollectionMode.COMPLEX &&
                        supported(di)
                        ) {
                    if (needArray) {
                        // Stored as the user-visible, one-based dimension.
                        aList.add(di.getDimension() + 1);
                    }
                    rval.number++;
                }
            }
        }
        if (needArray) {
            rval.array = aList.toArray(new Integer[aList.size()]);
        }
        return rval;
    }

    private void buildAvailLists() {
        Supported sptd = supportedDimensions(inputDataElement, true);
        // A non-uniform actor needs exactly numDim supported dimensions, the same rule canProcess
        // applies.
        assert uniform || sptd.number == numDim;
        for (int d = 0; d < numDim; d++) {
            // Every column shares the same array instance.
            availList[d] = sptd.array;
        }
    }

    @Override
    public void acceptInput(DataElement dataElement) {
        super.acceptInput(dataElement);
        buildAvailLists();
        for (int c = 0; c < numDim; c++) {
            // Column c defaults to the c-th available dimension. This needs at least numDim
            // available dimensions, or indexing fails.
            dimension[c] = availList[c][c];
        }
        configureOutput();
        getNoiseCalc().reset();
    }

    @Override
    public void connect(DataElement input, DataElement output) {
        super.connect(input, output);
        buildAvailLists();
        configureOutput();
        assert nc == null;
    }

    /**
     * provide the output size
     * @return output size (by dimension)
     */
    public Integer[] getOutputSize() {
        return outputSize;
    }

    /**
     * list of available sizes for this dimension
     */
    public Integer[] sizesAvailable(int column) {
        int index = column - 1;
        // Computed once per column and cached. An inactive column, or one without input, returns
        // an empty array and is not cached.
        if (availSizes[index] == null) {
            if (inputDataElement == null) {
                return new Integer[0];
            }
            int dim = dimension[index];
            if (dim == -1) {
                return new Integer[0];
            }
            availSizes[index] = fourierSizes(dim - 1);
        }
        return availSizes[index];
    }

    @Override
    public Actor.CanProcess canProcess(ProcessingContext context) {
        DataElement de = context.inputDataElement();
        if (de instanceof SweepWidthDataElement) {
            SweepWidthDataElement swde = (SweepWidthDataElement)de;
            Supported sptd = supportedDimensions(swde, false);
            // A non-uniform input needs exactly numDim supported dimensions. A uniform input must
            // be uniform throughout and needs at least numDim.
            if (!uniform) {
                if (sptd.number == numDim) {
                    return Actor.CanProcess.SUPPORTED;
                }
            }
            else {
                assert uniform;
                if (swde.isUniform() && sptd.number >= numDim) {
                    return Actor.CanProcess.SUPPORTED;
                }
            }
        }
        return Actor.CanProcess.NOT_SUPPORTED;
    }
    /**
     * list of active dimensions
     * @return integer array with user-visible active dimensions
     */
    public Integer[] getDimension() {
        return dimension;
    }

    /**
     * set dimension to be processed
     * @param d zero-indexed dimension number
     * @param value user-visible new value
     */
    public void setDimension(int d, Integer value) {
        // Requires dimension[d] to be non-null. An equal value returns early, so no notification
        // or output reconfiguration happens.
        if (dimension[d].equals(value)) {
            return;
        }
        // perform 2-opt switch to avoid conflicts
        int old = dimension[d];
        dimension[d] = value;
        for (int c = 0; c < numDim; c++) {
            if (c != d && dimension[c].equals(value)) {
                dimension[c] = old;
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
                // should be only one of these since we never let a column be set to the same value
                break;
            }
        }
        configureOutput();
        notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
    }

    private void configureOutput(int column) {
        int userDim = dimension[column];
        if (userDim != -1) {
            int d = userToProgram(userDim); // zero-indexed dimension
            int minSize = nextFourier(d);
            // first time we initialize minimum size, but leave it in case of round-tripping
            if (outputSize[column] != null) {
                // An earlier, larger choice survives reconnects. For example, 2048 is kept when
                // the minimum is 512. A value below the new minimum is raised to it.
                outputSize[column] = Math.max(minSize, outputSize[column]);
            }
            else {
                outputSize[column] = new Integer(minSize);
            }
            DimData dd = outputDataElement.getDataByDim(d);
            dd.setDomain(AnalysisDomain.FREQUENCY);
            dd.setSize(outputSize[column]);
        }
        else {
            // Inactive columns report output size 0.
            outputSize[column] = 0;
        }
   }

    private void configureOutput() {
        // copy all  dimension data from input to output
        // copy modeled uniform from input to output
        for (int d = 0; d < inputDataElement.getNumberDimensions(); d++) {
            DimData input = inputDataElement.getDataByDim(d);
            int size = input.getSize();
            AnalysisDomain domain = input.getAnalysisDomain();
            boolean isUniform = inputDataElement.isDimensionUniform(d);
            DimData output = outputDataElement.getDataByDim(d);
            output.setSize(size);
            output.setDomain(domain);
            // Every dimension first copies the input's uniformity. setUniformModeled then
            // overrides the processed ones.
            outputDataElement.setModeledUniform(d, isUniform);
        }
        for (int c = 0; c < numDim; c++) {
            // Cached size lists depend on the selected dimensions, so they are dropped here and
            // rebuilt lazily by sizesAvailable.
            availSizes[c] = null;
        }
        for (int i = 0; i < numDim; i++) {
            configureOutput(i);
        }
        setUniformModeled();
    }

    private void setUniformModeled() {
        int processedDim[] = provideProcessedDim();
        for (int c : processedDim) {
            // unmodelled dimensions will follow input
            outputDataElement.setModeledUniform(c);
        }
        outputDataElement.clearStatusBit(DataControl.SCHEDULED);
        assert assertCheckOutputUniform();
    }

    private boolean assertCheckOutputUniform() {
        /* TODO implement this
         * processedDim output dims are uniform if and only if
         *   all of the input dims are uniform, e.g., if inputDataElement.isUniform()
         *   otherwise, they're of course not uniform
         */
        return true;
    }

    /**
     *  given a dimension, return size for next Fourier number
     * @param dimension -- Dimension to consider (zero-indexed)
     * @return next Fourier number
     */
    private int nextFourier(int dimension) {
        int size = inputDataElement.getDimension(dimension).getSize();
        return NMRMath.nextFourierNumber(size);
    }

    /** declare NOT autoAimDef mode (for UI control)
     * @return true if NOT autoAimDef
     */
    public boolean notAutoAimDef() {
        return !isAutoAimDef();
    }

    /**
     * is the scheme one with a constant aim
     * @return true if aim is used
     */
    public boolean aimUsed() {
        return processScheme.mode == MsaMode.AIM && !processScheme.isAuto;
    }

    /**
     * is the scheme one with a constant lambda
     * @return true if lambda is used
     */
    public boolean lambdaUsed() {
        return processScheme.mode == MsaMode.LAMBDA;
    }

    public boolean isAutoAimDef() {
        return processScheme.isAuto;
    }

    /**
     * help for defining UI displays
     * @param c column number
     * @return true if column is active
     */
    public boolean isColumnActive(int c) {
        int i = userToProgram(c);
        // c is one-based here.
        return dimension[i] != -1;
    }

    /**
     * help for defining UI displays
     * @param column -- number of column / dimension
     * @return true if decon mode and column active
     */
    public boolean isDeconv(int column) {
        return processScheme.isDeconv && isColumnActive(column);
    }

    /**
     * help for defining UI displays
     * @param column -- number of column / dimension
     * @return true if decon mode and column active
     */
    public boolean isJCouple(int column) {
        return isDeconv(column) && isColumnActive(column);
    }

    public MsaProcessScheme getProcessScheme() {
        return processScheme;
    }

    public void setProcessScheme(MsaProcessScheme processScheme) {
        if (this.processScheme == processScheme) {
            return;
        }
        this.processScheme = processScheme;
        // Leaving a deconvolution scheme zeroes every J value.
        if (!processScheme.isDeconv) {
            zeroSet(jCoupling);
        }
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }

    public int getNumberLoops() {
        return numberLoops;
    }

    public void setNumberLoops(int numberLoops) {
        this.numberLoops = numberLoops;
    }

    public float getAim() {
        return aim;
    }

    public void setAim(float aim) {
        this.aim = aim;
    }

    public float getDef() {
        return def;
    }

    public void setDef(float def) {
        this.def = def;
    }

    public float getLambda() {
        return lambda;
    }

    public void setLambda(float lambda) {
        this.lambda = lambda;
    }

    /**
     * get scaleFirst value
     * @return scaleFirst value
     */
    public float getScaleFirst() {
        return scaleFirst;
    }

    /**
     * set scaleFirst
     * @param scaleFirst -- new value
     */
    public void setScaleFirst(float scaleFirst) {
        this.scaleFirst = scaleFirst;
    }

    public Float[] getConstantPhase() {
        return constantPhase;
    }

    public Float[] getLinearPhase() {
        return linearPhase;
    }

    public Float[] getLineWidth() {
        return lineWidth;
    }

    public Float[] getjCoupling() {
        return jCoupling;
    }

    public Float[] getJCoupling() {
        return jCoupling;
    }

    /**
     * set jCoupling for a dimension
     * @param d zero-based dimension
     * @param jc jcoupling value
     */
    public void setjCoupling(int d, Float jc) {
        // Compares references of the boxed values. The sign of jc then sets the coupling type:
        // negative is anti-phase, positive is in-phase, zero is none.
        if (jCoupling[d] == jc) {
            return;
        }
        jCoupling[d] = jc;
        if (jc < 0) {
            setTypeWithNotify(d, CouplingType.ANTI_PHASE);
        }
        else if (jc > 0) {
            setTypeWithNotify(d, CouplingType.IN_PHASE);
        }
        else {
            assert jc == 0.0F;
            setTypeWithNotify(d, CouplingType.NONE);
        }
    }

    private void setTypeWithNotify(int d, CouplingType jcType) {
        if (jCouplingType[d] == jcType) {
            return;
        }
        jCouplingType[d] = jcType;
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }

    public CouplingType[] getjCouplingType() {
        return jCouplingType;
    }

    /**
     * Forces the J value to match the chosen type. NONE zeroes it. ANTI_PHASE turns 7.0 into -7.0
     * and 0 into -1.0. IN_PHASE turns -7.0 into 7.0 and 0 into 1.0.
     */
    public void setjCouplingType(int d, CouplingType jcType) {
        jCouplingType[d] = jcType;
        switch (jcType) {
        case NONE:
            if (jCoupling[d] != 0.0F) {
                jCoupling[d] = 0.0F;
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
            }
            break;
        case ANTI_PHASE:
            if (jCoupling[d] > 0.0F) {
                jCoupling[d] = -1.0F * jCoupling[d];
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
            }
            if (jCoupling[d] == 0.0F) {
                jCoupling[d] = -1.0F;
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
            }
            break;
        case IN_PHASE:
            if (jCoupling[d] < 0.0F) {
                jCoupling[d] = -1.0F * jCoupling[d];
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
            }
            if (jCoupling[d] == 0.0F) {
                jCoupling[d] = 1.0F;
                notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
            }
            break;
        }
    }

    public int getNoiseEstimateCutoff() {
        return noiseEstimateCutoff;
    }

    public void setNoiseEstimateCutoff(int noiseEstimateCutoff) {
        this.noiseEstimateCutoff = noiseEstimateCutoff;
    }

    /**
     * get a list of possible fourierSizes for the data element -
     * @param dimension zero-indexed dimension number
     * @return Fourier sizes
     */
    protected Integer[] fourierSizes(int dimension) {
        ArrayList<Integer> scratch = new ArrayList<Integer>();
        int size = inputDataElement.getDimension(dimension).getSize();
        int min = NMRMath.nextFourierNumber(size);
        // Sizes double from the next Fourier number up to MAX_OUTSIZE (16384). If
        // nextFourierNumber gives 512, the list is 512, 1024, … 16384 (6 entries). It is empty
        // when the minimum already exceeds MAX_OUTSIZE.
        for (int s = min; s <= MAX_OUTSIZE; s *= 2) {
            scratch.add(s);
        }
        return scratch.toArray(new Integer[scratch.size()]);
    }

    /**
     * help URL
     */
    @Override
    public String helpUrl() {
        return HELP_URL;
    }

    /**
     * Returns the help URL suffix for this actor for an IncludeHTML entry.
     *
     * @return the help URL suffix
     */
    @Override
    public String helpUrlSuffix() {
        return HELP_URL_SUFFIX;
    }

    /**
     * overwrite in subclass to support 2D slices
     */
    public void twoDSlices() {
    }
    private File localName(File file) {
        String lname = "./" + file.getName();
        return new File(lname);
    }

    @Override
    public void addCommands(RowlandTalker talker) {
        switch(getTool()) {
        case MSA:
            int d = getActiveZeroIndexed();
            int size = inputDataElement.getDataByDim(d).getSize();
            int oSize = outputSize[0];
            // Zero fill is added only when the chosen output size differs from the input size of
            // the active dimension.
            if (size != oSize) {
                ZeroFillRowland.addCommand(talker, oSize);
            }
            break;
        }

        // need to add a command so we don't hit the "kill -9 <pid>" phrase
        // " Leaving RNMRTK" is the expected reply to exit.
        talker.add("exit", RToolkitProcessor.LEAVING, RToolkitProcessor.LEAVING, Talker.NO_ERRORS);
    }

    /**
     * retrieve Tool currently set up for
     * @return Tool
     */
    private InstallationContext.Tool getTool() { // sometimes things are invoked out of order
        // Chosen lazily, because callers may ask before subExecute has run.
        if (tool != null) {
            return tool;
        }
        selectTool();
        assert tool != null;
        return tool;
    }

    /**
     * select which tool should be used depending on numProcessed
     */
    private void selectTool() {
        // The tool follows the count of active columns: 1 selects MSA, 2 selects MSA_2D. Any other
        // count leaves the tool unset.
        switch (numProcessed()) {
        case 1:
            tool = InstallationContext.Tool.MSA;
            break;
        case 2:
            tool = InstallationContext.Tool.MSA_2D;
            break;
        default:
            assert false;
        }
        // The aux processor is rebuilt only when the tool changes, so an existing one is reused.
        if (rap == null || rap.getTool() != tool) {
            rap = new RowlandAuxProcessor(this, tool);
        }
    }

    private NoiseCalculator getNoiseCalc() {
        if (nc != null) {
            return nc;
        }
        nc = new NoiseCalculator();
        return nc;
    }

    /**
     * Returns the first uniform dimension that is either not time-domain or is complex, or -1 when
     * none qualifies.
     */
    private int firstGoodDim(SweepWidthDataElement swde) {
        for (int i = 0; i < swde.getNumberDimensions(); i++) {
            if (swde.isDimensionUniform(i)) {
                DimData dd = swde.getDataByDim(i);
                if (dd.getAnalysisDomain() != AnalysisDomain.TIME || dd.getDataMode() == ExperimentalCollectionMode.COMPLEX ) {
                    return i;
                }
            }
        }
        return -1; // TODO sensible indication of failure
    }

    private void performNoiseCalc(ExecutionContext context) throws Exception {
        nc = getNoiseCalc();
        assert nc != null;
        nc.setDataset(inputDataElement);
        int noiseDim = firstGoodDim(inputDataElement);  // TODO we can't be running this on a complex-complex dimension
        nc.setDirectDimension(noiseDim);
        // The cutoff is given in percent, so 20 becomes 0.2.
        nc.setCutoff(noiseEstimateCutoff/100F);
        nc.calculate(context);
        // Overwrites any user-entered aim and def with the first estimate.
        AutoMaxEntropy ame = nc.getEstimate(0);
        aim = (float) ame.aim();
        def = (float) ame.def();
    }

    /**
     * estimate lambda by running msa on a data set sifted at the highest peaks
     * @param context execution context
     * @throws Exception
     */
    private void estimateLambda(ExecutionContext context) throws Exception {
        UserNotifier notifier = UserNotifier.getInstance();
        int activeDim = getActiveZeroIndexed();

        SweepWidthDataElement ad = nc.analysisData();
        MaxPeaks maxPeaks = new MaxPeaks(ad);
        int peakDim = activeDim;
        // Peaks are searched along dimension 1 when the active dimension is 0, otherwise along the
        // active dimension.
        if (peakDim == 0) {
            peakDim = 1;
        }
        // find highest peaks
        int[] indexes = maxPeaks.peakIndexes(16, peakDim);
        notifier.tellUser("Finding lambda using max peaks " + CodeUtil.prettyPrint(indexes));
        Sieve sieve = new Sieve(inputDataElement);
        // The input is sifted at the peak indexes along the active dimension, giving a smaller set
        // for the trial run.
        SwDataSet ds = sieve.sift(activeDim, indexes);
        assert(ds instanceof SweepWidthDataElement);
        SweepWidthDataElement lambdaCalcDataSet = (SweepWidthDataElement) ds;
        LambdaFinder finder = new LambdaFinder(lambdaCalcDataSet);
        finder.getProcessor().subExecute(context);
        // Null means no lambda line was seen during the trial run.
        if (finder.lastLambdaString == null) {
            throw new WorkflowBuilderProcessingException("Unable to read lambda from msa process");
        }
        try {
            lambda = Float.parseFloat(finder.lastLambdaString);
            UserNotifier.getInstance().tellUser("Set lambda to " + lambda + "\n", UserNotifier.Severity.INFO);
        } catch (NumberFormatException nfe) {
            throw new WorkflowBuilderProcessingException("Unable to interpret lambda string" + finder.lastLambdaString + " as float");
        }
    }

    /**
     * format MSA commands
     * @param commands output buffer
     */
    private void msaCommands(ExternalCommand commands) {
        msaCommands(commands, getActiveZeroIndexed(), processScheme.mode, inputDataElement);
    }

    /**
     * generate msa commands for subprocess communications variant
     * @param commands output buffer to receive commands
     * @param dimension dimension to process
     * @param mode AIM or LAMBDA
     * @param input input data set
     */
    private void msaCommands(ExternalCommand commands, int dimension, MsaMode mode, SweepWidthDataElement input) {
        int nDim = input.getNumberDimensions();
        // The tool numbers dimensions in reverse order. With 3 dimensions, zero-based dimension 0
        // is sent as "t3" and dimension 2 as "t1".
        int rowlandDim = nDim - dimension; // reverse order of these dimensions
        commands.add("t" + rowlandDim);
        commands.add(numberLoops);
        // A non-uniform dimension sends a schedule file written base 1 in place of a point count.
        // The schedule is always read from inputDataElement, even when another data set is passed
        // in.
        if (!input.isDimensionUniform(dimension)) {
            Schedule sched = inputDataElement.getSchedule();
            try {
                File stemp = RToolkitProcessor.tempfile(commands.getFileContext(), "rsc", ".scd");
                sched.write(stemp,1, 0, true);
                ExternalCommand.FileElement fe = new ExternalCommand.FileElement(stemp.toString(), stemp, true);
                commands.add(fe);
            } catch (IOException e) {
                throw new WorkflowBuilderProcessingException("error writing msa schedule file ", e);
            }
        }
        else {
            int dimSize = input.getDimension(dimension).getSize();
            commands.add(dimSize);
        }
        commands.add(def);
        switch(mode) {
        case AIM:
            commands.add(aim);
            break;
        case LAMBDA:
            // In lambda mode the value and the LAMBDA keyword travel as one argument, for example
            // "0.5 LAMBDA".
            commands.add(lambda + " LAMBDA");
            break;
        default:
            assert false;
        }
        // Only index 0 is sent, because the 1-D tool processes a single column.
        commands.add(lineWidth[0].floatValue());
        commands.add(constantPhase[0].floatValue());
        commands.add(linearPhase[0].floatValue());
        commands.add(jCoupling[0].floatValue());
        commands.add(1); // FN
    }

    private void msa2dCommands(ExternalCommand commands) {
        try {
            File temp = RToolkitProcessor.tempfile(commands.getFileContext(), "2dparm", ".txt");
            File scheduleFile = null;
            ArrayWriter param = new ArrayWriter(new FileWriter(temp));
            switch (processScheme.mode) {
            case AIM:
                param.print("AIM ");
                param.println(aim);
                break;
            case LAMBDA:
                param.print("LAMBDA ");
                param.println(lambda);
                break;
            default:
                assert false;
            }
            param.println("DEBUG 1");
            param.print("NLOOPS ");
            param.println(numberLoops);
            param.print("DEF ");
            param.println(def);
            param.print("SCALEFIRST ");
            param.println(scaleFirst);
            // generate a schedule file to disk and supplement the command line
            boolean nonuniform = !inputDataElement.isUniform();
            if (nonuniform) {
                Schedule s = inputDataElement.getSchedule();
                scheduleFile = RToolkitProcessor.tempfile(commands.getFileContext(), "rsc",".scd");
                s.write(scheduleFile , 1, 0, true); // 1 to be base 1
                param.print("SCHED ");
                // Only the file name is written, relative to the current directory, not the full
                // temp path.
                param.println(localName(scheduleFile));

                // The dimension order differs between non-uniform ("t1 t2") and uniform ("t2 t1")
                // input.
                commands.add("t1 t2");
            }
            else {
                param.print("NUSE ");
                commands.add("t2 t1");
            }
            param.printArray("NOUT", outputSize);
            param.print("PHASE ");
            int[] dims = this.provideProcessedDim();
            assert(dims.length == 2);
            // Writes constant then linear phase for each column, for example "PHASE 0.0 0.0 90.0
            // 0.0 ".
            for (int c = 0; c < dims.length; c++) {
                param.print(constantPhase[c] + " " + linearPhase[c] + " ");
            }
            param.println();
            param.printArray("LW", lineWidth);
            param.printArray("JVALUE", jCoupling);
            // Must be closed before the file is handed to the command, or buffered lines may not
            // reach disk.
            param.close();
            ExternalCommand.Element element = new ExternalCommand.FileElement(temp.getName(), temp, true);
            commands.add(element);
            if (!inputDataElement.isUniform()) {
                commands.supplement(new ExternalCommand.Element("using schedule file"));
                commands.supplement(new ExternalCommand.FileElement(scheduleFile.getName(), scheduleFile, true));
            }
        }
        catch (IOException e) {
            throw new WorkflowBuilderProcessingException("Error writing msa_2d param file", e);
        }
    }

    @Override
    public void addCommandLineArgs(ExternalCommand commands) {
        switch (getTool()) {
        case MSA:
            msaCommands(commands);
            break;
        case MSA_2D:
            msa2dCommands(commands);
            break;
        default:
            assert false; // invalid processor type
        }
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Maximum Entropy (Rowland Toolkit) " + numDim + "-D";
    }

    @Override
    public String getCurrentDescription() {
        StringBuffer sb = new StringBuffer("Maximum Entropy ");
        // The first column is always printed, even when it is -1. Later columns appear only when
        // active.
        sb.append(dimension[0]);
        for (int c = 1; c < numDim; c++) {
            int setting = dimension[c];
            if (setting != -1) {
                sb.append(", ");
                sb.append(setting);
            }
        }
        return sb.toString();
    }

    @Override
    /**
     * log and buffer the response; kill the process that pauses
     * @param response response string
     * @param reader line end stream reader
     */
    public void parseResponse(String response, LineEndStreamReader reader) {
        if (lg.isInfoEnabled()) {
            lg.info(response);
        }
        // The buffer is bounded by RESPONSE_BUFFER_SIZE (16). analyzeResponses sees only what it
        // still holds.
        responseBuffer.add(response);
        // When the tool prints PAUSE, the next full line is expected to hold "kill -15 <pid>".
        // That pid is then sent kill -9 to end the paused process.
        if(response.contains(PAUSE_STRING)) {
            try {
                String line = reader.readFullLine(false);
                Pattern killMessage = Pattern.compile(".*kill -15 (\\d*).*", Pattern.DOTALL);
                Matcher match = killMessage.matcher(line);
                if (match.matches()) {

                    String pidString = match.group(1);
                    try {
                        int pid = Integer.parseInt(pidString);
                        // Only a positive pid is acted on; zero or negative throws. A line without
                        // digits fails parseInt and throws as well.
                        if (pid <= 0) {
                            throw new WorkflowBuilderProcessingException("unexpected pid after PAUSE " + pid);
                        }
                        String killCmd = "kill -9 " + pidString;
                        if (lg.isInfoEnabled()) {
                            lg.info("executing " + killCmd);
                        }
                        Runtime.getRuntime().exec("kill -9 " + pidString);
                    }
                    catch (NumberFormatException nfe) {
                        throw new WorkflowBuilderProcessingException("unexpected pid string after PAUSE " + pidString);
                    }
                } else {
                    if (lg.isInfoEnabled()) {
                        lg.info("unmatched line after PAUSE " + line);
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private void analyzeResponses() {
        boolean noLambda = true;
        boolean noTest = true;
        // Only the first lambda line and the first test line in the buffer are used. Every
        // "Achieved Aim" line is processed, and the last parsed value wins.
        for (String response : responseBuffer) {
            if (noLambda) {
                Matcher m = LAMBDA_PATTERN.matcher(response);
                if (m.matches()) {
                    String lString = m.group(1);
                    try {
                        lambda = Float.parseFloat(lString);
                        // A parsed lambda is raised to at least MIN_DEF_AIM. For example, 0.0002
                        // becomes 0.001.
                        lambda = Math.max(lambda, MIN_DEF_AIM);
                        UserNotifier.getInstance().tellUser("Lamba set to " + lambda + "\n");
                        noLambda = false;
                    }
                    catch (NumberFormatException nfe) {
                        lg.info("parse of " + lString + " failed", nfe);
                    }
                }
            }
            if (noTest) {
                Matcher m = TEST_PATTERN.matcher(response);
                if (m.matches()) {
                    String lString = m.group(1);
                    try {
                        float test = Float.parseFloat(lString);
                        // A test value above MAX_TEST (0.01) only warns the user; processing goes
                        // on.
                        if (test > MAX_TEST) {
                            UserNotifier.getInstance().tellUser("Test value " + test +
                                    " exceeds recommended maximum " + MAX_TEST +
                                    ", maximum entropy may not have converged\n", UserNotifier.Severity.WARN);
                        }
                        noTest = false;
                    }
                    catch (NumberFormatException nfe) {
                        lg.info("parse of " + lString + " failed", nfe);
                    }
                }
            }
            if (response.contains(TEST_COMPLETE)) {
                Matcher matcher = COMPLETE.matcher(response);
                if (matcher.matches()) {
                    // Clearing this flag ends the retry loop in subExecute.
                    reconstructionInProgress = false;
                    String lString = matcher.group(1);
                    try {
                        aim = Float.parseFloat(lString);
                        UserNotifier.getInstance().tellUser("Aim set to " + aim + "\n");
                    }
                    catch (NumberFormatException nfe) {
                        lg.info("parse of " + lString + " failed", nfe);
                    }
                    // trigger UI refresh
                    notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
                }
            }
            // Failure strings are checked after parsing. Values read from the same line are
            // therefore already stored when the exception is thrown with that line as its message.
            for (String err : failResponses) {
                if (response.contains(err)) {
                    throw new WorkflowBuilderProcessingException(response);
                }
            }
        }
    }

    /**
     * provide the processor, selecting the tool if needed
     */
    @Override
    public RToolkitProcessor getProcessor() {
        if (rap == null) {
            selectTool();
        }
        return rap;
    }

    @Override
    /**
     * separate NoiseCalculator execution to support more robust recovery
     */
    public void subExecute(ExecutionContext context) throws Exception {
        // each run judges only its own replies
        responseBuffer.clear();
        // the editor writes outputSize directly; the output element takes the sizes chosen
        configureOutput();
        if (tool == null) {
            selectTool();
        }
        if (Installation.getInstance().isDebug()) {
            // Runs lower-priority while debugging.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY); // when debugging run in a low-priority thread
        }
        // In auto schemes the noise estimate replaces aim and def. Only the 1-D tool then also
        // estimates lambda.
        if (processScheme.isAuto) {
            performNoiseCalc(context);
            if (tool==InstallationContext.Tool.MSA) {
                estimateLambda(context);
            }
        }
        // Rebuilt if the tool no longer matches the current processor.
        if (rap == null || rap.getTool() != tool) {
            rap = new RowlandAuxProcessor(this, tool); // in case it was changed externally
        }
        // This is the product of getTotalPoints over all dimensions, with each processed dimension
        // resized to its output size first. For example, totals of 2048 and 64 give 131072.
        int minimumSectionSize = 1; // product of the total points of all dimensions at output size
        int nDim = inputDataElement.getNumberDimensions();
        // we use a copy of the dims array for special effects
        DimData[] sizingArray = new DimData[nDim];
        for (int d = 0; d < nDim; d++) {
            sizingArray[d] = inputDataElement.getDataByDim(d).clone();
        }
        // Only active columns change a size. Each column's outputSize goes to the clone whose
        // getDimension equals that column's zero-based dimension.
        for (int c = 0; c < dimension.length; c++) {
            if (dimension[c] != -1) { // if active
                int processedDim = dimension[c] - 1;
                for (int d = 0; d < nDim; d++) {
                    if (sizingArray[d].getDimension() == processedDim) {
                        sizingArray[d].setSize(outputSize[c]);
                    }
                }
            }
        }
        for (DimData dd : sizingArray) {
            int dimTotal = dd.getTotalPoints();
            minimumSectionSize *= dimTotal;
        }

        // The loop below ends only when analyzeResponses sees an "Achieved Aim =" line, when
        // termination is ordered, or after 10 runs of the processor.
        reconstructionInProgress = true;
        int runawayCount = 0;
        while (reconstructionInProgress && !context.terminateOrdered()) {
            // A non-uniform output is allowed only for the non-uniform actor; the uniform actor
            // throws.
            if (outputDataElement.isUniform()) {
                outputDataElement.clearStatusBit(DataControl.SCHEDULED);
            }
            else {
                if (uniform) {
                    throw new UnsupportedOperationException("Only full uniform currently supported");
                }
            }
            rap.subExecute(context, minimumSectionSize);
            analyzeResponses();
            runawayCount++;
            if (runawayCount >= 10) {
                break; // guard against a runaway loop
           }
        }
    }

    @Override
    public ExternalCommand currentClientCommand(boolean fullPath) {
        try {
            ExternalCommand ec = new ExternalCommand();
            this.addCommandLineArgs(ec);
            File tempDir = Installation.getInstance().getTempDir();
            // The .sec file is needed only to have genToolkit produce the PAR file. It is deleted
            // afterwards, while the PAR file is kept.
            File tf = CjFile.get().tempfile("rti",".sec", tempDir);
            Mutable<File> parfileWrapper = new Mutable<File>();
            // Non-uniform input asks genToolkit for the max-entropy format.
            boolean maxEntFormat = !inputDataElement.isUniform();
            RToolkitProcessor.genToolkit(ec.getFileContext(), inputDataElement, tf, true,
                    maxEntFormat, true, parfileWrapper);
            File parfile = parfileWrapper.getValue();
            tf.delete();
            ec.supplement(new ExternalCommand.Element("with PAR file"));
            ec.supplement(new ExternalCommand.FileElement(parfile.getName(), parfile, true));
            ec.supplement(new ExternalCommand.Element("in directory"));
            ec.supplement(new ExternalCommand.FileElement(tempDir.getName(), tempDir, false));
            return ec;
        }
        catch (Exception e) {
            throw new WorkflowBuilderProcessingException("generating par file for client command", e);
        }
    }

    /**
     * private utility class for lambda processing
     */
    private class LambdaFinder implements RowlandAuxiliaryClient, RowlandProcessingFlowClient, NoDataElementOutput {
        SweepWidthDataElement input;
        RowlandAuxProcessor processor;
        /**
         * Holds the last lambda text seen; it stays null if none matched.
         */
        String lastLambdaString = null;

        /**
         *
         * @param input which must be 1D till we parse beyond the first AIM: looks like a return so we'd have to get
         * the original command back
         */
        LambdaFinder(SweepWidthDataElement input) {
            this.input = input;
            processor = new RowlandAuxProcessor(this, InstallationContext.Tool.MSA);
        }
        @Override
        public SweepWidthDataElement getInputElement() {
            return input;
        }

        @Override
        public void setLastRunCommand(String process) {
        }

        @Override
        public void acceptResult(SweepWidthDataElement output) {
            System.err.println("op");
        }

        @Override
        public int getActiveZeroIndexed() {
            // The active dimension of the sifted set, not the outer actor's column setting.
            return input.getActiveDimension();
        }

        @Override
        public RToolkitProcessor getProcessor() {
            return processor;
        }

        @Override
        public void addCommands(RowlandTalker talker) {
        }

        @Override
        public void addCommandLineArgs(ExternalCommand commands) {
            // The trial run always uses AIM mode, whatever the outer scheme is.
            msaCommands(commands, getActiveZeroIndexed(), MsaMode.AIM, input);
        }

        @Override
        public void parseResponse(String response, LineEndStreamReader reader) {
            Matcher matcher = LAMBDA_PATTERN.matcher(response);
            if (matcher.matches()) {
                lastLambdaString  = matcher.group(1);
            }
            // Forwards to the outer parser, so trial responses are also logged, buffered and
            // checked for PAUSE.
            MaxEnt.this.parseResponse(response, reader);
        }

        @Override
        public boolean needsOwnSection() {
            return true;
        }

        @Override
        public SweepWidthDataElement getOutputElement() {
            return null;
        }

    }

    /**
     * PrintWriter with a helper for the key-plus-values lines of the 2-D parameter file.
     */
    private static class ArrayWriter extends PrintWriter {


        ArrayWriter(Writer out) {
            super(out);
        }

        /**
         * Writes "KEY v1 v2 …" on one line. For example, printArray("LW", {0.0, 1.5}) gives "LW
         * 0.0 1.5". A null element prints as "null".
         */
        void printArray(String key, Object[] array) {
            this.print(key);
            for (int i = 0; i < array.length; i++) {
                this.print(" " + array[i]);
            }
            println();
        }
    }
}
