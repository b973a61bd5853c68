/*
 * Builds the input layout of processed data from a layout package whose dataSet, dataType,
 * byteOrder, submatrixLengths and procDataDir must already be filled, as the metadata reader does.
 * Every named data file gets the same expected size, and a submatrix advancer walks the points.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.InputDesc;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout for processed data: one file per combination of quadratures (1r, 1i, 2rr, 2ri, ...),
 * each holding all points in submatrix order.
 */
public class ProcessedInputLayoutGenerator extends AbstractProcessedLayoutGenerator implements InputLayoutGenerator<ProcessedInputLayoutPackage> {

	@Override
	public InputLayoutDesc generateLayout(final ProcessedInputLayoutPackage layoutPkg) throws UnexpectedDataException, IOException {
		DataSet dataSet = layoutPkg.dataSet;
		int numDim = dataSet.getNumberAxes();

		// Each file holds one value per point of the whole data set, so its size is bytes per
		// value times the product of all sizes; 4-byte values over 1024 by 512 points give
		// 2,097,152 bytes.
		int fileSize = layoutPkg.dataType.NBYTES;
		for (int i = 0; i < numDim; i++) {
			fileSize *= dataSet.getDataByDim(i).getSize();
		}
		List<InputDesc> files = new ArrayList<InputDesc>();
		for (String name : createProcFileNames(dataSet, null)) {
			files.add(new InputFileDesc(new File(layoutPkg.procDataDir, name), fileSize));
		}

		InputLayoutDesc layout = new InputLayoutDesc(numDim);
		layout.setDataType(layoutPkg.dataType);
		layout.setEndian(layoutPkg.byteOrder);
		layout.setFileDescriptors(files);
		layout.setAdvancer(procSubmatrixAdv(dataSet, layoutPkg.submatrixLengths, null));
		return layout;
	}
}
