/*
 * Reads a stream of binary numbers into a DataSet; the layout supplies the input files, byte
 * order, number type and the advancer that decides which coordinates each value lands on. readData
 * picks a TypeReader for the number type and wraps it in a ReadUser. The advancer then calls that
 * user once per coordinate, and each call reads the next value and stores it there. logSize and
 * DataUser, which drives the progress dots, are shared with BinaryDataWriter.
 */
package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Read a sequential binary file into a DataSet with the aid of a InputLayoutDesc that describes the mapping
 * 
 */
public class BinaryDataReader {

	private static final Logger lg = Logger.getLogger(BinaryDataReader.class);

	/**
	 * Counts readData calls on this instance and is used only in log messages.
	 */
	private int readDataCalls = 0;

	/**
	 * read data into a layout according to description
	 * @param layout layout
	 * @param dataSet dataset
	 * @param ignoreExtraData ignore extra data at end of stream
	 * @throws IOException
	 * @throws UnexpectedDataException thrown if extra data at end of stream not flagged as ignore
	 */
	public void readData(final InputLayoutDesc layout, final DataSet dataSet, final boolean ignoreExtraData)
			throws IOException, UnexpectedDataException {
		++readDataCalls;

		lg.info(layout);

		final MultipleFileInputStream inputStream = new MultipleFileInputStream(layout);
		final EndianAwareDataInputStream dataInputStream = new EndianAwareDataInputStream(inputStream, layout
				.getEndian());
		try {
			// Stays -1 when neither info logging nor progress logging is on; DataUser's counter,
			// rising from zero, then does not meet it, so no dots are drawn.
			int onePercent = -1;

			if (lg.isInfoEnabled())
				lg.info(" Read Data : " + inputStream.available() + " CALL " + readDataCalls);

			if (lg.isInfoEnabled() || ProgressLog.isProgressLoggingEnabled()) {
				onePercent = logSize(lg, dataSet, layout.getDataType(), "read");
				lg.info("At least " + inputStream.available() + " bytes available to read");
			}

			assert layout.getAdvancer() != null : "Advancer must be set on layout";

			TypeReader typeReader;
			switch (layout.getDataType()) {
				case INT32:
					typeReader = new IntReader(dataInputStream);
					break;
				case SHORT_INT:
					typeReader = new ShortReader(dataInputStream);
					break;
				case IEEE_FLOAT32:
					typeReader = new FloatReader(dataInputStream);
					break;
				default:
					throw new IOException("Data type " + layout.getDataType() + " not supported");
			}

			final CoordinatesUser typeUser = new ReadUser(dataSet, typeReader, onePercent);
			final DataSetCoordinates dsc = new DataSetCoordinates(dataSet);
			if (lg.isInfoEnabled())
				lg.info(layout.getAdvancer());
			// The advancer fixes the traversal and calls typeUser.apply once per coordinate it
			// visits. Values are consumed from the stream in exactly that order, so the advancer
			// must match how the files were written.
			layout.getAdvancer().advance(typeUser, dsc);

			if (ProgressLog.isProgressLoggingEnabled())
				ProgressLog.logProgress("");

			// available() gives only a lower bound on what remains, hence the "at least" wording;
			// a leftover count means the advancer visited fewer values than the files hold.
			if (dataInputStream.available() != 0)
				if (lg.isInfoEnabled()) {
					lg.info("At least " + dataInputStream.available() + " bytes left in stream at end of read");
					lg.info("calls = " + readDataCalls);
				}
			// Extra data is an error unless the caller asked to ignore it.
			if (!ignoreExtraData)
				if (dataInputStream.available() != 0) {
					final String message = "At least " + dataInputStream.available()
							+ " bytes left in stream at end of read. Use ignore extra option to suppress";
					throw new UnexpectedDataException(message);
				}
		} finally {
			// Closing in finally releases the input files even when a read or the extra-data check
			// throws.
			dataInputStream.close();
		}
	}

	/**
	 * Logs the size of the data set, at info level and as progress, and what a progress dot
	 * stands for.
	 * @param done what happens to the values, "read" or "written"
	 * @return values per progress dot
	 */
	static int logSize(final Logger lg, final DataSet dataSet, final NumericStorageType dt, final String done) {
		final NumberFormat nf = NumberFormat.getInstance();
		final DataSet.SizeDescription sd = dataSet.sizeAndDescription();
		final int bytesPerNumber = dt.NBYTES;

		final StringBuffer sizeInfo = new StringBuffer(sd.getDescription());

		sizeInfo.append(CodeUtil.NEWLINE);
		sizeInfo.append("Total of " + nf.format(sd.getSize()) + " numbers of type " + dt + " at " + bytesPerNumber
				+ " each. Total bytes " + nf.format(sd.getSize() * bytesPerNumber));

		lg.info(sizeInfo);

		// Values per dot, floored at 1. For example, 1,000,000 values give 10,000 per dot, while
		// 50 values give 50/100 = 0, which is raised to 1, so each value draws a dot.
		final int onePercent = Math.max(sd.getSize() / 100, 1);
		ProgressLog.logProgress(sizeInfo.toString());
		ProgressLog.logProgress("Each dot represents " + nf.format(onePercent) + " values " + done + " (about 1% of total)");
		return onePercent;
	}

	private static abstract class TypeReader {

		protected EndianAwareDataInputStream stream;

		TypeReader(final EndianAwareDataInputStream inputStream) {
			this.stream = inputStream;
		}

		abstract float read() throws IOException;
	}

	/**
	 * Base for the per-value users of both the reader and the writer; T is the handler that reads
	 * or writes one number.
	 */
	public static abstract class DataUser<T> implements CoordinatesUser {

		protected DataSet dataSet;
		protected T typeHandler;
		protected int progressCounter = 0;
		protected int onePercent;

		public DataUser(final DataSet dataSet, final T typeHandler, final int onePercent) {
			this.dataSet = dataSet;
			this.typeHandler = typeHandler;
			this.onePercent = onePercent;
		}

		/** count one value, with a progress dot every onePercent values */
		protected void countProgress() {
			// The counter resets at each dot, so with onePercent at 10,000 a dot is drawn at
			// values 10,000, 20,000 and so on.
			if (++this.progressCounter == this.onePercent) {
				ProgressLog.progressDot();
				this.progressCounter = 0;
			}
		}
	}

	private static class ShortReader extends TypeReader {

		public ShortReader(final EndianAwareDataInputStream inputStream) {
			super(inputStream);
		}

		@Override
		float read() throws IOException {
			return this.stream.readShort();
		}
	}

	private static class IntReader extends TypeReader {

		public IntReader(final EndianAwareDataInputStream inputStream) {
			super(inputStream);
		}

		@Override
		float read() throws IOException {
			return this.stream.readInt();
		}
	}

	private static class FloatReader extends TypeReader {

		public FloatReader(final EndianAwareDataInputStream inputStream) {
			super(inputStream);
		}

		@Override
		float read() throws IOException {
			return this.stream.readFloat();
		}
	}

	private static class ReadUser extends DataUser<TypeReader> {
		public ReadUser(final DataSet dataSet, final TypeReader reader, final int onePercent) {
			super(dataSet, reader, onePercent);
		}

		public void apply(final DataSetCoordinates coords) throws IOException {
			// The read comes first, because the value consumed belongs to the coordinates just
			// passed in; only then is the data set positioned there and the value stored.
			final float value = typeHandler.read();
			this.dataSet.set(coords);
			this.dataSet.setIndexedValue(value);
			countProgress();
			if (lg.isDebugEnabled())
				lg.debug(coords + " set " + value);
		}
	}

}
