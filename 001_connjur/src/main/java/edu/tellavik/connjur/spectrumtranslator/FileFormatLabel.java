/*
 * Maps each DimInfo value to the parameter name a file format uses for it. Each constant passes
 * one four-entry array per value, ordered by dimension index 0 to 3, and each getter returns the
 * entry at the given index. An index outside 0 to 3 makes a getter throw
 * ArrayIndexOutOfBoundsException.
 */
package edu.tellavik.connjur.spectrumtranslator;

/**
 * Dimension labels of the file formats the program reads and writes: the name of the parameter
 * that holds each value in that format, for dimensions 1 to 4 (index 0 to 3). An empty label means
 * the format has no parameter for the value.
 */
public enum FileFormatLabel implements DimInfoLabel {

	/**
	 * The arrays follow the constructor order: name, analysis domain, axis label, carrier, data
	 * mode, first order phase, negate imaginaries, sign alternation, spectral frequency, sweep
	 * width, zero order phase, first scale point. For example, getSweepWidth(1) returns "sw1". The
	 * data mode has no label for index 0.
	 */
	VARIAN("Varian",
			new String[] { "tn", "dn", "dn2", "dn3" },
			new String[] { "", "", "", "" },
			new String[] { "np", "ni", "ni2", "ni3" },
			new String[] { "rfp", "rfp1", "rfp2", "rfp3" },
			new String[] { "", "phase", "phase2", "phase3" },
			new String[] { "lp", "lp1", "lp2", "lp3" },
			new String[] { "", "", "", "" },
			new String[] { "", "", "", "" },
			new String[] { "sfrq", "dfrq", "dfrq2", "dfrq3" },
			new String[] { "sw", "sw1", "sw2", "sw3" },
			new String[] { "rp", "rp1", "rp2", "rp3" },
			new String[] { "rfl", "rfl1", "rfl2", "rfl3" }),

	/**
	 * Most rows give the same label for all four indices; the axis label differs for every index.
	 * For indices 1 to 3, FnMODE is the label of both the data mode and the sign alternation,
	 * while index 0 uses AQ_mod for the data mode and has no sign alternation label.
	 */
	BRUKER("Bruker",
			new String[] { "NUC1", "NUC1", "NUC1", "NUC1" },
			new String[] { "FT_mod", "FT_mod", "FT_mod", "FT_mod" },
			new String[] { "acqus", "acqu2s", "acqu3s", "acqu4s" },
			new String[] { "O1", "O1", "O1", "O1" },
			new String[] { "AQ_mod", "FnMODE", "FnMODE", "FnMODE" },
			new String[] { "PHC1", "PHC1", "PHC1", "PHC1" },
			new String[] { "", "", "", "" },
			new String[] { "", "FnMODE", "FnMODE", "FnMODE" },
			new String[] { "SFO1", "SFO1", "SFO1", "SFO1" },
			new String[] { "SW_h", "SW_h", "SW_h", "SW_h" },
			new String[] { "PHC0", "PHC0", "PHC0", "PHC0" },
			new String[] { "OFFSET", "OFFSET", "OFFSET", "OFFSET" }),

	/**
	 * Index 0 takes the F2 labels and index 1 the F1 labels, so the digit in a label does not
	 * match the index. Negate imaginaries and sign alternation share the AQSIGN labels.
	 */
	NMRPIPE("NMRPipe",
			new String[] { "FDF2LABEL", "FDF1LABEL", "FDF3LABEL", "FDF4LABEL" },
			new String[] { "FDF2FTFLAG", "FDF1FTFLAG", "FDF3FTFLAG", "FDF4FTFLAG" },
			new String[] { "X", "Y", "Z", "A" },
			new String[] { "FDF2CAR", "FDF1CAR", "FDF3CAR", "FDF4CAR" },
			new String[] { "FDF2QUADFLAG", "FDF1QUADFLAG", "FDF3QUADFLAG", "FDF4QUADFLAG" },
			new String[] { "FDF2P1", "FDF1P1", "FDF3P1", "FDF4P1" },
			new String[] { "FDF2AQSIGN", "FDF1AQSIGN", "FDF3AQSIGN", "FDF4AQSIGN" },
			new String[] { "FDF2AQSIGN", "FDF1AQSIGN", "FDF3AQSIGN", "FDF4AQSIGN" },
			new String[] { "FDF2OBS", "FDF1OBS", "FDF3OBS", "FDF4OBS" },
			new String[] { "FDF2SW", "FDF1SW", "FDF3SW", "FDF4SW" },
			new String[] { "FDF2P0", "FDF1P0", "FDF3P0", "FDF4P0" },
			new String[] { "FDF2ORIG", "FDF1ORIG", "FDF3ORIG", "FDF4ORIG" }),

	/**
	 * Every non-empty label except the axis label is the same for all four dimensions; the axis
	 * labels are "1" to "4".
	 */
	TOOLKIT("Rowland NMR Toolkit",
			new String[] { "", "", "", "" },
			new String[] { "dom", "dom", "dom", "dom" },
			new String[] { "1", "2", "3", "4" },
			new String[] { "ppm", "ppm", "ppm", "ppm" },
			new String[] { "quad", "quad", "quad", "quad" },
			new String[] { "lphase", "lphase", "lphase", "lphase" },
			new String[] { "", "", "", "" },
			new String[] { "", "", "", "" },
			new String[] { "sf", "sf", "sf", "sf" },
			new String[] { "sw", "sw", "sw", "sw" },
			new String[] { "cphase", "cphase", "cphase", "cphase" },
			new String[] { "", "", "", "" });

	private final String displayName;
	private final String[] name;
	private final String[] analysisDomain;
	private final String[] axisLabel;
	private final String[] carrierPPM;
	private final String[] dataMode;
	private final String[] firstOrderPhase;
	private final String[] negateImaginaries;
	private final String[] signAlternation;
	private final String[] spectralFrequency;
	private final String[] sweepWidth;
	private final String[] zeroOrderPhase;
	private final String[] firstScalePoint;

	/**
	 * All twelve arrays have the same type, so swapping two arguments in a constant compiles and
	 * silently exchanges its labels. Each constant must list them in exactly this order.
	 */
	private FileFormatLabel(String displayName, String[] name, String[] analysisDomain, String[] axisLabel,
			String[] carrierPPM, String[] dataMode, String[] firstOrderPhase, String[] negateImaginaries,
			String[] signAlternation, String[] spectralFrequency, String[] sweepWidth, String[] zeroOrderPhase,
			String[] firstScalePoint) {
		this.displayName = displayName;
		this.name = name;
		this.analysisDomain = analysisDomain;
		this.axisLabel = axisLabel;
		this.carrierPPM = carrierPPM;
		this.dataMode = dataMode;
		this.firstOrderPhase = firstOrderPhase;
		this.negateImaginaries = negateImaginaries;
		this.signAlternation = signAlternation;
		this.spectralFrequency = spectralFrequency;
		this.sweepWidth = sweepWidth;
		this.zeroOrderPhase = zeroOrderPhase;
		this.firstScalePoint = firstScalePoint;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getName(int index) {
		return name[index];
	}

	public String getAnalysisDomain(int index) {
		return analysisDomain[index];
	}

	public String getAxisLabel(int index) {
		return axisLabel[index];
	}

	public String getCarrierPPM(int index) {
		return carrierPPM[index];
	}

	public String getDataMode(int index) {
		return dataMode[index];
	}

	public String getFirstOrderPhase(int index) {
		return firstOrderPhase[index];
	}

	public String getNegateImaginaries(int index) {
		return negateImaginaries[index];
	}

	public String getSignAlternation(int index) {
		return signAlternation[index];
	}

	public String getSpectralFrequency(int index) {
		return spectralFrequency[index];
	}

	public String getSweepWidth(int index) {
		return sweepWidth[index];
	}

	public String getZeroOrderPhase(int index) {
		return zeroOrderPhase[index];
	}

	/**
	 * TOOLKIT is the one constant whose first scale point labels are all empty.
	 */
	public String getFirstScalePoint(int index) {
		return firstScalePoint[index];
	}
}
