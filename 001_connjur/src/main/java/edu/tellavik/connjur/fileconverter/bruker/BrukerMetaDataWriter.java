/*
 * Writes the parameter files and the title file that go with a Bruker data set of one to four
 * axes. The constructor keeps the output dimension order and any fnmode2 to fnmode4 option text.
 * writeMetaData then stores the data set and byte order in fields that the private builders read,
 * so those builders only work after that call has set them. For each indirect dimension, from the
 * highest down to 2, and then for dimension 1, it builds a key/value map and writes it to both the
 * parameter file and the status file in the acquisition and processing directories. FunctionMode,
 * ParMode, BrukerByteOrder, AcquisitionMode and FourierTransformMode supply the Bruker values.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.AnalysisDomain;
import edu.tellavik.connjur.fileconverter.CodeUtil;
import edu.tellavik.connjur.fileconverter.DataSet;
import edu.tellavik.connjur.fileconverter.DimData;
import edu.tellavik.connjur.fileconverter.DimInfo;
import edu.tellavik.connjur.fileconverter.MetaDataWriter;
import edu.tellavik.connjur.fileconverter.OutputLayoutDesc;
import edu.tellavik.connjur.fileconverter.UnexpectedDataException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class BrukerMetaDataWriter implements MetaDataWriter {

    /**
     * Raw option text for the function mode of output dimensions 2, 3 and 4. It is null when the
     * option was not given, and then FunctionMode.getByDataMode picks a default from the
     * dimension's data mode.
     */
    private String FnMode_D2 = null;
    private String FnMode_D3 = null;
    private String FnMode_D4 = null;
    
    /**
     * Built from the cmd of every FunctionMode, in declaration order, and used inside the three
     * option help texts below.
     */
    private static final String FN_MODES;

    static {
        // This block must stay above the *_EX constants. Static initializers run in textual order,
        // and FN_MODES is not a compile-time constant, so those texts would otherwise concatenate
        // null.
        List<String> options = new LinkedList<String>();
        for (FunctionMode m : FunctionMode.values()) {
            options.add(m.getCmd());
        }
        FN_MODES = CodeUtil.join(options, ",");
    }
    
    private static final String FNMODE_D2 = "fnmode2";
    private static final String FNMODE_D2_EX = "Function mode for 2nd dimension (" + FN_MODES + ")";
    private static final String FNMODE_D3 = "fnmode3";
    private static final String FNMODE_D3_EX = "Function mode for 3rd dimension (" + FN_MODES + ")";
    private static final String FNMODE_D4 = "fnmode4";
    private static final String FNMODE_D4_EX = "Function mode for 4th dimension (" + FN_MODES + ")";
    
    /**
     * Maps each option name (fnmode2, fnmode3, fnmode4) to its help text. availableOptions()
     * returns this map itself, not a copy.
     */
    private static final Map<String,String> availableOptions = new HashMap<String,String>();
    
    static {
        availableOptions.put(FNMODE_D2, FNMODE_D2_EX);
        availableOptions.put(FNMODE_D3, FNMODE_D3_EX);
        availableOptions.put(FNMODE_D4, FNMODE_D4_EX);
    }
    
    /**
     * dataSet and byteOrder are set by writeMetaData and read by the builders; both are null until
     * that call.
     */
    private DataSet dataSet;
    private ByteOrder byteOrder;
    /**
     * Maps output position to data set dimension: entry k-1 is the dimension number passed to
     * getDataByDim for output dimension k, so entry 0 selects the direct dimension.
     */
    private int[] dimSequence;
    
    /**
     * Returns only the first value of a multi-valued option, or null when the key is absent. A
     * present key with an empty array throws ArrayIndexOutOfBoundsException.
     */
    private String getIfSet(Map<String, String[]> options, String optionName) {
        if (options.containsKey(optionName)) {
            return options.get(optionName)[0];
        } else {
            return null;
        }
    }
    
    /**
     * Keeps dimSequence as given and reads the three options now, so later changes to the options
     * map have no effect. Invalid mode text is only rejected when writeMetaData parses it through
     * FunctionMode.getByCmd.
     */
    public BrukerMetaDataWriter(int[] dimSequence, Map<String, String[]> options) {
        this.dimSequence = dimSequence;
        
        this.FnMode_D2 = this.getIfSet(options, FNMODE_D2);
        this.FnMode_D3 = this.getIfSet(options, FNMODE_D3);
        this.FnMode_D4  = this.getIfSet(options, FNMODE_D4);
    }

    public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout)
            throws IOException, UnexpectedDataException {
        // The assert only runs when assertions are enabled; otherwise a layout of another type
        // fails with ClassCastException at the cast below.
        assert layout instanceof BrukerOutputLayoutDesc : "layout parameter for writeMetaData() must be type BrukerOutputLayoutDesc";

        // The axis count is checked before any file is written. A one-axis data set skips the loop
        // and gets only the dimension 1 files and the title.
        if (dataSet.getNumberAxes() > 4) {
            throw new IllegalStateException(
                    "Only support writing Bruker data sets with up to 4 dimensions.");
        }
        BrukerOutputLayoutDesc bLayout = (BrukerOutputLayoutDesc) layout;

        this.dataSet = dataSet;
        this.byteOrder = layout.getEndian();
        
        File acqDir = bLayout.getAcqDataDir();
        File pDataDir = bLayout.getPDataDir();

        File paramFile;
        
        // For example, with 3 axes this writes acqu3, acqu3s, proc3 and proc3s, then acqu2,
        // acqu2s, proc2 and proc2s, and finally the dimension 1 files below.
        for (int i = dataSet.getNumberAxes(); i >= 2; i--) {

            String fnMode = null;
            switch (i) {
            case 2:
                fnMode = this.FnMode_D2;
                break;
            case 3:
                fnMode = this.FnMode_D3;
                break;
            case 4:
                fnMode = this.FnMode_D4;
                break;
            default:
                // do nothing -- the program logic should guarantee this
                // can't happen, as the above if clause throws an exception
                // if we have 5 or more dimensions.
                assert false: "programming error";
            }
            
            // Each parameter/status pair gets a map from a separate call with the same inputs, so
            // both files hold identical keys and values.
            paramFile = MetaDataFile.ACQUISITION_PARAM.fileFor(acqDir, i);
            writeParamFile(createIndirectDimParams(i, fnMode), paramFile);

            paramFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDir, i);
            writeParamFile(createIndirectDimParams(i, fnMode), paramFile);

            paramFile = MetaDataFile.PROCESSING_PARAM.fileFor(pDataDir, i);
            writeParamFile(indirectDimProcParams(i, fnMode), paramFile);

            paramFile = MetaDataFile.PROCESSING_STATUS.fileFor(pDataDir, i);
            writeParamFile(indirectDimProcParams(i, fnMode), paramFile);
        }

        // Dimension 1 uses the unnumbered names acqu, acqus, proc and procs. Its maps also carry
        // PARMODE or PPARMOD and the byte order.
        paramFile = MetaDataFile.ACQUISITION_PARAM.fileFor(acqDir, 1);
        writeParamFile(createDirectDimAcqParams(), paramFile);

        paramFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDir, 1);
        writeParamFile(createDirectDimAcqParams(), paramFile);

        paramFile = MetaDataFile.PROCESSING_PARAM.fileFor(pDataDir, 1);
        writeParamFile(createDirectDimProcParams(), paramFile);

        paramFile = MetaDataFile.PROCESSING_STATUS.fileFor(pDataDir, 1);
        writeParamFile(createDirectDimProcParams(), paramFile);

        // The title file goes only into the processing directory.
        writeTitle(pDataDir);
    }

    /**
     * Builds the acquisition map for output dimension dim. FnMODE comes from the dimension's data
     * mode and sign alteration, replaced by the user's mode when that mode fits the data, and the
     * shared keys come from setCommonAcquisitionParameters.
     */
    private Map<String, String> createIndirectDimParams(int dim, String userFnMode) throws UnexpectedDataException {
        assert (dim >= 2 && dim <= 4) : "Invalid value for parameter dim for createIndirectDimParams in "
            + this.getClass().getSimpleName();

        Map<String, String> params = new HashMap<String, String>();
        
        // Output position dim reads dimSequence[dim - 1]; for example, dimension 3 reads entry 2.
        int d = this.dimSequence[dim - 1];
        DimInfo dimInfo = dataSet.getDataByDim(d);
        try {
            FunctionMode userMode = null;

            if (userFnMode != null) {
                userMode = FunctionMode.getByCmd(userFnMode);
            }
                
            FunctionMode fnMode = FunctionMode.getByDataMode(
                    dimInfo.getDataMode(), dimInfo.isSignAlteration(), userMode);
            params.put(FunctionMode.ACQU_KEY, fnMode.getAcquParamValue());

            setCommonAcquisitionParameters(params, dimInfo);
        } catch (UnexpectedDataException e) {
            // Rethrows, wrapping the original exception, with a message that names the data set
            // dimension d rather than the output position.
            throw new UnexpectedDataException(" for dim " + d, e);
        }
        
        return params;
    }

    /**
     * Builds the acquisition map for output dimension 1 from dimSequence[0]. Besides the shared
     * keys it adds PARMODE, BYTORDA and, for 2 to 4 axes, NUC2 to NUC4 naming the indirect
     * dimensions.
     */
    private Map<String, String> createDirectDimAcqParams() {

        Map<String, String> params = new HashMap<String, String>();
        
        DimData dimData = (DimData) dataSet.getDataByDim(this.dimSequence[0]);

        // The value is the axis count minus one; 3 axes gives "2".
        String parMode = ParMode.paramValueFromDimensions(dataSet.getNumberAxes());
        params.put(ParMode.ACQU_KEY, parMode);

        String byteOrder = BrukerByteOrder.getByByteOrder(this.byteOrder);
        params.put("BYTORDA", byteOrder);

        setCommonAcquisitionParameters(params, dimData);
        // Only 1 to 4 axes are handled here; any other count throws.
        switch (dataSet.getNumberAxes()) {
            case 1 :
                break;
            case 2 :
                // With 2 axes, NUC2 names the data set dimension at output position 2.
                params.put("NUC2", dataSet.getDataByDim(this.dimSequence[1]).getName());
                break;
            case 3 :
                params.put("NUC2", dataSet.getDataByDim(this.dimSequence[2]).getName());
                params.put("NUC3", dataSet.getDataByDim(this.dimSequence[1]).getName());
                break;
            case 4 :
                // For 4 axes, as for 3, NUC2 to NUC4 take the output positions from the last backwards.
                params.put("NUC2", dataSet.getDataByDim(this.dimSequence[3]).getName());
                params.put("NUC3", dataSet.getDataByDim(this.dimSequence[2]).getName());
                params.put("NUC4", dataSet.getDataByDim(this.dimSequence[1]).getName());
                break;
            default :
                throw new IllegalArgumentException("bruker output for " + dataSet.getNumberAxes()
                        + " axes not currently supported");
        }
        
        return params;
    }

    /**
     * Adds the keys that every acquisition map shares. It reads the dataSet field, so
     * writeMetaData must have set it first. Floats are written with Float.toString; for example,
     * 6000 becomes "6000.0".
     */
    private void setCommonAcquisitionParameters(Map<String, String> params, DimInfo dimInfo) {

        String td = Integer.toString(dimInfo.getTotalPoints());
        params.put("TD", td);

        String swh = Float.toString(dimInfo.getSweepWidth());
        params.put("SW_h", swh);

        String swPPM = Float.toString(dimInfo.getSweepWidthPPM());
        params.put("SW", swPPM);

        AcquisitionMode aqMode = AcquisitionMode.getDefaultMode(dimInfo
                .getDataMode());
        params.put("AQ_mod", aqMode.getAcquValue());

        // AQSEQ is written only for exactly three axes; for 1, 2 or 4 axes the key is absent.
        if (dataSet.getNumberAxes() == 3) {
            params.put("AQSEQ", "0");
        }
        
        // NUC1 wraps the name in angle brackets, so a name H1 is written as <H1>; the NUC2 to NUC4
        // values in the direct map have no brackets.
        params.put("NUC1", "<" + dimInfo.getName() + ">");
        params.put("SFO1", Float.toString(dimInfo.getSpectralFrequency()));       
    }

    /**
     * Builds the processing map for dimension 1: PPARMOD, BYTORDP, SI from the dimension size,
     * SW_p from the same sweep width that fills SW_h, XDIM fixed to 1, and FT_mod.
     */
    private Map<String, String> createDirectDimProcParams() throws UnexpectedDataException {
       
        HashMap<String, String> params = new HashMap<String, String>();
        DimInfo dimInfo = dataSet.getDataByDim(this.dimSequence[0]);
        
        String parMode = ParMode.paramValueFromDimensions(dataSet.getNumberAxes());
        params.put(ParMode.PROC_KEY, parMode);

        String byteOrder = BrukerByteOrder.getByByteOrder(this.byteOrder);
        params.put("BYTORDP", byteOrder);

        String si = Integer.toString(dimInfo.getSize());
        params.put("SI", si);
        
        params.put("SW_p", Float.toString(dimInfo.getSweepWidth()));
        
        params.put("XDIM", Integer.toString(1));

        // always time-domain
        FourierTransformMode ftMode = FourierTransformMode.getDefaultByDomain(dimInfo.getDomain());

        if (dimInfo.getDomain() == AnalysisDomain.FREQUENCY) {
            throw new UnexpectedDataException("We do not currently support writing frequency-domain data!");
        }
        params.put(FourierTransformMode.PROC_KEY, ftMode.getParamValue());

        return params;
    }

    /**
     * Builds the processing map for an indirect dimension: SI, SW_p, XDIM 1, FT_mod fixed to NO's
     * value, and MC2 from the same function mode choice that sets FnMODE in the acquisition map.
     */
    private Map<String, String> indirectDimProcParams(int dim, String userFnMode) throws UnexpectedDataException {
        assert (dim >= 2 && dim <= 4) : "Invalid value for parameter dim for indirectDimProcParams in "
            + this.getClass().getSimpleName();

        HashMap<String, String> params = new HashMap<String, String>();
        
        DimInfo dimInfo = dataSet.getDataByDim(this.dimSequence[dim - 1]);
        
        String si = Integer.toString(dimInfo.getSize());
        params.put("SI", si);
        
        params.put("SW_p", Float.toString(dimInfo.getSweepWidth()));
        
        params.put("XDIM", Integer.toString(1));

        // Unlike the direct map, frequency-domain data here throws IllegalArgumentException, which
        // the catch below does not wrap.
        if (dimInfo.getDomain() == AnalysisDomain.FREQUENCY) {
            throw new IllegalArgumentException(
                "We do not currently support writing frequency-domain data. Dim "
                + dim + " contains frequency-domain data.");
        }
        params.put(FourierTransformMode.PROC_KEY, FourierTransformMode.NO.getParamValue());

        FunctionMode userMode = null;
        try {
            if (userFnMode != null) {
                userMode = FunctionMode.getByCmd(userFnMode);
            }

            FunctionMode fnMode = FunctionMode.getByDataMode(
                    dimInfo.getDataMode(), dimInfo.isSignAlteration(), userMode);
            params.put(FunctionMode.PROC_KEY, fnMode.getProcParamValue());
        } catch (UnexpectedDataException e) {
            // Unlike createIndirectDimParams, this message names the output position dim rather
            // than the data set dimension.
            throw new UnexpectedDataException(" for dim " + dim, e);
        }

        return params;
    }

    
    /**
     * Creates or overwrites file with five fixed header lines, one "##$KEY= value" line per entry,
     * and a closing ##END= line; for example, TD mapped to 1024 becomes "##$TD= 1024". The finally
     * block closes the writer even when a write throws.
     */
    public static void writeParamFile(Map<String, String> paramMap, File file)
            throws IOException {

        final String PARAM_FORMAT = "##$%s= %s";

        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write("##TITLE= Parameter file, TOPSPIN\t\tVersion 1.3");
            writer.newLine();
            writer.write("##JCAMPDX= 5.0");
            writer.newLine();
            writer.write("##DATATYPE= Parameter Values");
            writer.newLine();
            writer.write("##ORIGIN= Connjur Spectrum Translator");
            writer.newLine();
            writer.write("##OWNER= guest");
            writer.newLine();
            // keys are written in sorted order
            for (String key : new TreeSet<String>(paramMap.keySet())){
                writer.write(String.format(PARAM_FORMAT, key, paramMap.get(key)));
                writer.newLine();
            }
            writer.write("##END=");
            writer.newLine();
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the one-line title file at pDataDir/title, overwriting any earlier one.
     */
    public static void writeTitle(File pDataDir) throws IOException {
        final String TITLE = "CONNJUR ST Bruker File";
        final String TITLE_FL = "title";

        File title = MetaDataFile.createPath(pDataDir, TITLE_FL);
        BufferedWriter writer = new BufferedWriter(new FileWriter(title));
        try {
            writer.write(TITLE);
            writer.newLine();
        } finally {
            writer.close();
        }
    }
    
    /**
     * Lets callers list the option names and help texts without creating a writer.
     */
    public static Map<String, String> availableOptions() {
        return BrukerMetaDataWriter.availableOptions;
    }    
}
