package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * Positions and codes of the NMRPipe file header: 512 float words, so 2048 bytes, ahead of the data.
 * <p>
 * Positions are float-word indexes unless the name ends in _BYTES. The per-dimension tables are in
 * pipe order: index 0 is dimension F1, 1 is F2 (the directly detected dimension), 2 is F3, 3 is F4;
 * use {@link #connjurToPipe(int)} - 1 to index them. {@link #DIMORDERS} and {@link #DIMSIZES} are
 * indexed by axis (X, Y, Z, A) instead.
 */
public final class NMRPipeConstants {

    private NMRPipeConstants() {
    }

    /** number of float words in the header */
    public static final int HEADER_FLOATS = 512;

    /** number of bytes in the header */
    public static final int HEADER_BYTES = 4 * HEADER_FLOATS;

    /** FDFLTFORMAT: floating point format word */
    public static final int FLTFORMAT = 1;

    /** value of FDFLTFORMAT for IEEE floats */
    public static final float FLTFORMAT_IEEE = (float) 0xEEEEEEEEL;

    /** FDFLTORDER: byte order word, holds {@link #ORDER_CONSTANT} */
    public static final int FLTORDER = 2;

    /** value of FDFLTORDER, read back to find the byte order */
    public static final float ORDER_CONSTANT = 2.345F;

    /** FDDIMCOUNT: number of dimensions */
    public static final int DIMCOUNT = 9;

    /** FDQUADFLAG: quadrature flag of the data as a whole */
    public static final int QUADFLAG = 106;

    /** FD2DPHASE: kind of 2D plane, see {@link PlaneType} */
    public static final int PLANE_TYPE = 256;

    /** FDCOMMENT: start word of the comment */
    public static final int COMMENT = 312;

    /** length of the comment in bytes */
    public static final int COMMENT_LENGTH = 160;

    /** length of a dimension label in bytes */
    public static final int LABEL_LENGTH = 8;

    /** FDDIMORDER1..4: pipe dimension code of axis X, Y, Z and A */
    public static final int[] DIMORDERS = {24, 25, 26, 27};

    /** FDSIZE, FDSPECNUM, FDF3SIZE, FDF4SIZE: size of axis X (points), Y (rows), Z and A (numbers) */
    public static final int[] DIMSIZES = {99, 219, 15, 32};

    /** FDF1QUADFLAG .. FDF4QUADFLAG, see {@link DataModeFlag} */
    public static final int[] DIMTYPES = {55, 56, 51, 54};

    /** FDF1SW .. FDF4SW: sweep width in Hz */
    public static final int[] DIMSW = {229, 100, 11, 29};

    /** FDF1OBS .. FDF4OBS: observe frequency in MHz */
    public static final int[] DIMOBS = {218, 119, 10, 28};

    /** FDF1CAR .. FDF4CAR: carrier position in ppm */
    public static final int[] DIMCAR = {67, 66, 68, 69};

    /** FDF1P0 .. FDF4P0: zero order phase */
    public static final int[] DIMP0 = {245, 109, 60, 62};

    /** FDF1P1 .. FDF4P1: first order phase */
    public static final int[] DIMP1 = {246, 110, 61, 63};

    /** FDF1FTFLAG .. FDF4FTFLAG: 0 time domain, 1 frequency domain */
    public static final int[] DIMFTFLAG = {222, 220, 13, 31};

    /** FDF1AQSIGN .. FDF4AQSIGN: sign adjustment of the acquisition, see {@link QSign} */
    public static final int[] DIMQSIGN = {475, 64, 476, 477};

    /** FDF1LABEL .. FDF4LABEL: byte position of the 8-byte label */
    public static final int[] DIMLABELS_BYTES = {72, 64, 80, 88};

    /**
     * @param pipeDimension NMRPipe dimension code, 1 to 4 (2 is the directly detected dimension)
     * @return zero-based program dimension (0 is the directly detected dimension)
     */
    public static int pipeToConnjur(int pipeDimension) {
        switch (pipeDimension) {
        case 1:
            return 1;
        case 2:
            return 0;
        case 3:
        case 4:
            return pipeDimension - 1;
        default:
            throw new UnexpectedDataException("NMRPipe dimension code " + pipeDimension + " not in 1..4");
        }
    }

    /**
     * @param dimension zero-based program dimension, 0 to 3
     * @return NMRPipe dimension code, 1 to 4
     */
    public static int connjurToPipe(int dimension) {
        switch (dimension) {
        case 0:
            return 2;
        case 1:
            return 1;
        case 2:
        case 3:
            return dimension + 1;
        default:
            throw new UnexpectedDataException("Dimension " + dimension + " not supported by NMRPipe");
        }
    }

    /**
     * @param flag value of an FT flag word
     * @return domain it stands for
     */
    public static AnalysisDomain flagToDomain(float flag) {
        if (flag == 0) {
            return AnalysisDomain.TIME;
        }
        if (flag == 1) {
            return AnalysisDomain.FREQUENCY;
        }
        throw new UnexpectedDataException("Found value " + flag + " for nmrpipe FT flag");
    }

    /**
     * @param domain a domain
     * @return value of the FT flag word for it
     */
    public static float domainToFlag(AnalysisDomain domain) {
        return domain == AnalysisDomain.FREQUENCY ? 1 : 0;
    }

    /**
     * Values of the per-dimension quadrature flags.
     */
    public enum DataModeFlag {
        COMPLEX(0, ExperimentalCollectionMode.COMPLEX),
        REAL(1, ExperimentalCollectionMode.REAL);

        public final float value;
        private final ExperimentalCollectionMode dataMode;

        private DataModeFlag(float value, ExperimentalCollectionMode dataMode) {
            this.value = value;
            this.dataMode = dataMode;
        }

        public ExperimentalCollectionMode getDataMode() {
            return dataMode;
        }

        /**
         * @return the flag with this value; an unknown value throws
         */
        public static DataModeFlag getByValue(float value) {
            for (DataModeFlag f : values()) {
                if (f.value == value) {
                    return f;
                }
            }
            throw new UnexpectedDataException("Found value " + value + " for nmrpipe quadrature flag");
        }

        public static DataModeFlag getByDataMode(ExperimentalCollectionMode mode) {
            return mode == ExperimentalCollectionMode.COMPLEX ? COMPLEX : REAL;
        }
    }

    /**
     * Values of FD2DPHASE.
     */
    public enum PlaneType {
        FD_MAGNITUDE(0), FD_TPPI(1), FD_STATES(2), FD_IMAGE(3);

        public final float value;

        private PlaneType(float value) {
            this.value = value;
        }

        /**
         * @return the type with this value, or null if there is none
         */
        public static PlaneType typeFor(float value) {
            for (PlaneType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }
}
