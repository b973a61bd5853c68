package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.InputDesc;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;

/**
 * Layout for raw acquisition data. It is one file of INT32 values, read in the byte order taken
 * from the status file.
 */
public class AcquisitionInputLayoutGenerator implements InputLayoutGenerator<AcquisitionInputLayoutPackage> {

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public InputLayoutDesc generateLayout(final AcquisitionInputLayoutPackage layoutPkg) throws UnexpectedDataException, IOException {
		int numDim = layoutPkg.dataSet.getNumberAxes();
		
		// The block size is the bytes per INT32 value multiplied by getTotalPoints of every axis.
		int blockSize = NumericStorageType.INT32.NBYTES;
		for (int i = 0; i < numDim; i++) {
			DimInfo dimInfo = layoutPkg.dataSet.getDataByDim(i);
			blockSize *=  dimInfo.getTotalPoints();
		}

		File dataFile = MetaDataFile.ACQUISITION_DATA.fileFor(layoutPkg.acqDataDir, numDim);
		InputDesc fd = new InputFileDesc(dataFile, blockSize);

		InputLayoutDesc layout = new InputLayoutDesc(numDim);

		layout.setDataType(NumericStorageType.INT32); // fixed for bruker acqu data
		layout.setEndian(layoutPkg.byteOrder); // this we get from acqus (BYTORDA)
		

		// now build advancer
		CoordinateAdvancer adv = AdvancerLibrary.createChain();
		// Each axis, from 0 upward, wraps the chain so far in an interleaved node if it is
		// complex, and a real node otherwise.
		for (int i = 0; i < numDim; i++) {
			DimInfo dimInfo = layoutPkg.dataSet.getDataByDim(i);
			
			if (dimInfo.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
				adv = AdvancerLibrary.interleaved(i, dimInfo.getSize(), adv);
			} else {
				adv = AdvancerLibrary.real(i, dimInfo.getSize(), adv);
			}
		}

		layout.setFileDescriptor(fd);
		layout.setAdvancer(adv);
		return layout;

	}

}
