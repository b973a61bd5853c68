package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.InputDesc;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;

/**
 * Layout for raw acquisition data. It is one file of values of the storage type (DTYPA) and byte
 * order (BYTORDA) taken from the status file; a ser file pads each FID to whole 1024-byte blocks.
 */
public class AcquisitionInputLayoutGenerator implements InputLayoutGenerator<AcquisitionInputLayoutPackage> {

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public InputLayoutDesc generateLayout(final AcquisitionInputLayoutPackage layoutPkg) throws UnexpectedDataException, IOException {
		int numDim = layoutPkg.dataSet.getNumberAxes();
		
		// The block size is the bytes per value multiplied by getTotalPoints of every axis.
		int blockSize = layoutPkg.dataType.NBYTES;
		for (int i = 0; i < numDim; i++) {
			DimInfo dimInfo = layoutPkg.dataSet.getDataByDim(i);
			blockSize *=  dimInfo.getTotalPoints();
		}

		File dataFile = MetaDataFile.ACQUISITION_DATA.fileFor(layoutPkg.acqDataDir, numDim);
		InputDesc fd;
		if (numDim == 1) {
			fd = new InputFileDesc(dataFile, blockSize);
		} else {
			// each FID (the numbers of axis 0) is one padded block
			int fidSize = layoutPkg.dataType.NBYTES * layoutPkg.dataSet.getDataByDim(0).getTotalPoints();
			fd = new InputFileDesc(dataFile, new BrukerSerBlock(fidSize));
		}

		InputLayoutDesc layout = new InputLayoutDesc(numDim);

		layout.setDataType(layoutPkg.dataType); // this we get from acqus (DTYPA)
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
