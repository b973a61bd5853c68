/*
 * Base for readers that turn Bruker parameter files in an acquisition directory into a DataSet and
 * an input layout. read calls the subclass's readMetaData and builds the DataSet from
 * dimDataArray. It then asks layoutGen for a layout built from the subclass's package.
 * readDirectAcquParams sets numDim, allocates dimDataArray and stores the byte order and data type
 * in the shared layoutPkg. readIndirectAcquParams writes into that array, so the direct read must
 * come first. parseParameters turns "##$NAME= value" lines into a map.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractMetaDataReader<LG extends InputLayoutGenerator<LPKG>, LPKG extends AbstractInputLayoutPackage> implements MetaDataReader {
    protected final File acqDataDir;
    protected DimData[] dimDataArray;

    protected int numDim;
    protected final LG layoutGen;
    protected final LPKG layoutPkg;

    /**
     * Holds GRPDLY from the direct status file, or -1 when that key is absent.
     */
    protected float groupDelayValue;

    protected static final Logger lg = Logger.getLogger(AbstractMetaDataReader.class);



    /**
     * Provides interface to Bruker meta Data files.
     * <p>
     * To read, we first call readMetaData, which gets data from several meta data files. We then
     * create the data set object, and then the layout object which provides layout information to
     * instruct how to traverse the data file.
     */
    public AbstractMetaDataReader(final LG layoutGen, final File acqDataDir, final LPKG layoutPkg) {

        this.layoutGen = layoutGen;
        this.acqDataDir = acqDataDir;
        this.layoutPkg = layoutPkg;



    }

    /**
     * Reads the direct dimension parameters from the first acquisition status file.
     */
    protected ParameterMap readDirectAcquParams()
    throws IOException, UnexpectedDataException {

        File acqusFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDataDir, 1);
        ParameterFileMap params = parseParameters(acqusFile);

        try {

            String parModeValue = params.getString(ParMode.ACQU_KEY);
            // The dimension count comes from the parameter-mode value, and the per-dimension array
            // is sized to match.
            numDim = ParMode.dimensionsFromParamValue(parModeValue);

            dimDataArray = new DimData[numDim];

            DimData dimData = new DimData();
            dimData.setDimension(0);

            String byteOrderV = params.getString(BrukerByteOrder.ACQU_KEY);
            layoutPkg.byteOrder = BrukerByteOrder.getByParamValue(byteOrderV);
            layoutPkg.dataType = BrukerDataType.getByParamValue(params.get(BrukerDataType.ACQU_KEY));
            dimData.setSignAlternation(false);
            String aqMod = params.getString(AcquisitionMode.ACQU_KEY);
            AcquisitionMode aqMode = AcquisitionMode.getByParamValue(aqMod);

            dimData.setDataMode(aqMode.getDataMode());

            // TD counts stored numbers, so it is divided by the numbers per data point with
            // integer division. If the mode stores 2 numbers per point, TD=2048 gives 1024.
            dimData.setSize(params.getInt("TD")/ aqMode.getDataMode().NUMBERS_PER_DATA_POINT);

            readCommon(params, dimData);

            dimDataArray[0] = dimData;
            if (params.containsKey("GRPDLY")) {
                groupDelayValue = params.getFloat("GRPDLY");
            } else {
            	groupDelayValue = -1;
            }


            return params;
        } catch (UnexpectedDataException e) {
            throw new UnexpectedDataException("In file " + params.getParamFile(), e);
        }

    }

    /**
     * Reads the parameters of an indirect dimension (1 based dim) from its acquisition status file.
     */
    protected final void readIndirectAcquParams(final int dim)
    throws IOException, UnexpectedDataException {
        // dim is 1-based, so dim 2 describes array slot 1. The range check runs only when
        // assertions are enabled.
        assert (dim >= 2 && dim <= 4): "readIndirectAcquParams() expects to have a dim value greater than 1";

        DimData dimData = new DimData();
        File paramFile = MetaDataFile.ACQUISTION_STATUS.fileFor(acqDataDir, dim);
        ParameterFileMap params = parseParameters(paramFile);

        try {
            dimData.setDimension(dim - 1);

            String fnModeV = params.getString(FunctionMode.ACQU_KEY);
            FunctionMode fnMode = FunctionMode.getByAcquParamValue(fnModeV);

            dimData.setDataMode(fnMode.getDataMode());
            // Indirect dimensions take their sign alternation from the function mode, while the
            // direct dimension always sets it to false.
            dimData.setSignAlternation(fnMode.isSignAlternation());

            dimData.setSize(params.getInt("TD") / dimData.getDataMode().NUMBERS_PER_DATA_POINT);


            readCommon(params, dimData);

            dimDataArray[dim - 1] = dimData;

        } catch (UnexpectedDataException e) {
            throw new UnexpectedDataException(" in file " + params.getParamFile(), e);
        }
    }

	/**
	 * The sweep width in Hz is SW in ppm times the spectral frequency, and the carrier in ppm is
	 * the offset divided by that frequency. With SW=10, SF=600 and offset=2820, that gives 6000 Hz
	 * and 4.7 ppm. Angle brackets are stripped from the nucleus name, so "<1H>" becomes "1H", and
	 * the domain is always TIME.
	 */
	private void readCommon(final ParameterFileMap params, final DimData dimData) throws UnexpectedDataException {
		float swPPM = params.getFloat("SW");
		float sf = params.getFloat(AcquisitionNames.spectralFrequency(1));
		dimData.setSpectralFrequency(sf);

		float sw = swPPM * sf;
		dimData.setSweepWidth(sw);
		float frequencyOffset = params.getFloat(AcquisitionNames.irradiationOffset(1));
		float ppm = frequencyOffset / sf;
		dimData.setCarrierPPM(ppm);
		dimData.setDomain(AnalysisDomain.TIME);
		String nameString = params.getString(AcquisitionNames.NUCLEUS);
		nameString = nameString.replace("<", "").replace(">","");
		dimData.setName(nameString);
	}


    protected InputLayoutDesc createLayout(final DataSet dataSet) throws IOException, UnexpectedDataException {
        return layoutGen.generateLayout(getLayoutPackage(dataSet));
    }

    abstract protected LPKG getLayoutPackage(final DataSet dataSet);

    /**
     * Collect 'acquisition'.
     * @throws IOException
     * @throws UnexpectedDataException
     */
    abstract protected void readMetaData() throws IOException, UnexpectedDataException;

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public DataPkg read(final boolean metaDataOnly) throws IOException, UnexpectedDataException {
        // readMetaData must fill dimDataArray before the data set is built from it.
        readMetaData();

        DataPkg dataPkg = new DataPkg();

        // metaDataOnly is passed straight to the factory.
        DataSet dataSet = DataSetFactory.create(dimDataArray, metaDataOnly);
        dataPkg.dataSet = dataSet;

        dataPkg.layout = createLayout(dataSet);
        return dataPkg;
    }


    /**
     * Only whole lines of the form "##$KEY= value" with a single non-blank value match; an empty
     * value gives "". A line such as "##$TITLE= a b" fails the match and is skipped. A missing
     * file throws FileNotFoundException.
     */
    public static ParameterFileMap parseParameters(final File paramFile) throws FileNotFoundException {
        final String JDMC_PARAM_LINE_RE = "^##\\$(\\w+)=\\s*(\\S*)\\s*$";
        Pattern JDMC_PARAM_LINE_PATTERN = Pattern.compile(JDMC_PARAM_LINE_RE);
        Scanner fileScanner = new Scanner(paramFile);
        ParameterFileMap parameters = new ParameterFileMap(paramFile);

        while (fileScanner.hasNextLine()) {
            String line = fileScanner.nextLine();
            Matcher matcher = JDMC_PARAM_LINE_PATTERN.matcher(line);
            if (!matcher.matches()) {
                continue;
            }
            String paramName = matcher.group(1);
            String paramValue = matcher.group(2);
            parameters.put(paramName, paramValue);

        }
        fileScanner.close();
        return parameters;
    }

	/**
	 * The value is boxed to Float. It is 0 until readDirectAcquParams runs and -1 when GRPDLY is
	 * absent.
	 */
	public Float getGroupDelayValue() {
        return groupDelayValue;
    }





}
