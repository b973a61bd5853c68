package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Writer made of an output layout generator, which lays out the data files, a metadata writer,
 * which writes the parameters, and a binary data writer, which writes the values.
 */
public abstract class VendorFormatWriterTemplate<W extends MetaDataWriter, G extends OutputLayoutGenerator>
		implements VendorFormatWriter {

	protected W metaDataWriter;

	protected G outputLayoutGenerator;

	private boolean overwrite;

	public VendorFormatWriterTemplate(W metaDataWriter, G outputLayoutGenerator) {
		this.metaDataWriter = metaDataWriter;
		this.outputLayoutGenerator = outputLayoutGenerator;
	}

	/** no options by default */
	public void setOptions(Map<String, String[]> options) {
	}

	/** no flags by default */
	public void setFlags(Set<String> flags) {
	}

	/** passes the sequence to the output layout generator */
	public void setDimSequence(int[] sequence) {
		outputLayoutGenerator.setDimSequence(sequence);
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Lays out the output, refuses to replace existing files unless overwrite is set, then writes
	 * the metadata and the values.
	 */
	public void write(DataSet dataSet) throws IOException, UnexpectedDataException {
		OutputLayoutDesc layout = outputLayoutGenerator.generateLayout(dataSet);
		layout.setOverwrite(overwrite);
		layout.checkOverwrite();
		metaDataWriter.writeMetaData(dataSet, layout);
		// All files were checked above; the parameter file just written must not fail the binary
		// data writer's own check.
		layout.setOverwrite(true);
		new BinaryDataWriter().writeData(dataSet, layout);
	}
}
