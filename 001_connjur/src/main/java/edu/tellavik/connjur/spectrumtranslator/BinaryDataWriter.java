/*
 * Writes a DataSet out as a stream of binary numbers, mirroring BinaryDataReader. The layout
 * supplies the output files, byte order, number type and the advancer that fixes the order of
 * values. A TypeWriter for the number type is wrapped in a WriteUser, which the advancer calls
 * once per coordinate; each call fetches the value at those coordinates and writes it next.
 */
package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Write a sequential binary file from a DataSet with the aid of a OutputLayoutDesc that describes the mapping
 * 
 */
public class BinaryDataWriter {

	private static Logger lg = Logger.getLogger(BinaryDataWriter.class);

	/**
	 * Write data from a layout according to description
	 * @param dataSet source dataset
	 * @param layout layout
	 * @throws IOException
	 * @throws UnexpectedDataException
	 */
	public void writeData(final DataSet dataSet, final OutputLayoutDesc layout) throws IOException,
			UnexpectedDataException {

		layout.checkOverwrite();
		final MultipleFileOutputStream outputStream = new MultipleFileOutputStream(layout);
		final EndianAwareDataOutputStream outStream = new EndianAwareDataOutputStream(outputStream, layout
				.getEndian());
		try {
			int onePercent = -1;

			// Unlike reading, the dot size is computed only when progress logging is on; otherwise
			// onePercent stays -1 and no dots are drawn.
			if (ProgressLog.isProgressLoggingEnabled()) {
				onePercent = BinaryDataReader.logSize(lg, dataSet, layout.getDataType(), "written");
			}

			assert layout.getAdvancer() != null : "Advancer must be set on layout";

			TypeWriter typeWriter;

			// Only int and float output are supported
			switch (layout.getDataType()) {
				case INT32:
					typeWriter = new IntWriter(outStream);
					break;
				case IEEE_FLOAT32:
					typeWriter = new FloatWriter(outStream);
					break;
				default:
					throw new IOException("Data type " + layout.getDataType() + " not supported");
			}

			final CoordinatesUser user = new WriteUser(dataSet, typeWriter, onePercent);
			final DataSetCoordinates dsc = new DataSetCoordinates(dataSet);
			// The advancer's visiting order decides the order of values in the file, so reading
			// them back in place needs an advancer of the same shape.
			layout.getAdvancer().advance(user, dsc);
		} finally {
			outStream.close();
		}
		// This sits outside the finally, so the closing progress line is written only when the
		// whole advance succeeded.
		if (ProgressLog.isProgressLoggingEnabled())
			ProgressLog.logProgress("");
	}

	private static abstract class TypeWriter {

		protected EndianAwareDataOutputStream outputStream;

		public TypeWriter(final EndianAwareDataOutputStream outputStream) {
			this.outputStream = outputStream;
		}

		public abstract void writeValue(float f) throws IOException;
	}

	private static class IntWriter extends TypeWriter {

		public IntWriter(final EndianAwareDataOutputStream outputStream) {
			super(outputStream);
		}

		public void writeValue(final float f) throws IOException {
			// The cast truncates toward zero, so 3.7 is written as 3 and -3.7 as -3; NaN becomes
			// 0, and values beyond the int range clamp to its limits.
			outputStream.writeInt((int) f);

		}

	}

	private static class FloatWriter extends TypeWriter {

		public FloatWriter(final EndianAwareDataOutputStream outputStream) {
			super(outputStream);
		}

		public void writeValue(final float f) throws IOException {
			outputStream.writeFloat(f);

		}

	}

	private static class WriteUser extends BinaryDataReader.DataUser<TypeWriter> {
		public WriteUser(final DataSet dataSet, final TypeWriter writer, final int onePercent) {
			super(dataSet, writer, onePercent);
		}

		public void apply(final DataSetCoordinates coords) throws IOException {
			// getIndexedValue takes no coordinates, so the set call must come first to fetch the
			// value for these coordinates.
			this.dataSet.set(coords);
			final float value = this.dataSet.getIndexedValue();
			typeHandler.writeValue(value);
			countProgress();
			if (lg.isDebugEnabled())
				lg.debug(coords + " got " + value);
		}
	}

}
