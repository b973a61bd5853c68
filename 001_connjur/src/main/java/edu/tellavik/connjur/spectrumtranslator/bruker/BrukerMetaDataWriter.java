/*
 * Writes the Bruker parameter files for a data set of up to four axes. For every dimension it
 * writes an acquisition file and a processing file, each written a second time as its status file,
 * and then a title file. writeMetaData copies the data set, byte order and storage type into
 * fields. It then builds the indirect dimensions' maps from the highest dimension down to 2, and
 * the direct dimension's maps last. Every builder reads those fields and dimSequence, so the
 * builders only work after writeMetaData has set them. writeParamFile turns each map into
 * JCAMP-style text, and the function modes for dimensions 2 to 4 come from the constructor's
 * fnmode options.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.MetaDataWriter;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class BrukerMetaDataWriter implements MetaDataWriter {
	/**
	 * Constant used to convert between Hz and MHz given the frequency is in the
	 * 100s of MHz.
	 */
	public static final float HZ_TO_MHZ = .000001F;
	/**
	 * Comma-separated list of every FunctionMode command name, in enum order, built by the static
	 * block below and embedded in each option's help text.
	 */
	private static final String FN_MODES;

	static {
		List<String> options = new LinkedList<String>();
		for (FunctionMode m : FunctionMode.values()) {
			options.add(m.getCmd());
		}
		FN_MODES = CodeUtil.join(options,",");
	}

	private static final String FNMODE_D2 = "fnmode2";
	private static final String FNMODE_D2_EX = "Function mode for 2nd dimension (" + FN_MODES + ")";
	private static final String FNMODE_D3 = "fnmode3";
	private static final String FNMODE_D3_EX = "Function mode for 3rd dimension (" + FN_MODES + ")";
	private static final String FNMODE_D4 = "fnmode4";
	private static final String FNMODE_D4_EX = "Function mode for 4th dimension (" + FN_MODES + ")";
	private static Map<String,String> availableOptions;

	/**
	 * Raw option values, or null when an option is absent. They are only parsed when writeMetaData
	 * reaches that dimension, so an unknown mode name fails there and not in the constructor.
	 */
	private String FnMode_D2 = null;
	private String FnMode_D3 = null;
	private String FnMode_D4 = null;

	private DataSet dataSet;
	private ByteOrder byteOrder;
	private NumericStorageType dataType;
	/**
	 * dimSequence[k-1] is the data set dimension written as Bruker dimension k, so entry 0 is the
	 * direct dimension; the caller's array is held by reference, not copied.
	 */
	private int[] dimSequence;

	/**
	 * Returns the first value of a multi-valued option, or null if the key is absent; a key mapped
	 * to an empty array throws ArrayIndexOutOfBoundsException.
	 */
	private String getIfSet(Map<String,String[]> options, String optionName) {
		if (options.containsKey(optionName)) {
			return options.get(optionName)[0];
		}
		return null;
	}
	
	public BrukerMetaDataWriter(int[] dimSequence, Map<String,String[]> options) {
		this.dimSequence = dimSequence;
		FnMode_D2 = getIfSet(options,FNMODE_D2);
		FnMode_D3 = getIfSet(options,FNMODE_D3);
		FnMode_D4 = getIfSet(options,FNMODE_D4);
	}

	public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout) throws IOException, UnexpectedDataException {
        // With assertions disabled, a layout of another type fails instead with ClassCastException
        // at the cast below.
        assert layout instanceof BrukerOutputLayoutDesc : "layout parameter for writeMetaData() must be type BrukerOutputLayoutDesc";
		// Checked before any file is written, so a set with five or more axes leaves the
		// directories untouched.
		if (dataSet.getNumberAxes() > 4) {
			throw new IllegalStateException("Only support writing Bruker data sets with up to 4 dimensions.");
		}
        BrukerOutputLayoutDesc bLayout = (BrukerOutputLayoutDesc) layout;
		// These fields must be set before any builder runs, since the builders read them instead
		// of taking parameters.
		this.dataSet = dataSet;
		this.byteOrder = layout.getEndian();
		this.dataType = layout.getDataType();
		File acqDir = bLayout.getAcqDataDir();
		File pDataDir = bLayout.getPDataDir();
		File paramFile;

		// write files for the indirect dimensions.
		for (int i = dataSet.getNumberAxes(); i >= 2; i--) {
			String fnMode = null;
			switch (i) {
				case 2 : fnMode = FnMode_D2; break;
				case 3 : fnMode = FnMode_D3; break;
				case 4 : fnMode = FnMode_D4; break;
				// Unreachable while the axis check keeps i within 2 to 4; if it were reached,
				// fnMode would stay null and the data-mode default would apply.
				default :
					assert false : "programming error";
					break;  // just to cover if assertions turned off.
			}

			paramFile = MetaDataFile.ACQUISITION_PARAM.fileFor(acqDir, i);
			writeParamFile(createIndirectDimParams(i, fnMode), paramFile);
			paramFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDir, i);
			writeParamFile(createIndirectDimParams(i, fnMode), paramFile);
			paramFile = MetaDataFile.PROCESSING_PARAM.fileFor(pDataDir, i);
			writeParamFile(indirectDimProcParams(i, fnMode), paramFile);
			paramFile = MetaDataFile.PROCESSING_STATUS.fileFor(pDataDir, i);
			writeParamFile(indirectDimProcParams(i, fnMode), paramFile);
			
		}

		paramFile = MetaDataFile.ACQUISITION_PARAM.fileFor(acqDir, 1);
		writeParamFile(createDirectDimAcqParams(), paramFile);
		paramFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDir, 1);
		writeParamFile(createDirectDimAcqParams(), paramFile);
		paramFile = MetaDataFile.PROCESSING_PARAM.fileFor(pDataDir, 1);
		// The processing map is a ParameterFileMap bound to paramFile, so the one-argument
		// writeParamFile takes its path from the map.
		writeParamFile(createDirectDimProcParams(paramFile));
		paramFile = MetaDataFile.PROCESSING_STATUS.fileFor(pDataDir, 1);
		writeParamFile(createDirectDimProcParams(paramFile));

		writeTitle(dataSet, pDataDir);
	}

	private Map<String,String> createIndirectDimParams(int dim, String userFnMode) throws UnexpectedDataException {
		assert dim >= 2 && dim <= 4 : "Invalid value for parameter dim for createIndirectDimParams in "+getClass().getSimpleName();
		ParameterMap params = new ParameterMap();
		// get corresponding dimension
		int d = dimSequence[dim-1];
		DimInfo dimInfo = dataSet.getDataByDim(d);
        try {
            FunctionMode userMode = null;
            // The option is a command name such as states-tppi, and getByDataMode throws if it
            // does not fit the data mode. With no option, the default follows sign alternation:
            // COMPLEX with alternation gives STATES_TPPI, written as FnMODE 5.
            if(userFnMode != null) userMode = FunctionMode.getByCmd(userFnMode); 
            FunctionMode fnMode = FunctionMode.getByDataMode(dimInfo.getDataMode(), dimInfo.isSignAlternation(), userMode);
            params.put(FunctionMode.ACQU_KEY, fnMode.getAcquParamValue());
            setCommonAcquisitionParameters(params, dimInfo);
        } catch (UnexpectedDataException e) { throw new UnexpectedDataException(" for dim "+d); }
        return params;
	}

	private ParameterMap createDirectDimAcqParams() {
		ParameterMap params = new ParameterMap();
		// The cast requires the direct dimension's object to be a DimData.
		DimData dimData = (DimData) dataSet.getDataByDim(dimSequence[0]);
		String parMode = ParMode.paramValueFromDimensions(dataSet.getNumberAxes());
		params.put(ParMode.ACQU_KEY, parMode);
		String byteOrder = BrukerByteOrder.getByByteOrder(this.byteOrder);
		params.put(BrukerByteOrder.ACQU_KEY, byteOrder);
		params.put(BrukerDataType.ACQU_KEY, BrukerDataType.getByStorageType(this.dataType));
		// Sets TD, the sweep widths, NUC1 and the index-1 frequencies; the switch below adds the
		// other axes' nuclei and frequencies under indexes 2 and up.
		setCommonAcquisitionParameters(params, dimData);
		DimInfo di;
		// Only 1 to 4 axes are handled here; any other count throws.
		switch (dataSet.getNumberAxes()) {
			case 1 :
				break;
			case 2 :
				di = dataSet.getDataByDim(dimSequence[1]);
				params.put(AcquisitionNames.nucleus(2), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 2);
				break;
			// Index 2 takes the last sequence entry and index 3 the middle one; sequence {0,2,1}
			// puts data set dimension 1 at index 2 and dimension 2 at index 3.
			case 3 :
				di = dataSet.getDataByDim(dimSequence[2]);
				params.put(AcquisitionNames.nucleus(2), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 2);
				di = dataSet.getDataByDim(dimSequence[1]);
				params.put(AcquisitionNames.nucleus(3), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 3);
				break;
			// In 4D, as in 3D, the indexes take the sequence entries from the last one backwards.
			case 4 :
				di = dataSet.getDataByDim(dimSequence[3]);
				params.put(AcquisitionNames.nucleus(2), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 2);
				di = dataSet.getDataByDim(dimSequence[2]);
				params.put(AcquisitionNames.nucleus(3), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 3);
				di = dataSet.getDataByDim(dimSequence[1]);
				params.put(AcquisitionNames.nucleus(4), AcquisitionNames.nucleusToBruker(di.getName()));
				setFrequencies(params, di, 4);
				break;
			default :
				throw new IllegalArgumentException("bruker output for " + dataSet.getNumberAxes() + " axes not currently supported");
		}
		return params;
	}

	private void setFrequencies(ParameterMap params, DimInfo di, int index) {
		// With sf 600 and carrier 4.7 ppm, the offset is 600 * 4.7 = 2820 and the carrier
		// frequency is 600 + 2820 * 0.000001 = 600.00282.
		float sf = di.getSpectralFrequency();
		float irradiationOffsetHz = sf * di.getCarrierPPM();
		float carrierFrequency = sf + irradiationOffsetHz * HZ_TO_MHZ;
		params.put(AcquisitionNames.spectralFrequency(index), sf);
		params.put(AcquisitionNames.irradiationOffset(index), irradiationOffsetHz);
		params.put(AcquisitionNames.carrierFrequency(index), carrierFrequency);
	}

	private void setCommonAcquisitionParameters(ParameterMap params, DimInfo dimInfo) {
		// Shared by the direct and indirect acquisition maps; this dimension's own frequencies
		// always go under index 1.
		params.put("TD", dimInfo.getTotalPoints());
		params.put("SW_h", dimInfo.getSweepWidth());
		params.put("SW", dimInfo.getSweepWidthPPM());
		setFrequencies(params, dimInfo, 1);
		// The acquisition mode is the default for the data mode and ignores the fnmode options.
		AcquisitionMode aqMode = AcquisitionMode.getDefaultMode(dimInfo.getDataMode());
		params.put(AcquisitionMode.ACQU_KEY, aqMode.getAcquValue());
		// AQSEQ goes into every acquisition map, but only for 3-axis sets.
		if (dataSet.getNumberAxes() == 3) {
			params.put("AQSEQ", "0");
		}
		params.put(AcquisitionNames.NUCLEUS, AcquisitionNames.nucleusToBruker(dimInfo.getName()));
	}

	private ParameterFileMap createDirectDimProcParams(File file) throws UnexpectedDataException {
        ParameterFileMap params = new ParameterFileMap(file);
		DimInfo dimInfo = dataSet.getDataByDim(dimSequence[0]);
		String parMode = ParMode.paramValueFromDimensions(dataSet.getNumberAxes());
		params.put(ParMode.PROC_KEY, parMode);
		String byteOrder = BrukerByteOrder.getByByteOrder(this.byteOrder);
		params.put(BrukerByteOrder.PROC_KEY, byteOrder);
		params.put(BrukerDataType.PROC_KEY, BrukerDataType.getByStorageType(this.dataType));
		commonProcParams(params, dimInfo);
		// The TIME domain gives FT_mod "0" (NO) and FREQUENCY gives "2" (FQR); any other domain
		// throws IllegalArgumentException.
		FourierTransformMode ftMode = FourierTransformMode.getDefaultByDomain(dimInfo.getAnalysisDomain());
		params.put(FourierTransformMode.PROC_KEY, ftMode.getParamValue());
		// Overwrites the SF that commonProcParams already put for the same dimension.
		params.put("SF", dimInfo.getSpectralFrequency());
		return params;
	}

	private Map<String,String> indirectDimProcParams(int dim, String userFnMode) throws UnexpectedDataException {
		assert dim >= 2 && dim <= 4 : "Invalid value for parameter dim for indirectDimProcParams in "+getClass().getSimpleName();
		// No file is bound here; callers pass the path to the two-argument writeParamFile.
		ParameterMap params = new ParameterFileMap(null);
		DimInfo dimInfo = dataSet.getDataByDim(dimSequence[dim-1]);
		commonProcParams(params, dimInfo);
		// Any domain other than FREQUENCY, including null, gets NO ("0") here instead of throwing
		// as the direct dimension does.
		if (dimInfo.getAnalysisDomain() == AnalysisDomain.FREQUENCY) {
			String value = FourierTransformMode.getDefaultByDomain(AnalysisDomain.FREQUENCY).getParamValue();
			params.put(FourierTransformMode.PROC_KEY, value);
		} else {
			params.put(FourierTransformMode.PROC_KEY, FourierTransformMode.NO.getParamValue());  
		}
        FunctionMode userMode = null;
        try {
            if (userFnMode != null) userMode = FunctionMode.getByCmd(userFnMode);
			FunctionMode fnMode = FunctionMode.getByDataMode(dimInfo.getDataMode(), dimInfo.isSignAlternation(), userMode);
			// MC2 holds the processing value, which is one less than FnMODE: STATES is 4 in
			// acquisition and 3 here.
			params.put(FunctionMode.PROC_KEY, fnMode.getProcParamValue());
        } catch (UnexpectedDataException e) { throw new UnexpectedDataException(" for dim "+dim,e); }
		return params;
	}


	private void commonProcParams(ParameterMap params, DimInfo dimInfo) {
		params.put("XDIM", 1);
		params.put("SI", dimInfo.getSize());

		// sweep width
		float sweepWidth = dimInfo.getSweepWidth();
		params.put("SW_p", sweepWidth);

		// spectral frequency
		float spectralFrequency = dimInfo.getSpectralFrequency();
		params.put("SF", spectralFrequency);

		// offset
		float sweepWidthPPM = sweepWidth / spectralFrequency;
		float firstPointPPM = dimInfo.getFirstScalePoint() / spectralFrequency;
		float offset = firstPointPPM + sweepWidthPPM;
		params.put("OFFSET", offset);
		// The report is only assembled when INFO logging is enabled.
		if (Logger.getLogger(BrukerMetaDataWriter.class).isInfoEnabled()) {
			StringBuilder report = new StringBuilder("Dimension ");
			report.append(dimInfo.getDimension());
			String name = dimInfo.getName();
			if (name != null && name.length() != 0) { report.append(" "); report.append(name); report.append(CodeUtil.NEWLINE); }
			report.append("sweep width ");
			report.append(sweepWidth);        report.append(CodeUtil.NEWLINE);
			report.append("spectral frequency ");
			report.append(spectralFrequency); report.append(CodeUtil.NEWLINE);
			report.append("first scale point Hz ");
			report.append(dimInfo.getFirstScalePoint()); report.append(CodeUtil.NEWLINE);
			report.append("first scale point PPM ");
			report.append(firstPointPPM); report.append(CodeUtil.NEWLINE);
			report.append("sweep width PPM ");
			report.append(sweepWidth / spectralFrequency);   report.append(CodeUtil.NEWLINE);
			report.append("offset ");
			report.append(offset);            report.append(CodeUtil.NEWLINE);
			Logger.getLogger(BrukerMetaDataWriter.class).info(report.toString());
		}
		// Phasing information
		params.put("PH_mod", PhaseCorrectionMode.PK.ordinal());
		params.put("PHC0", dimInfo.getZeroOrderPhase());
		params.put("PHC1", dimInfo.getFirstOrderPhase());
	}

	public static void writeParamFile(Map<String,String> paramMap, File file) throws IOException {
		String PARAM_FORMAT = "##$%s= %s";

		// FileWriter replaces any existing file and uses the platform default charset.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			// write header
			writer.write("##TITLE= Parameter file, TOPSPIN\t\tVersion 1.3"); writer.newLine();
			writer.write("##JCAMPDX= 5.0"); writer.newLine();
			writer.write("##DATATYPE= Parameter Values"); writer.newLine();
			writer.write("##ORIGIN= Connjur Spectrum Translator"); writer.newLine();
			writer.write("##OWNER= guest"); writer.newLine();

			// write parameter map
			Set<String> set = new TreeSet<String>(paramMap.keySet());
			for (String key : set) {
				// A key mapped to null is written as the text null, as String.format does for a
				// null argument.
				writer.write(String.format(PARAM_FORMAT, key, paramMap.get(key)));
				writer.newLine();
			}
			writer.write("##END="); writer.newLine();
		} finally {
			// Closing in finally releases the file even when a write throws; the exception still
			// propagates.
			writer.close();
		}
	}
	public static void writeParamFile(ParameterFileMap paramMap) throws IOException {
		writeParamFile(paramMap, paramMap.getParamFile());
	}


    public static void writeTitle(DataSet dataSet, File pDataDir) throws IOException {
		// A null comment appears as the text null after the prefix.
		String titleString = "Connjur ST: ";
		titleString += dataSet.getComment();
		String TITLE_FL = "title";
		File title = MetaDataFile.createPath(pDataDir, TITLE_FL);
		BufferedWriter writer = new BufferedWriter(new FileWriter(title));
		try {
			writer.write(titleString); writer.newLine();
		} finally {
			writer.close();
		}
	}

	public static Map<String,String> availableOptions() {
		// Filled on the first call; later calls return the same map of option name to help text.
		if (availableOptions == null) {
			availableOptions = new HashMap<String,String>();
			availableOptions.put(FNMODE_D2, FNMODE_D2_EX);
			availableOptions.put(FNMODE_D3, FNMODE_D3_EX);
			availableOptions.put(FNMODE_D4, FNMODE_D4_EX);
		}
		return availableOptions;
	}
}
