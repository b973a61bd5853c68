/*
 * Parses a Rowland Toolkit parameter file that describes a binary spectrum file, and builds from
 * it a DataSet plus an InputLayoutDesc telling a reader how to walk the binary data. read() offers
 * each par-file line to an array of keyword parsers; each parser claims at most one line and
 * writes into shared fields: the per-dimension records in rawdat, layoutTerms, byteOrder,
 * numericStorageType, skipBytes and comment. Parse errors are collected rather than thrown, then
 * reported together before any building starts. makeDataSet then derives the dimension count,
 * output indices, data orders and speeds, which makeLayoutDesc needs in turn to chain coordinate
 * advancers and to check the data file's length. createDataSet only returns the set built by an
 * earlier read.
 */
package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.Ordering;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All parsing state lives in instance fields filled during read, so results of one read feed the
 * later build steps through these fields rather than through parameters.
 */
public class RowlandToolkitMetaDataReader implements MetaDataReader {

    /**
     * max number of dimensions supported in Rowland Toolkit data
     */
    static final int MAX_DIM_SUPPORTED = 6;

    /**
     * Binary data file; its byte length must equal the size computed from the layout in
     * makeLayoutDesc.
     */
    private File dataFile;

    /**
     * Text parameter file parsed line by line in read.
     */
    private File parFile;

    /**
     * Text taken from the comment line and passed to DataSet.setComment; stays null if the par
     * file has no comment line.
     */
    private String comment;

    /**
     * One entry per whitespace-separated term of the layout line, assigned only by LayoutLine.
     */
    LayoutTerm[] layoutTerms;

    /**
     * Six records, index i holding dimension i + 1, created up front in the constructor so any
     * parser can write into any dimension.
     */
    private RawDimData[] rawdat;

    /**
     * Set by the format line; its NBYTES is the starting factor of the expected data size.
     */
    private NumericStorageType numericStorageType;

    /**
     * Null unless the format line names big or little endian; makeLayoutDesc then falls back to
     * the platform's native order.
     */
    private ByteOrder byteOrder;

    /**
     * Header bytes before the data, taken from the integer on the format line; subtracted from the
     * file length before the size check.
     */
    private int skipBytes = 0;

    /**
     * Count of dimensions present, set in makeDataSet and read by makeLayoutDesc.
     */
    private int nDim;

    /**
     * Cached result of the last successful read, handed out by createDataSet.
     */
    private DataSet theSet;

    /**
     * Values gathered for one dimension from the par file before they are copied into a DimData.
     */
    private static class RawDimData {
        int rwlDimension;

        /**
         * Output index: the last present dimension gets 0 and the others keep their 1-based
         * number, so for three dimensions 1, 2, 3 become 1, 2, 0.
         */
        int connjurIndex;

        AnalysisDomain domain;

        String quadrature;

        /**
         * Zero means the dimension is absent; makeDataSet takes the first zero as the end of the
         * dimension list.
         */
        int numberPoints;

        ExperimentalCollectionMode dataMode;

        DimData dd;

        Ordering dataOrder;

        /**
         * Position of this dimension among the layout terms, 0 for the dimension named first;
         * makeLayoutDesc turns it into nesting order.
         */
        public int speed;

        /**
         * Prefilled with every key's default, so a missing sw, sf, ppm, cphase or lphase line
         * leaves the default in place.
         */
        Map<FKey, Float> floatMap = new HashMap<FKey, Float>( );

        /**
         * Unboxing cannot meet a null here because the constructor stores a value for every FKey.
         */
        float get( FKey key ) {
            return floatMap.get( key );
        }

        public RawDimData() {
            for ( FKey key : FKey.values( ) )
                floatMap.put( key, key.defaultValue );
        }
    }

    /**
     * Shared flags so keywords and letters such as "DOM" or "Big-Endian" match in any case.
     */
    static final int PAT_OPTS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    /**
     * Parser for one keyword line: matches checks that the line starts with the keyword plus
     * whitespace, keeps the rest in dimPart and hands it to processTail. Problems are recorded in
     * error and errMsg instead of thrown, so read can report every faulty line at once.
     */
    private abstract class DataLine {
        protected String name;

        protected Pattern prefix;

        protected Pattern dimPattern;

        /**
         * Unconsumed rest of the line; subclasses shorten it as they parse entries.
         */
        protected CharSequence dimPart;

        boolean error = false;

        String errMsg = "";

        /**
         * Set once this parser has claimed a line; read skips matched parsers, so a second line
         * with the same keyword is not parsed by it.
         */
        boolean matched = false;

        public DataLine(String prefix, String dimPattern) {
            this.name = prefix;
            // Requiring whitespace after the keyword keeps, for example, the "n" parser from
            // claiming a line whose first word only starts with n.
            this.prefix = Pattern.compile( "\\s*" + prefix + "\\s+", PAT_OPTS );
            this.dimPattern = Pattern.compile( dimPattern, PAT_OPTS );
        }

        /**
         * Uses matches() with a pattern of optional whitespace, so this is true only when the
         * whole sequence is blank or empty.
         */
        boolean isEmpty( CharSequence seq ) {
            return emptyPattern.matcher( seq ).matches( );
        }

        /**
         * Removes the span matched by m and joins what lies before and after it; cutting
         * "big-endian" from "big-endian ieee-float" leaves " ieee-float".
         */
        CharSequence cut( CharSequence in, Matcher m ) {
            int start = m.start( );
            int end = m.end( );
            CharSequence prefix = in.subSequence( 0, start );
            CharSequence postfix = in.subSequence( end, in.length( ) );
            StringBuffer rval = new StringBuffer( prefix );
            rval.append( postfix );
            return rval;

        }

        /**
         * Returns true whenever the keyword matches, even if the rest is faulty, so read stops
         * offering the line to later parsers; lookingAt anchors only at the start of the line.
         */
        boolean matches( CharSequence seq ) throws UnexpectedDataException {
            assert !matched;
            Matcher m = prefix.matcher( seq );
            boolean matches = m.lookingAt( );
            if ( !matches )
                return false;
            matched = true;

            int eop = m.end( );
            int end = seq.length( );
            dimPart = seq.subSequence( eop, end );
            // A bare keyword is flagged as an error rather than thrown, so the remaining lines are
            // still parsed and reported.
            if ( isEmpty( dimPart ) ) {
                error = true;
                errMsg = " no information after prefix " + name;
                return true;
            }
            processTail( );
            return true;
        }

        abstract void processTail( ) throws UnexpectedDataException;
    }

    /**
     * Lines holding one entry per dimension, consumed left to right from dimPart.
     */
    private abstract class DimDataLine extends DataLine {

        public DimDataLine(String prefix, String dimPattern) {
            super( prefix, dimPattern );

        }

        /*
         * For every matched dimension of data, call
         * processDim and get an int returned, which
         * is the number of characters matched.
         * skip those characters before looking for
         * the next dimension of data
         * 
         * @see edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit.RowlandToolkitMetaDataReader.DataLine#processTail()
         */

        @Override
        void processTail( ) throws UnexpectedDataException {
            // Index into rawdat passed to processDim, advanced once per consumed entry; DomLine
            // ignores it and picks the record from its own digit.
            int column = 0;

            boolean parsing = true;
            while ( parsing ) {
                // Reached only after six entries were consumed with text still left, so any
                // seventh entry throws instead of being recorded as an error.
                if ( column >= MAX_DIM_SUPPORTED )
                    throw new UnexpectedDataException( "More than " + MAX_DIM_SUPPORTED
                            + " dimensions of data in " + prefix.pattern( ) + " line" );
                RawDimData rdd = rawdat[column];

                int endOfMatch = processDim( rdd );
                // A positive end means an entry was read; the match and anything find skipped
                // before it are dropped from dimPart.
                if ( endOfMatch > 0 ) {
                    int send = dimPart.length( );
                    dimPart = dimPart.subSequence( endOfMatch, send );
                    if ( isEmpty( dimPart ) )
                        parsing = false;
                    column++;
                    continue;
                }
                // processDim found no entry; leftover non-blank text is an error, while a blank
                // rest just ends parsing.
                if ( !isEmpty( dimPart ) ) {
                    error = true;
                    errMsg = " unmatched data " + dimPart + " for parfile element " + name;
                }
                parsing = false;
            }
        }

        /*
        * parses one dimension's entry from the start of dimPart
        * @return end of the match, or 0 if nothing matched
        */
        abstract int processDim( RawDimData rdd );
    }

    /**
     * Entries are a domain letter followed by a single-digit dimension, such as "t1 f2"; the digit
     * chooses the record, so entries may appear in any order.
     */
    private class DomLine extends DimDataLine {

        DomLine( ) {
            super( "dom", "(\\S)(\\d)" );
        }

        @Override
        int processDim( RawDimData ignored ) {
            Matcher dmtchr = dimPattern.matcher( dimPart );
            if ( dmtchr.find( ) ) {
                String dstr = dmtchr.group( 2 );
                int dim = Integer.parseInt( dstr );
                RawDimData rdd = rawdat[dim - 1];
                // Holds because the constructor numbers record i as dimension i + 1.
                assert rdd.rwlDimension == dim;

                char domainC = dmtchr.group( 1 ).charAt( 0 );

                // An unknown letter is flagged but the match end is still returned, so the
                // remaining entries are parsed.
                switch (domainC) {
                case 'T':
                case 't':
                    rdd.domain = AnalysisDomain.TIME;
                    break;
                case 'F':

                case 'f':
                    rdd.domain = AnalysisDomain.FREQUENCY;
                    break;
                default:
                    error = true;
                    errMsg = "unexpected domain specifier " + domainC;
                    break;
                }
                return dmtchr.end( );
            }
            return 0;
        }
    }

    /**
     * Entries are a point count followed by a mode letter, with optional whitespace between, such
     * as "512 C 256 R"; they fill dimensions 1, 2, ... in order.
     */
    private class NumLine extends DimDataLine {

        NumLine( ) {
            super( "n", "(\\d+)\\s*(\\S)" );
        }

        @Override
        int processDim( RawDimData rdd ) {
            Matcher dmtchr = dimPattern.matcher( dimPart );
            if ( dmtchr.find( ) ) {
                String pstr = dmtchr.group( 1 );
                rdd.numberPoints = Integer.parseInt( pstr );
                char modeC = dmtchr.group( 2 ).charAt( 0 );

                switch (modeC) {
                case 'R':
                case 'r':
                    rdd.dataMode = ExperimentalCollectionMode.REAL;
                    break;
                case 'c':
                case 'C':
                    rdd.dataMode = ExperimentalCollectionMode.COMPLEX;
                    break;
                default:
                    error = true;
                    errMsg = "unexpected mode specifier " + modeC;
                    break;
                }

                return dmtchr.end( );
            }
            return 0;
        }
    }

    /**
     * Defaults a dimension keeps when its line is absent or has fewer entries than there are
     * dimensions.
     */
    private enum FKey {
        SW( 4000 ), SF( 399.65f ), PPM( 4.77f ), Z0( 0 ), Z1( 0 ), ;

        public float defaultValue;

        private FKey(float d ) {
            this.defaultValue = d;
        }
    }

    /**
     * Parses one whitespace-free token per dimension as a float into the record's map under key;
     * "sw 8000 2000" sets SW of dimensions 1 and 2 and leaves the rest at the default.
     */
    private class FloatLine extends DimDataLine {

        FKey key;

        FloatLine(String identifier, FKey key ) {
            super( identifier, "\\s*(\\S*)" );
            this.key = key;
        }

        @Override
        int processDim( RawDimData rdd ) {
            Matcher dmtchr = dimPattern.matcher( dimPart );
            if ( dmtchr.find( ) ) {
                String sstr = dmtchr.group( 1 );
                try {
                    float value = Float.parseFloat( sstr );
                    rdd.floatMap.put( key, value );
                } catch (NumberFormatException nfe) {
                    error = true;
                    // The map keeps its previous value and the match end is still returned, so
                    // later tokens are parsed.
                    errMsg = "unable to parse expected float " + sstr + " for identifier " + name;
                }
                return dmtchr.end( );
            }
            return 0;
        }
    }

    private class SwLine extends FloatLine {

        SwLine( ) {
            super( "sw", FKey.SW );
        }

    }

    private class PpmLine extends FloatLine {

        PpmLine( ) {
            super( "ppm", FKey.PPM );
        }

    }

    private class SfLine extends FloatLine {

        SfLine( ) {
            super( "sf", FKey.SF );
        }

    }

    /**
     * The cphase line is stored under Z0, which makeDataSet passes on as the zero-order phase.
     */
    private class Z0Line extends FloatLine {

        Z0Line( ) {
            super( "cphase", FKey.Z0 );
        }
    }

    /**
     * The lphase line is stored under Z1, which makeDataSet passes on as the first-order phase.
     */
    private class Z1Line extends FloatLine {

        Z1Line( ) {
            super( "lphase", FKey.Z1 );
        }
    }

    /**
     * Stores each dimension's token unparsed; makeDataSet looks it up with Quad.findQuad.
     */
    private class QuadLine extends DimDataLine {

        public QuadLine() {
            super( "quad", "\\s*(\\S*)" );
        }

        @Override
        int processDim( RawDimData rdd ) {
            Matcher dmtchr = dimPattern.matcher( dimPart );
            if ( dmtchr.find( ) ) {
                String qstr = dmtchr.group( 1 );
                rdd.quadrature = qstr;
                return dmtchr.end( );
            }
            return 0;
        }
    }

    /**
     * Splits the rest of the line into terms and parses each with layoutPattern: "t1:512" gives
     * domain t, dimension 1, no subdimension and size 512, while "t2-0:2" gives dimension 2,
     * subdimension 0 and size 2.
     */
    private class LayoutLine extends NotDimDataLine {

        public LayoutLine() {
            super( "layout" );
        }

        @Override
        void processTail( ) throws UnexpectedDataException {
            // The prefix pattern already consumed leading whitespace and split drops trailing
            // empty strings, so the ends yield no empty terms.
            String terms[] = dimPart.toString( ).split( "\\s+" );
            int nTerms = terms.length;
            layoutTerms = new LayoutTerm[nTerms];
            for ( int i = 0; i < nTerms; ++i ) {
                layoutTerms[i] = parseTerm( terms[i] );
            }
        }

        /**
         * Returns -1 and flags an error instead of throwing, so a bad term leaves read with an
         * error to report.
         */
        int parseInt(String s, String context, String fullPattern) {
            int i;
            try {
                i = Integer.parseInt( s );
            } catch (NumberFormatException nfe) {
                error = true;
                errMsg = "expected integer for " + context + " portion of " + fullPattern
                        + " but read " + s;
                return -1;
            }
            return i;
        }

        LayoutTerm parseTerm(String s ) {
            Matcher m = layoutPattern.matcher( s );
            LayoutTerm lt = new LayoutTerm( );
            lt.rawString = s;
            if ( m.find( ) ) {
                lt.domain = m.group( 1 );
                lt.dimension = parseInt( m.group( 2 ), "dimension", s );
                String subD = m.group( 3 );
                // The subdimension digit is optional in layoutPattern, so an empty group means the
                // term has none.
                lt.hasSub = subD.length( ) > 0;
                if ( lt.hasSub ) {
                    lt.subdimension = parseInt( subD, "sub-dimension", s );
                }

                lt.size = parseInt( m.group( 4 ), "size", s );
            } else {
                error = true;
                errMsg = "unexpected/unparseable term " + s;
            }
            return lt;
        }
    }

    private static class LayoutTerm {
        String domain;

        int dimension;

        int subdimension;

        int size;

        boolean hasSub;

        String rawString;
    }

    /**
     * A value starting with a double or single quote keeps the text after that quote, with the
     * matching quote at the end removed if present; otherwise only the first whitespace-free token
     * is kept, so comment my data yields "my".
     */
    private class CmtLine extends NotDimDataLine {

        public CmtLine() {
            super( "comment" );
        }

        @Override
        void processTail( ) throws UnexpectedDataException {

            Pattern cpat = Pattern.compile( "([\"']?)(.*)", PAT_OPTS );
            Matcher m = cpat.matcher( dimPart );
            boolean cpatMatches = m.matches( );
            // Holds because the optional quote plus ".*" matches any single line, and readLine has
            // already removed the line terminator.
            assert cpatMatches;
            dimPart = m.group( 2 );
            String delimiter = m.group( 1 );
            if ( delimiter.length( ) > 0 ) {
                cpat = Pattern.compile( "(.*)" + delimiter + "$", PAT_OPTS );
                m = cpat.matcher( dimPart );
                if ( m.matches( ) ) {
                    dimPart = m.group( 1 );

                }
            } else {
                cpat = Pattern.compile( "\\s*(\\S*)(\\s.*)?", PAT_OPTS );
                m = cpat.matcher( dimPart );
                boolean cpatMatches2 = m.matches( );
                assert cpatMatches2;
                dimPart = m.group( 1 );
            }

            comment = dimPart.toString( );
        }
    }

    /**
     * Removes, in this order, an endian word, a data type and an integer header size from the rest
     * of the line; whatever is left is an error. For "big-endian ieee-float 512" this sets big
     * endian, IEEE_FLOAT32 and skipBytes 512, leaving nothing.
     */
    private class FormatLine extends NotDimDataLine {

        FormatLine() {
            super( "format" );
        }

        @Override
        void processTail( ) throws UnexpectedDataException {
            Pattern endian = Pattern.compile( "(\\S*)-endian", PAT_OPTS );

            Matcher m = endian.matcher( dimPart );
            if ( m.find( ) ) {
                String estr = m.group( 1 ).toLowerCase( );
                if ( estr.equals( "big" ) )
                    byteOrder = ByteOrder.BIG_ENDIAN;
                else if ( estr.equals( "little" ) )
                    byteOrder = ByteOrder.LITTLE_ENDIAN;
                else {
                    error = true;
                    errMsg += " unknown endian " + estr;
                }
                dimPart = cut( dimPart, m );
            }

            // VAX-FLOAT and INT-24 are matched so they can be named in the error instead of being
            // left as unknown text.
            Pattern dtype = Pattern.compile( "IEEE-FLOAT|VAX-FLOAT|INT-32|INT-24", PAT_OPTS );
            m = dtype.matcher( dimPart );
            if ( m.find( ) ) {
                String type = m.group( 0 ).toLowerCase( );
                if ( type.equals( "ieee-float" ) )
                    numericStorageType = NumericStorageType.IEEE_FLOAT32;
                else if ( type.equals( "int-32" ) )
                    numericStorageType = NumericStorageType.INT32;
                else {
                    error = true;
                    errMsg += " data type " + type + " not supported";
                }
                dimPart = cut( dimPart, m );
            }

            // The data type is cut out before this search, so the digits of "INT-32" are not taken
            // as the header size.
            Pattern anumber = Pattern.compile( "\\s*(\\d+)", PAT_OPTS );
            m = anumber.matcher( dimPart );

            System.out.println( dimPart );
            if ( m.find( ) ) {
                String istr = m.group( 1 );
                skipBytes = Integer.parseInt( istr );
                dimPart = cut( dimPart, m );
            }

            // Messages are appended with += here, so several problems on one format line are all
            // reported.
            if ( !isEmpty( dimPart ) ) {
                error = true;
                errMsg += " part of format line not supported " + dimPart;
            }
        }
    }

    /**
     * Lines whose whole rest is handled at once by processTail instead of entry by entry.
     */
    private abstract class NotDimDataLine extends DataLine {

        NotDimDataLine(String prefixString ) {
            super( prefixString, "^\\s*(.*)\\s*$" );
        }
    }

    /**
     * Numbers the six records 1 to 6 before any parsing so DomLine can index by its digit.
     */
    public RowlandToolkitMetaDataReader(File dataFile, File parFile ) {
        this.dataFile = dataFile;
        this.parFile = parFile;
        rawdat = new RawDimData[MAX_DIM_SUPPORTED];
        for ( int i = 0; i < MAX_DIM_SUPPORTED; ++i ) {
            RawDimData rdd = new RawDimData( );
            rdd.rwlDimension = i + 1;
            rawdat[i] = rdd;
        }
    }

    /**
     * Derives the par file path from the data file's absolute path via
     * RowlandToolkitLayoutGenerator.genParName.
     */
    public RowlandToolkitMetaDataReader(File dataFile ) {
        this(dataFile, new File( RowlandToolkitLayoutGenerator.genParName( dataFile.getAbsolutePath( ) ) ));
    }

    static final Pattern emptyPattern = Pattern.compile( "^\\s*", PAT_OPTS );

    /**
     * Groups: domain letter t or f, one dimension digit, an optional dash and subdimension digit,
     * then a colon and the size.
     */
    static final Pattern layoutPattern = Pattern.compile(
            "([tf])(\\d)-?(\\d?):(\\d+)", PAT_OPTS );

    @Override
    public DataPkg read(boolean metaDataOnly ) throws IOException, UnexpectedDataException {
        try {
            BufferedReader reader = new BufferedReader( new FileReader( parFile ) );

            // Each line goes to the first unmatched parser whose keyword it starts with; lines
            // matching no parser are ignored.
            DataLine dLines[] = {new DomLine( ), new NumLine( ), new SwLine( ), new SfLine( ),
                    new PpmLine( ), new Z0Line( ), new Z1Line( ), new QuadLine( ), new FormatLine( ),
                    new CmtLine( ), new LayoutLine( )};

            try {
                while ( reader.ready( ) ) {
                    String line = reader.readLine( );

                    for ( DataLine dl : dLines ) {
                        if ( dl.matched )
                            continue;
                        if ( dl.matches( line ) )
                            break;
                    }
                }
            } finally {
                reader.close( );
            }

            // Gathers messages from every parser into one exception, so one run shows all faulty
            // lines.
            boolean error = false;
            String errMsg = "";
            for ( DataLine dl : dLines ) {
                if ( dl.error ) {
                    error = true;
                    errMsg += "In " + dl.name + ": " + dl.errMsg;
                }
            }

            if ( error )
                throw new UnexpectedDataException( errMsg );

            DataPkg pkg = new DataPkg( );
            // Must come before makeLayoutDesc, which reads the nDim, connjurIndex, speed and
            // dataOrder set here.
            theSet = makeDataSet( metaDataOnly );
            pkg.dataSet = theSet;
            pkg.layout = makeLayoutDesc( );
            return pkg;

        } catch (UnexpectedDataException ude) {
            // Any UnexpectedDataException, including those from building the set and layout, is
            // wrapped with the par file's path.
            throw new UnexpectedDataException( "In rowland parfile " + parFile.getCanonicalPath( ),
                                               ude );
        }
    }

    /**
     * Does no parsing itself; it only hands back what the last successful read built.
     */
    public DataSet createDataSet( ) throws UnexpectedDataException {
        if ( theSet == null )
            throw new IllegalStateException( "createDataSet( ) called before read( ) on "
                    + getClass( ).getName( ) );
        return theSet;
    }

    private DataSet makeDataSet(boolean metaDataOnly ) throws UnexpectedDataException {

        // The dimension count is the index of the first dimension with zero points; dimensions
        // must be contiguous from 1, and if all six have points nDim is six.
        nDim = rawdat.length;
        for ( int i = 0; i < rawdat.length; i++ ) {
            if ( rawdat[i].numberPoints == 0 ) {
                nDim = i;
                break;
            }
        }

        // A dom entry beyond the last dimension with points means the dom and n lines disagree.
        for ( int i = nDim; i < MAX_DIM_SUPPORTED; ++i ) {
            if ( rawdat[i].domain != null )
                throw new UnexpectedDataException( "unexpected Dom entry found for dimension "
                        + rawdat[i].rwlDimension );
        }

        DimInfo[] ddarray = new DimInfo[nDim];
        for ( int i = 0; i < nDim; ++i ) {
            DimData dd = new DimData( );
            RawDimData rdd = rawdat[i];
            rdd.dd = dd;

            // Makes the output indices a permutation of 0 to nDim - 1, which makeLayoutDesc relies
            // on when it fills byDim by connjurIndex.
            if ( rdd.rwlDimension == nDim ) {
                rdd.connjurIndex = 0;
            } else {

                rdd.connjurIndex = rdd.rwlDimension;
            }
            dd.setDimension( rdd.connjurIndex );

            // Every dimension that has points must also appear on the dom line.
            if ( rdd.domain == null )
                throw new UnexpectedDataException( "No entry for dimension "
                        + rdd.rwlDimension + " was found in Dom line " );
            dd.setDomain( rdd.domain );
            dd.setSize( rdd.numberPoints );

            dd.setDataMode( rdd.dataMode );

            dd.setSweepWidth( rdd.get( FKey.SW ) );
            dd.setSpectralFrequency( rdd.get( FKey.SF ) );
            dd.setCarrierPPM( rdd.get( FKey.PPM ) );
            dd.setZeroOrderPhase( rdd.get( FKey.Z0 ) );
            dd.setFirstOrderPhase( rdd.get( FKey.Z1 ) );
            // The quad line is optional; when present, the matching Quad applies its settings to
            // dd.
            if ( rdd.quadrature != null ) {
                Quad q = Quad.findQuad( rdd.quadrature );
                q.setDimData( dd );
            }
            ddarray[i] = dd;
        }

        // Terms are consumed left to right; the dimension each one names receives the next speed,
        // and setLayout advances termIndex by one or two terms. For "t1:1024 t2:256", dimension 1
        // gets speed 0 and dimension 2 gets speed 1.
        int speedCounter = 0;
        for ( int termIndex = 0; termIndex < layoutTerms.length; ) {
            LayoutTerm lt = layoutTerms[termIndex];
            int dim = lt.dimension;
            boolean rddFound = false;
            for ( int i = 0; i < nDim; ++i ) {
                if ( rddFound )
                    break;
                RawDimData rdd = rawdat[i];
                if ( dim == rdd.rwlDimension ) {
                    termIndex = setLayout( rdd, termIndex );
                    rdd.speed = speedCounter++;
                    rddFound = true;
                }
            }
            // A term naming a dimension outside 1 to nDim stops the build.
            if ( !rddFound )
                throw new UnexpectedDataException(
                                                   "no dimension data found for dimension " + dim + " specified in layout term " + lt.rawString );
        }

        DataSet dataSet = DataSetFactory.create( ddarray, metaDataOnly );
        dataSet.setComment( comment );
        return dataSet;

    }

    /**
     * sets the domain and data order in a RawDimData based on layout
     * information, checking it against the dimension data; returns the
     * index of the next unused layout term
     */
    private final int setLayout(RawDimData rdd, int termIndex ) throws UnexpectedDataException {
        // The caller found a dimension but no term is left to describe it.
        if ( termIndex == layoutTerms.length )
            throw new UnexpectedDataException( "No layout term for dimension " + rdd.rwlDimension
                    + " found" );

        LayoutTerm firstTerm = layoutTerms[termIndex];

        // Upper-casing accepts both t and f in either case.
        char domainC = firstTerm.domain.toUpperCase( ).charAt( 0 );
        switch (domainC) {
        case 'T':
            rdd.domain = AnalysisDomain.TIME;
            break;
        case 'F':
            rdd.domain = AnalysisDomain.FREQUENCY;
            break;
        default:
            throw new UnexpectedDataException( "domain character " + domainC + " found in "
                    + firstTerm.rawString + " expected \"T\" or \"F\"." );
        }

        // Form "t1-0:2 t1:512": a leading subdimension-0 term gives COMPLETE order, and the second
        // term's size must equal the point count.
        if ( firstTerm.hasSub && firstTerm.subdimension == 0 ) {
            checkZeroSub( rdd, firstTerm );
            // The subdimension-0 term must be followed by a second term for the same dimension.
            if ( termIndex + 1 == layoutTerms.length )
                throw new UnexpectedDataException( "Expected second layout term for dimension "
                        + rdd.rwlDimension + " after term of subdimension 0 "
                        + firstTerm.rawString + " found" );
            LayoutTerm secondTerm = layoutTerms[termIndex + 1];
            rdd.dataOrder = Ordering.COMPLETE;
            if ( rdd.numberPoints != secondTerm.size )
                throw new UnexpectedDataException( "size mismatch for dimension "
                        + rdd.rwlDimension + ", number points " + rdd.numberPoints
                        + " is not equal to number specified " + secondTerm.size
                        + " in layout pair " + firstTerm.rawString + " " + secondTerm.rawString );
            checkDimensionsSame( firstTerm, secondTerm );
            return termIndex + 2;
        }

        // Form "t1:512 t1-0:2": a trailing subdimension-0 term gives INTERLEAVED order, and the
        // first term's size must equal the point count; tried only when at least two terms remain.
        if ( termIndex + 2 <= layoutTerms.length ) {
            LayoutTerm secondTerm = layoutTerms[termIndex + 1];
            if ( secondTerm.hasSub && secondTerm.subdimension == 0 ) {
                checkZeroSub( rdd, secondTerm );
                rdd.dataOrder = Ordering.INTERLEAVED;
                if ( rdd.numberPoints != firstTerm.size )
                    throw new UnexpectedDataException( "size mismatch for dimension "
                            + rdd.rwlDimension + ", number points " + rdd.numberPoints
                            + " is not equal to number specified " + firstTerm.size
                            + " in layout pair " + firstTerm.rawString + " " + secondTerm.rawString );
                checkDimensionsSame( firstTerm, secondTerm );
                return termIndex + 2;
            }
        }

        // Single-term form: real data needs size equal to the point count, complex data twice it,
        // so 512 complex points need "t1:1024".
        switch (rdd.dataMode) {
        case REAL:
            if ( firstTerm.size != rdd.numberPoints )
                throw new UnexpectedDataException( "number of points (" + firstTerm.size
                        + ") in layout line " + firstTerm.rawString + " not expected value "
                        + rdd.numberPoints + " (2 times " + rdd.numberPoints + ")" );
            rdd.dataOrder = Ordering.REAL;
            break;
        case COMPLEX:
            if ( firstTerm.size != 2 * rdd.numberPoints )
                throw new UnexpectedDataException( "number of points (" + firstTerm.size
                        + ") in layout line " + firstTerm.rawString + " not expected value "
                        + 2 * rdd.numberPoints + " (2 times " + rdd.numberPoints + ")" );
            rdd.dataOrder = Ordering.INTERLEAVED;
            break;
        default:
            assert false;
            break;
        }
        return termIndex + 1;
    }

    /**
     * The two terms of a pair must name the same dimension.
     */
    private void checkDimensionsSame(LayoutTerm firstTerm, LayoutTerm secondTerm ) throws UnexpectedDataException {
        if ( firstTerm.dimension != secondTerm.dimension )
            throw new UnexpectedDataException( "dimension term mismatch, dimension "
                    + firstTerm.dimension + " not equal to " + secondTerm.dimension
                    + " in layout pair " + firstTerm.rawString + " " + secondTerm.rawString );

    }

    /**
     * A subdimension-0 term's size is the count of numbers per point: 1 for real data, 2 for
     * complex.
     */
    private final void checkZeroSub(RawDimData rdd, LayoutTerm lt ) throws UnexpectedDataException {
        assert lt.hasSub;
        assert lt.subdimension == 0;
        if ( rdd.dataMode == ExperimentalCollectionMode.REAL && lt.size != 1 )
            throw new UnexpectedDataException( "Zero subdimension size for real data must be 1, found "
                    + lt.size + " on dimension " + rdd.rwlDimension + " in term " + lt.rawString );
        if ( rdd.dataMode == ExperimentalCollectionMode.COMPLEX && lt.size != 2 )
            throw new UnexpectedDataException( "Zero subdimension size for complex data must be 2, found "
                    + lt.size + " on dimension " + rdd.rwlDimension + " in term " + lt.rawString );
    }

    private InputLayoutDesc makeLayoutDesc( ) throws UnexpectedDataException, IOException {

        // Filled by output index; each slot gets exactly one record because connjurIndex is a
        // permutation.
        RawDimData byDim[] = new RawDimData[nDim];

        for ( int i = 0; i < nDim; ++i ) {
            RawDimData rdd = rawdat[i];
            byDim[rdd.connjurIndex] = rdd;
        }

        InputLayoutDesc ld = new InputLayoutDesc( nDim );
        ld.setDataType( numericStorageType );
        if ( byteOrder == null )
            byteOrder = ByteOrder.nativeOrder( );
        ld.setEndian( byteOrder );

        int dimSeq[] = new int[nDim];

        // Multiplied below by each dimension's point count and numbers per point; with NBYTES 4
        // and two dimensions of 512 and 256 points, one number per point, the result is 4*512*256
        // = 524288.
        int size = numericStorageType.NBYTES;

        // order the connjur dimensions by their position in the layout line
        for ( int i = 0; i < nDim; ++i ) {
            RawDimData rdd = byDim[i];
            assert rdd.connjurIndex == i;
            // Reverses the layout order: for two dimensions speed 0 goes to slot 1 and speed 1 to
            // slot 0, so dimSeq[0] holds the dimension named last in the layout line.
            int fastSpeed = nDim - 1 - rdd.speed;
            dimSeq[fastSpeed] = i;
        }

        // Each select call receives the advancer built so far, so the dimension in dimSeq[0] is
        // added to the chain first.
        CoordinateAdvancer adv = AdvancerLibrary.createChain( );
        for ( int x = 0; x < nDim; ++x ) {
            int i = dimSeq[x];
            RawDimData rdd = byDim[i];
            assert rdd.connjurIndex == i;
            size *= rdd.numberPoints;
            size *= rdd.dataMode.NUMBERS_PER_DATA_POINT;

            adv = AdvancerLibrary.select( rdd.dataOrder, rdd.connjurIndex, rdd.numberPoints, adv );
        }
        ld.setAdvancer( adv );
        // Only the bytes after the header must match the computed size.
        final int dataSize = (int) dataFile.length( ) - skipBytes;
        if ( dataSize != size ) {
            // The message spells out each factor of the expected size so a mismatch can be traced
            // to one dimension.
            String eol = System.getProperty( "line.separator" );
            String sizeMsg = numericStorageType.NBYTES + " per number (" + numericStorageType
                    + ")" + eol;
            for ( int i = 0; i < nDim; ++i ) {
                RawDimData rdd = byDim[i];
                sizeMsg = sizeMsg + "* dimension " + rdd.rwlDimension + ": "
                        + rdd.numberPoints + " points * " + rdd.dataMode.NUMBERS_PER_DATA_POINT
                        + " (" + rdd.dataMode + " data )" + eol;

            }

            sizeMsg = sizeMsg + " plus " + skipBytes + " at beginning";

            // Adds the header back so the message compares against the full file length.
            int totalSize = size + skipBytes;
            throw new UnexpectedDataException( " File " + dataFile.getName( ) + " "
                    + dataFile.length( ) + " bytes, expected " + totalSize + " because "
                    + sizeMsg );
        }
        // The descriptor gets the data size without the header; the header size is set separately.
        InputFileDesc file = new InputFileDesc( dataFile, size );
        file.setSkipSize( skipBytes );
        ld.setFileDescriptor( file );
        return ld;
    }
}
