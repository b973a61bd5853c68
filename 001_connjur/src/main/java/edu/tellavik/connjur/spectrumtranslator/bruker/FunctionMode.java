package edu.tellavik.connjur.spectrumtranslator.bruker;

import static edu.tellavik.connjur.core.ExperimentalCollectionMode.COMPLEX;
import static edu.tellavik.connjur.core.ExperimentalCollectionMode.REAL;

import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * Choices for FnMODE and MC2. The columns are the acquisition value, the processing value (always
 * one less), the option name, the data mode the choice requires, and whether it implies sign
 * alternation.
 */
public enum FunctionMode {
	QF          ("1", "0", "qf",             REAL,    false),
	QSEQ        ("2", "1", "qseq",           COMPLEX, false),
	TPPI        ("3", "2", "tppi",           REAL,    true),
	STATES      ("4", "3", "states",         COMPLEX, false),
	STATES_TPPI ("5", "4", "states-tppi",    COMPLEX, true),
	ECHO_ANTIECHO("6","5", "echo-antiecho",  COMPLEX, false);

	private final String acquParamValue;
	private final String procParamValue;
	private final String cmd;
	private final ExperimentalCollectionMode dataMode;
	private final boolean signAlternation;

	public static final String ACQU_KEY = "FnMODE";
	public static final String PROC_KEY = "MC2";

	private FunctionMode(String acquParamValue, String procParamValue, String cmd,
		ExperimentalCollectionMode dataMode, boolean signAlternation)
	{
		this.acquParamValue = acquParamValue;
		this.procParamValue = procParamValue;
		this.cmd = cmd;
		this.dataMode = dataMode;
		this.signAlternation = signAlternation;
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
		return dataMode;
	}

	public boolean isSignAlternation() {
		return signAlternation;
	}

	public static FunctionMode getByAcquParamValue(String paramValue)
		throws UnexpectedDataException
	{
		// Returns the first match. Null or an unknown value throws with the key named.
		for (FunctionMode mode : values()) {
			if (mode.getAcquParamValue().equals(paramValue))
				return mode;
		}
		throw new UnexpectedDataException("Invalid value "+paramValue+" for parameter "+ACQU_KEY);
	}

	public static FunctionMode getByProcParamValue(String paramValue)
		throws UnexpectedDataException
	{
		for (FunctionMode mode : values()) {
			if (mode.getProcParamValue().equals(paramValue))
				return mode;
		}
		throw new UnexpectedDataException("Invalid value "+paramValue+" for parameter "+PROC_KEY);
	}

	/**
	 * Matches the option name exactly and case-sensitively. Null or unknown names throw.
	 */
	public static FunctionMode getByCmd(String cmd)
		throws UnexpectedDataException
	{
		for (FunctionMode mode : values()) {
			if (mode.getCmd().equals(cmd))
				return mode;
		}
		throw new UnexpectedDataException(cmd + " is an invalid function mode");
	}
	/**
	 * @throws UnexpectedDataException If there's a problem with the dataMode,
	 *                                 signAlternation, or userMode parameters
	 */
	public static FunctionMode getByDataMode(ExperimentalCollectionMode dataMode,
		boolean signAlternation, FunctionMode userMode)
		throws UnexpectedDataException
	{
		// The default comes from sign alternation: REAL gives TPPI or QF, and COMPLEX gives
		// STATES_TPPI or STATES. A user mode replaces the default only if it fits the data mode;
		// otherwise this throws. A null or other data mode always throws.
		FunctionMode fnMode = null;
		if (dataMode == REAL) {
			if (signAlternation) {
				fnMode = TPPI;
			} else {
				fnMode = QF;
			}
			if (userMode != null) {
				if (userMode == QF || userMode == TPPI) {
					fnMode = userMode;
				} else {
					throw new UnexpectedDataException("FnMode can only be QF or TPPI for real-only data");
				}
			}
		} else if (dataMode == COMPLEX) {
			if (signAlternation) {
				fnMode = STATES_TPPI;
			} else {
				fnMode = STATES;
			}
			if (userMode != null) {
				if (userMode == STATES_TPPI || userMode == STATES || userMode == ECHO_ANTIECHO) {
					fnMode = userMode;
				} else {
					throw new UnexpectedDataException("FnMode can only be States, States-TPPI, or Echo-Antiecho for complex data");
				}
			}
		}
		if (fnMode != null) {
			return fnMode;
		}
		throw new UnexpectedDataException("Unexpected input to BrukerFunctionMode.getByDataMode");
	}
}
