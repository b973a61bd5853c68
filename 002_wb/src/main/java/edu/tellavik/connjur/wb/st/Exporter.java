/*
 * Base for export actors. It keeps the incoming SweepWidthDataElement, an overwrite flag and a
 * byte order that subclasses read in subExecute. The default byte order is read from user
 * preferences by the first constructor and cached in a static field for all later exporters.
 * Changing endian on any instance also changes that shared default and writes it back to
 * preferences, so exporters created later start with it.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.UserPreference;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.context.ProcessingContext;

import java.nio.ByteOrder;
import java.util.prefs.Preferences;

public abstract class Exporter extends FlowActor implements NoDataElementOutput {

	/**
	 * Preference key under which the chosen byte order's name is stored.
	 */
	public static final String DEFAULT_ENDIAN = "defaultEndian";

	public enum Endian {
		BIG(ByteOrder.BIG_ENDIAN),
		LITTLE(ByteOrder.LITTLE_ENDIAN);

		private ByteOrder byteOrder;

		private Endian(ByteOrder byteOrder) {
			this.byteOrder = byteOrder;
		}

		public ByteOrder getByteOrder() {
			return byteOrder;
		}
	}

	@ConfigEnum
	protected Endian endian;

	@ConfigBoolean
	protected boolean overwriteExisting = false;

	protected SweepWidthDataElement dataElement;
	/**
	 * Shared by all exporters; null until the first constructor loads it from preferences.
	 */
	private static Endian defaultEndian;

	public Exporter() {
		if (defaultEndian == null) {
			Preferences exporterPrefs = UserPreference
					.userPrefFor(Exporter.class);
			// Falls back to BIG when nothing is stored; a stored name that is not an Endian
			// constant makes valueOf throw IllegalArgumentException.
			String dboString = exporterPrefs.get(DEFAULT_ENDIAN, Endian.BIG.name());
			defaultEndian = Endian.valueOf(dboString);
		}
		this.endian = defaultEndian;
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	@Override
	public CanProcess canProcess(ProcessingContext context) {
		return CanProcess.SUPPORTED;
	}

	/**
	 * @return null
	 */
	@Override
	public DataElement getResult() {
		return null;
	}

	/**
	 * Type is a {@link DataElement}.
	 */
	@Override
	public void acceptInput(DataElement dataElement) {
		// For a DataElement parameter this assert fails only on null; the cast below is what
		// enforces SweepWidthDataElement.
		assert dataElement instanceof DataElement;
		this.dataElement = (SweepWidthDataElement) dataElement;
	}

	@Override
	public void connect(DataElement input, DataElement output) {
		this.dataElement = (SweepWidthDataElement) input;
		// Exporters produce no output, so connect expects a null output element.
		assert output == null;
	}

	public boolean isOverwriteExisting() {
		return overwriteExisting;
	}

	public void setOverwriteExisting(boolean overwriteExisting) {
		this.overwriteExisting = overwriteExisting;
	}

	/**
	 * @return endian-ness
	 */
	public Endian getEndian() {
		return this.endian;
	}

	/**
	 * @param endian this job's endian
	 */
	public void setEndian(Endian endian) {
		// An unchanged value returns early, so preferences and the shared default are left alone.
		if (this.endian == endian) {
			return;
		}
		this.endian = endian;
		// Updates the default for exporters constructed later in this JVM and saves its name under
		// DEFAULT_ENDIAN.
		defaultEndian = endian;
		Preferences exporterPrefs = UserPreference.userPrefFor(Exporter.class);
		exporterPrefs.put(DEFAULT_ENDIAN, defaultEndian.name());
	}

}
