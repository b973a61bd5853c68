/*
 * Writes the workflow's current data set out as a Varian/Agilent file set in a user-chosen
 * directory. setDirectory checks and stores the target path. subExecute builds an
 * OutputSpecification from that directory, the inherited endian setting and 32-bit IEEE float
 * storage. It hands the specification to a VarianWriter, applies the inherited overwrite flag and
 * writes the inherited dataElement.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.varian.VarianWriter;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.annotation.ConfigEditor;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.EditorType;
import edu.tellavik.connjur.wb.annotation.Required;
import edu.tellavik.connjur.wb.context.ExecutionContext;

import java.io.File;

public class VarianExporter extends Exporter {

	@Required
	@ConfigEditor(EditorType.DIRECTORY_SAVE)
	@ConfigString
	private String directory;

	@Override
	public String getDescription() {
		return "Export Agilent / Varian file set (ST)";
	}

	@Override
	public String getCurrentDescription() {
		// Until a directory has been configured, the generic description from the superclass is
		// shown.
		if (directory != null) {
			return "Export Agilent / Varian " + directory;
		}
		return super.getCurrentDescription();
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {
		try {
			// Timestamps are taken only when info logging is on: "converted" covers building the
			// specification and writer, and "written" covers the write itself.
			long start = 0, converted = 0;
			if (lg.isInfoEnabled()) {
				start = System.currentTimeMillis();
			}
			OutputSpecification outSpec = new OutputSpecification(directory, true, endian.getByteOrder(), NumericStorageType.IEEE_FLOAT32);
			final VarianWriter writer = new VarianWriter(outSpec);
			final SwDataSet  fcds = dataElement;
			if (lg.isInfoEnabled()) {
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
			// Any failure, including one from the writer, is rethrown with the directory and the
			// original cause attached.
			throw new WorkflowBuilderProcessingException("Error generating pipe file " + directory, e);
		}
	}

	@Override
	public String helpUrlSuffix() {
		return "st/VarianExporter";
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directoryIn) {
		// The argument must be non-null because it is trimmed first; a path that exists as a plain
		// file is rejected, while a path that does not exist yet is accepted.
		String directory = directoryIn.trim();
		final File f = new File(directory);
		final boolean isDir = f.isDirectory();
		final boolean exists = f.exists();
		if (exists && ! isDir) {
			throw new WorkflowBuilderProcessingException("Existing file " + directory + " is not a directory");
		}
		this.directory = directory;
		// Setting a new target puts the exporter back into the waiting-to-start state.
		setProcessState(Actor.ProcessState.WAITING_START);
	}



}
