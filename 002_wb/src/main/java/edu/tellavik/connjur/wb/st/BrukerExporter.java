/*
 * Writes the input data set to a directory through BrukerDataSetWriter, using the inherited byte
 * order and overwrite flag and storing samples as 32-bit IEEE floats. subExecute builds an
 * OutputSpecification, hands it to the writer and writes the element it received. When info
 * logging is on, it also logs how long setup and writing took. Any failure is rewrapped with the
 * target directory in the message.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.bruker.BrukerDataSetWriter;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.annotation.ConfigEditor;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.EditorType;
import edu.tellavik.connjur.wb.annotation.Required;
import edu.tellavik.connjur.wb.context.ExecutionContext;

public class BrukerExporter extends Exporter {
	/**
	 * Target directory; setDirectory also puts the actor back in WAITING_START.
	 */
	@Required
	@ConfigEditor(EditorType.DIRECTORY_SAVE)
	@ConfigString
	private String directory;

	@Override
	public String getDescription() {
		return "Export Bruker file set (ST)";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCurrentDescription() {
		// Uses the parent description until a directory is set.
		if (directory != null) {
			return "Export Bruker " + directory;
		}
		return super.getCurrentDescription();
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {
		try {

			long start = 0;
			long converted = 0;
			// Timestamps are taken only when info logging is on; otherwise start and converted
			// stay 0 and nothing is logged.
			if (lg.isInfoEnabled()) {
				start = System.currentTimeMillis();
			}
			// The byte order comes from the inherited endian setting, and the storage type is
			// fixed to IEEE_FLOAT32.
			OutputSpecification outSpec = new OutputSpecification(directory, true, endian.getByteOrder(), NumericStorageType.IEEE_FLOAT32);
			BrukerDataSetWriter writer = new BrukerDataSetWriter(outSpec);
			SwDataSet fcds = dataElement;
			if (lg.isInfoEnabled()) {
				// The "converted" interval covers only building the spec and writer, because the
				// element is written as received.
				converted = System.currentTimeMillis();
			}
			writer.setOverwrite(overwriteExisting);
			writer.write(fcds);
			if (lg.isInfoEnabled()) {
				long written = System.currentTimeMillis();
				lg.info("converted in " + (converted - start) + " msec");
				lg.info("written in " + (written - converted) + " msec");
			}
		} catch (Exception e) {
			// Failures from the writer, including from write itself, end up here with the
			// directory in the message.
			throw new WorkflowBuilderProcessingException("Error generating pipe file " + directory, e);
		}
	}

	@Override
	public String helpUrlSuffix() {
		return "st/BrukerExporter";
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
		this.setProcessState(ProcessState.WAITING_START);
	}
}
