/*
 * Ties each Bruker function mode to its acquisition and processing parameter strings, to the
 * command name users pass as fnmode2 to fnmode4, and to a data mode and sign alteration flag. The
 * getBy lookups turn any of those strings back into a constant. getByDataMode chooses the mode the
 * writer records for a dimension, letting a user choice replace the default only when that choice
 * fits the data mode.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.ExperimentalCollectionMode;
import edu.tellavik.connjur.fileconverter.UnexpectedDataException;

public enum FunctionMode {
    /*
     * Acqu param value, proc param value, cmd, data mode, is sign alteration
     * 
     * The acqu param value is written as FnMODE in the acqu file, the proc
     * param value as MC2 in the proc file.
     */

    QF("1", "0", "qf", ExperimentalCollectionMode.REAL, false),
    QSEQ("2", "1", "qseq", ExperimentalCollectionMode.COMPLEX, false),
    TPPI("3", "2", "tppi", ExperimentalCollectionMode.REAL, true),
    STATES("4", "3", "states", ExperimentalCollectionMode.COMPLEX, false),
    STATES_TPPI("5", "4", "states-tppi", ExperimentalCollectionMode.COMPLEX,
            true),
    ECHO_ANTIECHO("6", "5", "echo-antiecho",
            ExperimentalCollectionMode.COMPLEX, false);

    private final String acquParamValue;
    private final String procParamValue;
    private final String cmd;
    private final ExperimentalCollectionMode dataMode;
    private final boolean signAlteration;

    public static final String ACQU_KEY = "FnMODE";
    public static final String PROC_KEY = "MC2";

    private FunctionMode(String acquParamValue, String procParamValue,
            String cmd, ExperimentalCollectionMode dataMode,
            boolean signAlteration) {
        this.acquParamValue = acquParamValue;
        this.procParamValue = procParamValue;
        this.cmd = cmd;
        this.dataMode = dataMode;
        this.signAlteration = signAlteration;
    }

    public String getAcquParamValue() {
        return acquParamValue;
    }

    public String getProcParamValue() {
        return procParamValue;
    }

    public String getCmd() {
        return cmd;
    }

    public ExperimentalCollectionMode getDataMode() {
        return this.dataMode;
    }

    public boolean isSignAlteration() {
        return this.signAlteration;
    }

    /**
     * Each lookup scans values() in declaration order for an exact match, and the strings in each
     * column are distinct, so at most one constant matches. Note the offset between columns:
     * acquisition value "4" gives STATES, but processing value "4" gives STATES_TPPI.
     */
    public static FunctionMode getByAcquParamValue(String paramValue)
            throws UnexpectedDataException {
        for (FunctionMode mode : values()) {
            if (mode.getAcquParamValue().equals(paramValue)) {
                return mode;
            }
        }
        throw new UnexpectedDataException("Invalid value " + paramValue
                + " for parameter " + ACQU_KEY);
    }

    public static FunctionMode getByProcParamValue(String paramValue)
            throws UnexpectedDataException {
        for (FunctionMode mode : values()) {
            if (mode.getProcParamValue().equals(paramValue)) {
                return mode;
            }
        }
        throw new UnexpectedDataException("Invalid value " + paramValue
                + " for parameter " + PROC_KEY);
    }

    /**
     * Matching is case-sensitive: "states-tppi" matches, but "States-TPPI" and null throw
     * UnexpectedDataException.
     */
    public static FunctionMode getByCmd(String cmd)
            throws UnexpectedDataException {
        for (FunctionMode mode : values()) {
            if (mode.getCmd().equals(cmd)) {
                return mode;
            }
        }
        throw new UnexpectedDataException(cmd + " is an invalid function mode");
    }

    /**
     * REAL data defaults to TPPI with sign alteration and to QF without it; COMPLEX data defaults
     * to STATES_TPPI with sign alteration and to STATES without it. Any other data mode, including
     * null, leaves fnMode null and ends in the exception at the bottom.
     */
    public static FunctionMode getByDataMode(ExperimentalCollectionMode dataMode,
            boolean signAlteration, FunctionMode userMode)
            throws UnexpectedDataException {

        FunctionMode fnMode = null;

        if (dataMode == ExperimentalCollectionMode.REAL) {
            if (signAlteration == true) {
                fnMode = FunctionMode.TPPI;
            } else {
                fnMode = FunctionMode.QF;
            }

            // A user mode replaces the default even when it disagrees with the sign alteration
            // flag. For example, REAL data without sign alteration plus user "tppi" yields TPPI,
            // so FnMODE "3" and MC2 "2" are written. QSEQ is accepted for neither data mode.
            if (userMode != null) {
                if (!(userMode == FunctionMode.QF || userMode == FunctionMode.TPPI)) {
                    throw new UnexpectedDataException(
                            "FnMode can only be QF or TPPI for real-only data");
                } else {
                    fnMode = userMode;
                }
            }
        } else if (dataMode == ExperimentalCollectionMode.COMPLEX) {
            if (signAlteration == true) {
                fnMode = FunctionMode.STATES_TPPI;
            } else {
                fnMode = FunctionMode.STATES;
            }

            if (userMode != null) {

                if (!(userMode == FunctionMode.STATES_TPPI
                        || userMode == FunctionMode.STATES || userMode == FunctionMode.ECHO_ANTIECHO)) {

                    throw new UnexpectedDataException(
                            "FnMode can only be States, States-TPPI, or Echo-Antiecho for complex data");
                } else {
                    fnMode = userMode;
                }
            }
        }

        if (fnMode != null) {
            return fnMode;
        }

        throw new UnexpectedDataException(
                "Unexpected input to BrukerFunctionMode.getByDataMode");
    }
}
