package edu.tellavik.connjur.fileconverter;

import edu.tellavik.connjur.fileconverter.bruker.BrukerDataSetReader;
import edu.tellavik.connjur.fileconverter.bruker.BrukerDataSetWriter;
import edu.tellavik.connjur.fileconverter.nmrpipe.NMRPipeDataSetReader;
import edu.tellavik.connjur.fileconverter.nmrpipe.NMRPipeDataSetWriter;
import edu.tellavik.connjur.fileconverter.rowlandtoolkit.RowlandDataSetReader;
import edu.tellavik.connjur.fileconverter.rowlandtoolkit.RowlandToolkitDataSetWriter;
import edu.tellavik.connjur.fileconverter.semantic.SemanticFactory;
import edu.tellavik.connjur.fileconverter.tabular.TabularWriter;
import edu.tellavik.connjur.fileconverter.varian.VarianReader;
import edu.tellavik.connjur.fileconverter.varian.VarianWriterProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.lf5.util.Resource;

/** The Class Converter.
 *
 */
public class Converter {

    /**
	 * maximum number of dimensions supported
	 */
	public static final int MAXIMUM_DIMENSION = 4;

	/**
	 *  The value of this String is {@value #SRCPATTERN}
	 */
	public static final String SRCPATTERN = "srcpattern";

	/**
	 *  The value of this String is {@value #DIMSEQ}
	 */
	public static final String DIMSEQ = "dimseq";

    /**
     * Built in run from either the destination file or the destination pattern; validateDataSet
     * assumes it has already been set.
     */
    private OutputSpecification outputSpecification = null;

    private boolean ignoreExtraData;

    private String source = null;

    private boolean isSourceDirectory;

    private String sourcepattern = null;

    private String sourcetype = null;

    private String dest = null;

    private boolean isDestDirectory;

    private String destpattern = null;

    private String desttype = null;

    private String dimSequenceStr = null;

    /**
     * May stay null; it is passed unchanged into the OutputSpecification.
     */
    private ByteOrder byteOrder = null;

    private Map<String, String[]> writerOptions = new HashMap<String, String[]>();

    private Map<String, String[]> readerOptions = new HashMap<String, String[]>();

    /**
     * LinkedHashSet keeps the order the operations were given, and run applies them in that order.
     * OpSpec keeps Object identity equality, so adding the same operation twice applies it twice.
     */
    private Set<OpSpec> semanticOperations = new LinkedHashSet<OpSpec>();

    private NumericStorageType outputStorageType = NumericStorageType.IEEE_FLOAT32;

    private Set<String> readerFlags = new HashSet<String>();

    private Set<String> writerFlags = new HashSet<String>();

    private static PrintStream progressStream = null;

    private static Properties versionProps = null;

    /**
     * Static, so every Converter shares this one overwrite setting; run passes it to the writer
     * just before writing.
     */
    private static boolean overwrite = false;


    static public final  String PROP_FILE="log4j.properties";

    static Logger        lg = Logger.getLogger(Converter.class);


    static {
        // Looks in the working directory first, so a local log4j.properties file takes precedence
        // over the copy on the classpath.
        File initFile=new File(PROP_FILE);
        if ( initFile.exists()) {
            PropertyConfigurator.configure(PROP_FILE);
            if ( lg.isInfoEnabled())
                lg.info("logger initialized from file  " + initFile.getAbsolutePath() );
        } else {
            Resource cfg=new Resource(PROP_FILE);
            PropertyConfigurator.configure(cfg.getURL());
            if ( lg.isInfoEnabled())
                lg.info("logger initialized from resource "+ cfg.getURL().toString());
        }
    }

    /**
     * Instantiates a new converter.
     *
     * @throws NoSuchMethodException
     *             the no such method exception
     */
    Converter() throws NoSuchMethodException {
      	// Registers every known reader and writer on the shared factory singletons. run looks up
      	// formats by type name, so a format not added here cannot be used.
      	ReaderFactory rFactory = ReaderFactory.getInstance();
        rFactory.add(new NMRPipeDataSetReader.Provider());
        rFactory.add(new RowlandDataSetReader.Provider());
        rFactory.add(new VarianReader.Provider());
        rFactory.add(new BrukerDataSetReader.Provider());

        WriterFactory wFactory = WriterFactory.getInstance();
        wFactory.add(new NMRPipeDataSetWriter.Provider());
        wFactory.add(new RowlandToolkitDataSetWriter.Provider());
        wFactory.add(new TabularWriter.Provider());
        wFactory.add(new VarianWriterProvider());
        wFactory.add(new BrukerDataSetWriter.Provider());
    }

    /**
     * Null method to make sure static initialization of class is complete.
     */
    public static void init() {
    }

    /**
     * Reads version.properties once and caches it in a static field; later calls return at once.
     */
    private static void loadProperties() throws IOException {
        if (versionProps != null) {
            return;
        }
        Properties p = new Properties();
        InputStream fis = Converter.class.getClassLoader()
                .getResourceAsStream("version.properties");
        p.load(fis);
        fis.close();
        versionProps = p;
    }

    /**
     * Gets the version.
     *
     * @return the version
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    static public String getVersion() throws IOException {
        loadProperties();
        String raw = versionProps.getProperty("$Name");
        // Removes every dollar sign and the surrounding blanks from the keyword value. A value
        // left empty reports "untagged version".
        raw = raw.replace("$", "").trim();
        if (raw.length() == 0) {
            return "untagged version";
        }
        return raw;
    }

    /**
     * Gets the build date.
     *
     * @return the string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    static public String buildDate() throws IOException {
        loadProperties();
        return versionProps.getProperty("bdate");
    }

    /**
     * Run.
     *
     * @param xmlp
     *            the xmlp
     * @throws Exception
     *             the exception
     */
    public void run(XmlProcessor xmlp)  throws Exception {
        // Stays null when only a source pattern is given; that choice later selects setDataSources
        // over setDataSource.
        File singleFile = null;
        if (source == null && sourcepattern == null) {
            throw new IllegalArgumentException(
                    "either sourcefile or sourcepattern must be set");
        }
        if (source != null) {
            singleFile = new File(source);
        }

        if(lg.isInfoEnabled())
            lg.info("output storage type is "+ this.outputStorageType);

        if (dest == null && destpattern == null) {
            throw new IllegalArgumentException(
                    "either destfile or destpattern must be set");
        }
        if (dest == null) {
            assert destpattern != null;
            // Zero-pads single-digit widths so generated names sort in order, e.g. "spec%3d.ft"
            // becomes "spec%03d.ft". replaceAll rewrites every copy of a width, so repeats of it
            // are handled. Widths of two digits do not match and are left as they are.
            Pattern re = Pattern.compile("%(\\dd)");
            Matcher m = re.matcher(destpattern);
            while (m.find()) {
                String sub = m.group(1);
                destpattern = destpattern.replaceAll("%" + sub, "%0" + sub);
            }
            this.outputSpecification = new OutputSpecification(destpattern, false, byteOrder,this.outputStorageType);
        } else {
            this.outputSpecification =new OutputSpecification(dest,true,byteOrder,this.outputStorageType);
        }

        // Paths and formats are checked before the reader or writer is created, so bad arguments
        // fail before any data is read.
        ReaderFactory factory = ReaderFactory.getInstance();
        // Source paths must exist; destination paths need not, but must not already be the wrong
        // kind.
        validateFileOrDirectory(factory, source, sourcetype, isSourceDirectory,
                true);
        VendorFormatReader reader = factory.createReader(sourcetype);
        validateAndSetCustomization(sourcetype, factory, reader, readerOptions,
                readerFlags);

        WriterFactory writerFactory = WriterFactory.getInstance();
        validateFileOrDirectory(writerFactory, dest, desttype, isDestDirectory,
                false);
        VendorFormatWriter writer = writerFactory.createWriter(desttype,
                this.outputSpecification);
        validateAndSetCustomization(desttype, writerFactory, writer,
                writerOptions, writerFlags);
        DataSet dataSet = null;
        if (singleFile != null) {
            reader.setDataSource(singleFile);
        } else {
            // A source pattern is accepted only by readers that declare support for multiple
            // source files.
            if (!reader.isMultipleSourceFiles()) {
                throw new IllegalArgumentException(reader
                        + " does not support multiple NMRData files");
            }
            reader.setDataSources(sourcepattern);
        }
        if (isProgressLoggingEnabled()) {
            logProgress("Options processed beginning conversion");
        }
        dataSet = reader.read(this.ignoreExtraData);
        if (isProgressLoggingEnabled()) {
            logProgress("Input data set read");
        }
        // Rejects the data set before any semantic operation or write if its source type cannot be
        // converted to the output storage type.
        validateDataSet(dataSet, reader);
        if (xmlp != null) {
            xmlp.setDataSet(dataSet);
        }
        List<SemanticOperator.History> historyList = new ArrayList<SemanticOperator.History>();
        // Each operation receives the history of the operations before it; its own entry is added
        // only after it has been applied.
        for (OpSpec spec : semanticOperations) {
            if (isProgressLoggingEnabled()) {
                logProgress("Applying semantic operation " + spec.getName());
            }
            SemanticOperator so = SemanticFactory.getInstance().get(
                    spec.getName());
            dataSet = so.apply(dataSet, spec.getParameters(), historyList);
            historyList.add(new SemanticOperator.History(so.name(), spec.getParameters()));
        }

        // Each character is a 1-based axis digit, turned into a 0-based index. For example, "213"
        // on a 3-axis set gives {1,0,2}. Only the first nDim characters are used, and a non-digit
        // character throws NumberFormatException.
        if (dimSequenceStr != null) {
            int nDim = dataSet.getNumberAxes();
            int slen = dimSequenceStr.length();
            if (slen < nDim) {
                System.err
                        .println("insufficient number of dimensions passed to dimseq "
                                + "received "
                                + slen
                                + " but need  "
                                + nDim);
                // Too few digits ends the whole JVM here, not just this conversion. Extra digits
                // only produce a warning and are ignored.
                System.exit(1);
            }
            if (slen > nDim) {
                System.err
                        .println("warning "
                                + slen
                                + " passed to "
                                + DIMSEQ
                                + " but only "
                                + nDim
                                + " present in data set");
            }

            int[] s = new int[nDim];
            for (int i = 0; i < nDim; i++) {
                String digit = dimSequenceStr.substring(i, i + 1);
                s[i] = Integer.parseInt(digit) - 1;
            }
            writer.setDimSequence(s);
        }
        if (isProgressLoggingEnabled()) {
            logProgress("Beginning write process");
        }
        writer.setOverwrite(overwrite);
        writer.write(dataSet);
        if (isProgressLoggingEnabled()) {
            logProgress("Conversion complete");
        }
    }

    /**
     * Make sure that if one of source or destination must refer to a file,
     * and the other a directory that it has been properly specified
     *
     * @param factory the factory
     * @param filename the filename
     * @param vendorFormat the vendor format
     * @param directoryWasSet the directory was set
     * @param mustExist the must exist
     * @throws FileNotFoundException the file not found exception
     */
    private void validateFileOrDirectory(VendorFormatFactory factory,
            String filename, String vendorFormat, boolean directoryWasSet,
            boolean mustExist) throws FileNotFoundException {
        // The directory flag the caller gave must match what the format requires, whichever way
        // round.
        boolean isDir = factory.requiresDirectory(vendorFormat);
                if (directoryWasSet && !isDir) {
            throw new IllegalArgumentException(vendorFormat + " "
                    + factory.description()
                    + " requires filename be specified, not directory");
        }
        if  (!directoryWasSet && isDir) {
            throw new IllegalArgumentException(vendorFormat + " "
                    + factory.description()
                    + " requires directory be specified, not filename");
        }
        // A pattern was given in place of a name, so only the directory check above applies.
        if (filename == null) {
            return;    // no file name specified
        }
        File f = new File(filename);
        String fDescription = isDir ? "directory" : "file";
        String wrongType = isDir ? "file" : "directory";
        if  (mustExist && ! f.exists()) {
            throw new FileNotFoundException(vendorFormat + " "
                    + factory.description() + " " + fDescription + " "
                    + filename + " does not exist");
        }
        // Also applies to destinations: an existing path of the wrong kind is rejected even when
        // it does not have to exist.
        if (f.exists() && ((isDir && !f.isDirectory()) || (!isDir && !f.isFile()))) {
            throw new IllegalArgumentException("Specified " + vendorFormat + " "
                    + factory.description() + " " + filename + " is a "
                    + wrongType + " not a " + fDescription);
        }
    }

    /**
     * Sets the source.
     *
     * @param source
     *            the source to set
     * @param isDirectory
     *            the is directory
     */
    public void setSource(String source, boolean isDirectory) {
        this.source = source;
        this.isSourceDirectory = isDirectory;
    }

    /**
     * Sets the sourcepattern.
     *
     * @param sourcepattern
     *            the sourcepattern to set
     */
    public void setSourcepattern(String sourcepattern) {
        this.sourcepattern = sourcepattern;
    }

    /**
     * Sets the sourcetype.
     *
     * @param sourcetype
     *            the sourcetype to set
     */
    public void setSourcetype(String sourcetype) {
        this.sourcetype = sourcetype;
    }

    /**
     * Sets the dest.
     *
     * @param dest
     *            the destfile to set
     * @param isDirectory
     *            the is directory
     */
    public void setDest(String dest, boolean isDirectory) {
        this.dest = dest;
        this.isDestDirectory = isDirectory;
    }

    /**
     * Sets the destpattern.
     *
     * @param destpattern
     *            the destpattern to set
     */
    public void setDestpattern(String destpattern) {
        this.destpattern = destpattern;
    }

    /**
     * Sets the desttype.
     *
     * @param desttype
     *            the desttype to set
     */
    public void setDesttype(String desttype) {
        this.desttype = desttype;
    }

    /**
     * Sets the dim sequence str.
     *
     * @param dimSequenceStr
     *            the dimSequenceStr to set
     */
    public void setDimSequenceStr(String dimSequenceStr) {
        this.dimSequenceStr = dimSequenceStr;
    }

    /**
     * Sets the byte order.
     *
     * @param byteOrder
     *            the byteOrder to set
     */
    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    /**
     * Sets the writer option.
     *
     * @param option the option
     * @param value the value
     * @param append the append
     */
    public void setWriterOption(String option, String value, boolean append) {
        setOptions(writerOptions, option, value, append);
    }

    /**
     * Sets the reader option.
     *
     * @param option the option
     * @param value the value
     * @param append the append
     */
    public void setReaderOption(String option, String value, boolean append) {
        setOptions(readerOptions, option, value, append);
    }

    /**
     * The value is split into words. With append set and the option already present, the new words
     * are joined after the old ones, e.g. {a,b} plus {c} gives {a,b,c}. Otherwise any earlier
     * value is replaced.
     */
    private static void setOptions(Map<String, String[]> options, String option,
            String value, boolean append) {

        String[] newOpts = ConnjurCommandLineParser.split(value);

        if (append && options.containsKey(option)) {
            String[] oldOpts = options.get(option);
            String[] both = (String[]) ArrayUtils.addAll(oldOpts, newOpts);
            options.put(option, both);
        } else {
            options.put(option, newOpts);
        }
    }

    /**
     * Sets the writer flag.
     *
     * @param flag
     *            the new writer flag
     */
    public void setWriterFlag(String flag) {
        this.writerFlags.add(flag);
    }

    /**
     * Sets the reader flag.
     *
     * @param flag
     *            the new reader flag
     */
    public void setReaderFlag(String flag) {
        this.readerFlags.add(flag);
    }

    /**
     * Missing options.
     *
     * @return the list of missing options if any
     */
    public List<String> missingOptions() {
        // Lists readable names of required settings that are unset; an empty list means source,
        // destination and both types are present.
        List<String> mList = new ArrayList<String> (4);

        if (this.source == null && this.sourcepattern == null  )
            mList.add("Source file name or source file name pattern");

        if (this.dest == null && this.destpattern == null)
            mList.add("Destination file name or destination file name pattern");

        if (this.sourcetype == null)
            mList.add("source file type");

        if (this.desttype == null)
            mList.add("destination file type");

        return mList;
    }

    /**
     * Checks if is missing option.
     *
     * @return true, if is missing option
     */
    public boolean isMissingOption() {
        List<String> lst = missingOptions();
        if (lst.size() > 0)
            return true;
        return false;
    }

    /**
     * Checks if is ignore extra data.
     *
     * @return the ignoreExtraData
     */
    public boolean isIgnoreExtraData() {
        return ignoreExtraData;
    }

    /**
     * Sets the ignore extra data.
     *
     * @param ignoreExtraData
     *            the ignoreExtraData to set
     */
    public void setIgnoreExtraData(boolean ignoreExtraData) {
        this.ignoreExtraData = ignoreExtraData;
    }

    /**
     * Sets the level.
     *
     * @param lvl
     *            the new level
     */
    public void setLevel(Level lvl) {
        Logger.getRootLogger().setLevel(lvl);
    }

    /**
     * Add semantic operations.
     *
     * @param arguments
     *            the arguments
     */
    public void addSemanticOperations(String arguments[]) {
        SemanticFactory factory = SemanticFactory.getInstance();
        Map<String, String> avail = factory.getAvailableOps();
        for (String arg : arguments) {
            // The first word is the operation name and the remaining words are its parameters,
            // e.g. "op p1 p2" gives two parameters.
            String opArray[] = ConnjurCommandLineParser.split(arg);
            String name = opArray[0];
            if (!avail.containsKey(name)) {
                throw new IllegalArgumentException(name
                        + " is not name of valid semantic operation");
            }
            SemanticOperator op = factory.get(name);
            int numParams = op.numParameters();
            // -100 means the operation takes any number of parameters
            if (numParams == -100) {
                // A variable-count operation takes every remaining word; any other operation must
                // receive exactly numParameters words.
                numParams = opArray.length - 1;
            } else if (numParams != opArray.length - 1) {
                throw new IllegalArgumentException("Operation " + name
                        + " requires " + numParams + " parameters");
            }
            // Copies the words after the name into a new array of exactly numParams entries.
            String[] params = new String[numParams];
            System.arraycopy(opArray, 1, params, 0, numParams);
            this.semanticOperations.add(new OpSpec(name, params));
        }
    }

    /**
     * Add semantic op.
     *
     * @param name
     *            the name
     * @param params
     *            the params
     */
    public void addSemanticOp(String name, String[] params) {
        // Adds the operation without checking its name or its parameter count.
        this.semanticOperations.add(new OpSpec(name, params));
    }

    /**
     * Gets the output storage type.
     *
     * @return the output storage type
     */
    public NumericStorageType getOutputStorageType() {
        return this.outputStorageType;
    }

    /**
     * Sets the output storage type.
     *
     * @param outputStorageType
     *            the new output storage type
     */
    public void setOutputStorageType(NumericStorageType outputStorageType) {
        this.outputStorageType = outputStorageType;
    }

    /*
     * Potentially allowed conversion types.
     */
    private static class TypePair {

        NumericStorageType source;

        NumericStorageType destStorageType;

        public TypePair(NumericStorageType source,
                NumericStorageType dest) {
            this.source = source;
            this.destStorageType = dest;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TypePair) {
                TypePair other = (TypePair) obj;
                if (this.source.equals(other.source)
                        && this.destStorageType.equals(other.destStorageType)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Combines both hashes, so pairs that are equal always produce the same code, as
            // equals requires.
            return this.source.hashCode() & this.destStorageType.hashCode();
        }
    }

    /**
     * Each row is {source type, output type}. Only same-type or widening conversions are listed,
     * e.g. SHORT_INT to INT32 is allowed but IEEE_FLOAT32 to INT32 is rejected.
     */
    private static NumericStorageType[][] allowedConversions = {
            { NumericStorageType.IEEE_FLOAT32,
                    NumericStorageType.IEEE_FLOAT32 },
            { NumericStorageType.INT32, NumericStorageType.IEEE_FLOAT32 },
            { NumericStorageType.INT32, NumericStorageType.INT32 },
            { NumericStorageType.SHORT_INT, NumericStorageType.IEEE_FLOAT32 },
            { NumericStorageType.SHORT_INT, NumericStorageType.INT32 },
            { NumericStorageType.SHORT_INT, NumericStorageType.SHORT_INT } };




    private void validateDataSet(DataSet dataSet, VendorFormatReader reader) {
        // Holds only if run built the output specification from the current outputStorageType
        // before this call.
        assert this.outputSpecification.getNumericStorageType() == this.outputStorageType;
        // Readers must set the source data type; without it no conversion can be checked.
        if (dataSet.getSourceDataType() == null) {
            throw new IllegalStateException("Reader " + reader
                    + " failed to set source data type");
        }
        Set<TypePair> allowed = new HashSet<TypePair>();
        for (NumericStorageType[] pair : allowedConversions) {
            allowed.add(new TypePair(pair[0], pair[1]));
        }
        TypePair actual = new TypePair(dataSet.getSourceDataType(),
                this.outputStorageType);
        if (!allowed.contains(actual)) {
            throw new IllegalArgumentException("Invalid conversion from "
                    + actual.source + " to " + actual.destStorageType
                    + " attempted");
        }

    }

    /**
     * Every option and flag must be one the factory declares for this format; otherwise nothing is
     * passed on and an exception is thrown.
     */
    private void validateAndSetCustomization(String formatName,
            VendorFormatFactory factory, VendorFormat formatObject,
            Map<String, String[]> options, Set<String> flags) {
        Set<String> allowedOptions = factory.getOptions(formatName).keySet();
        for (String opt : options.keySet()) {
            if (!allowedOptions.contains(opt)) {
                throw new IllegalArgumentException("Option " + opt
                        + " not valid  for " + formatName + " "
                        + factory.description());
            }

        }

        Set<String> allowedFlags = factory.getFlags(formatName).keySet();
        for (String flag : flags) {
            if (!allowedFlags.contains(flag)) {
                throw new IllegalArgumentException("Flag " + flag
                        + " not valid  for " + formatName + " "
                        + factory.description());
            }
        }
        formatObject.setOptions(options);
        formatObject.setFlags(flags);
    }

    /*
     * Available log4j levels
     */

    /**
     * Log4jlevels.
     *
     * @return the string[]
     */
    public static String[] log4jlevels() {
        // Names are returned in this order, starting with OFF and ALL, not from least to most
        // severe.
        int lvls[] = { Level.OFF_INT, Level.ALL_INT, Level.DEBUG_INT,
                Level.INFO_INT, Level.WARN_INT, Level.ERROR_INT,
                Level.FATAL_INT };
        String[] strs = new String[lvls.length];
        for (int i = 0; i < lvls.length; i++) {
            int lvl = lvls[i];
            strs[i] = Level.toLevel(lvl).toString();
        }
        return strs;
    }

    /**
     * Checks if is overwrite.
     *
     * @return the overwrite
     */
    public static boolean isOverwrite() {
        return overwrite;
    }

    /**
     * Sets the overwrite.
     *
     * @param overwrite
     *            the overwrite to set
     */
    public void setOverwrite(boolean overwrite) {
        // Sets the static field, so the value is shared by every Converter instance.
        Converter.overwrite = overwrite;
    }

    /**
     * Sets the progress logging.
     *
     * @param set the new progress logging
     */
    public static void setProgressLogging(boolean set) {
        // Progress always goes to System.out; turning it off discards later messages.
        if (set)
            progressStream = System.out;
        else
            progressStream = null;
    }

    /**
     * Checks if is progress logging enabled.
     *
     * @return true, if is progress logging enabled
     */
    public static boolean isProgressLoggingEnabled() {
        if (progressStream != null)
            return true;
        return false;
    }

    /**
     * Log progress.
     *
     * @param message the message
     */
    public static void logProgress(String message) {
        if (progressStream != null)
            progressStream.println(message);
    }

    /**
     * Progress dot.
     */
    public static void progressDot() {
        // Prints without a newline, so a series of dots stays on one line until the next
        // logProgress.
        if (progressStream != null)
            progressStream.print('.');
    }


    // ==================== Inner classes ==============

    /**
     * The Class OpSpec.
     */
    private static class OpSpec {

        private String name;

        /**
         * Starts as an empty array, but the constructor replaces it with whatever array the caller
         * passes.
         */
        private String parameters[] = new String[0];

        /**
         * Instantiates a new op spec.
         *
         * @param name
         *            the name
         * @param parameters
         *            the parameters
         */
        public OpSpec(final String name, String[] parameters) {
            super();
            this.name = name;
            this.parameters = parameters;
        }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Gets the parameters.
         *
         * @return the parameters
         */
        public String[] getParameters() {
            return parameters;
        }

    }

}
