/*
 * Turns an output specification and a data set into a layout for processed files beneath the
 * directory the specification names. It computes one size shared by all files, names them in the
 * order given by setDimSequence, and records the pdata and acquisition directories, storage type
 * and byte order. The sequence must be set before generateLayout to take effect, and
 * generateLayout creates the pdata directory on disk.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out a data set in processed form: under the pdata directory one file per combination of
 * quadratures (1r, 1i, 2rr, 2ri, ...), each written with submatrices of one point (XDIM 1, as
 * BrukerMetaDataWriter records).
 */
public class ProcessedOutputLayoutGenerator extends AbstractProcessedLayoutGenerator implements OutputLayoutGenerator {

	private final OutputSpecification spec;
	/**
	 * Stays null until setDimSequence is called; null is then handed on to the file naming and the
	 * advancer.
	 */
	private int[] dimSequence;

	public ProcessedOutputLayoutGenerator(OutputSpecification spec) {
		this.spec = spec;
	}

	@Override
	public BrukerOutputLayoutDesc generateLayout(DataSet dataSet) throws IOException, UnexpectedDataException {
		int nDim = dataSet.getNumberAxes();
		NumericStorageType dataType = spec.getNumericStorageType();
		File baseDirPath = new File(spec.getName());
		File pDataDir = MetaDataFile.pdataDir(baseDirPath);

		// Same rule as for input: 4 bytes per value over 1024 by 512 points gives 2,097,152 bytes.
		int fileSize = dataType.NBYTES;
		for (int i = 0; i < nDim; i++) {
			fileSize *= dataSet.getDataByDim(i).getSize();
		}
		List<OutputFileDesc> files = new ArrayList<OutputFileDesc>();
		for (String name : createProcFileNames(dataSet, dimSequence)) {
			files.add(new OutputFileDesc(MetaDataFile.createPath(pDataDir, name), fileSize));
		}
		int[] submatrixLengths = new int[nDim];
		// Length 1 in every dimension makes each point its own submatrix.
		Arrays.fill(submatrixLengths, 1);

		BrukerOutputLayoutDesc layout = new BrukerOutputLayoutDesc(nDim);
		layout.setPDataDir(pDataDir);
		layout.setAcqDataDir(MetaDataFile.acquisitionDir(baseDirPath));
		layout.setFileDescriptors(files);
		layout.setDataType(dataType);
		// The specification's byte order may be null when none was asked for.
		layout.setEndian(spec.getByteOrder());
		layout.setAdvancer(procSubmatrixAdv(dataSet, submatrixLengths, dimSequence));
		// mkdirs also creates the acquisition directory above pdata.
		pDataDir.mkdirs();
		return layout;
	}

	@Override
	public void setDimSequence(int[] sequence) {
		this.dimSequence = sequence;
	}
}
