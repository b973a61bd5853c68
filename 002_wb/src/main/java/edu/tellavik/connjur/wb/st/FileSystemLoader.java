package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.context.ExecutionContext;

import java.io.File;

/**
 * Base class of a loader: an actor that takes no input and reads its data set from the file
 * system. Choosing a file reads the metadata (set); running reads the data (load).
 */
public abstract class FileSystemLoader extends FlowActor {

	/** the data set read; metadata only until load */
	protected SweepWidthDataElement dataElement;

	/**
	 * Reads the metadata of the file or directory.
	 * @param input file or directory
	 */
	public void setFile(File input) {
		set(input);
	}

	/**
	 * Reads the metadata of the input and makes it the data element.
	 * @param input file or directory
	 */
	protected abstract void set(File input);

	/**
	 * Reads the whole data set into the data element.
	 */
	public abstract void load();

	/**
	 * @return a new control for a read that ignores data beyond what the metadata describes
	 */
	public DataControl getIgnoreExtraDataControl() {
		return new DataControl(DataControl.IGNORE_EXTRA_DATA);
	}

	/**
	 * A loader takes no input.
	 */
	@Override
	public void acceptInput(DataElement inputDataElement) {
	}

	/**
	 * A loader takes no input and makes its own output.
	 */
	@Override
	public void connect(DataElement input, DataElement output) {
	}

	@Override
	public DataElement getResult() {
		return dataElement;
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {
		load();
	}
}
