package edu.tellavik.connjur.spectrumtranslator;

import java.io.BufferedOutputStream;
import java.io.File;

/**
 * descriptor for an output file: where it goes, how its data is blocked, and the bytes written
 * before and after the data. mirrors {@link InputFileDesc}
 */
public class OutputFileDesc {

	private static final byte[] NONE = new byte[0];

	private File filepath;

	private final OutputBlock outputBlock;

	private byte[] header = NONE;

	private byte[] footer = NONE;

	/**
	 * @param output output file
	 * @param blockSize number of data bytes the file holds, written as one block
	 */
	public OutputFileDesc(File output, int blockSize) {
		this(output, new DefaultBlock(blockSize));
	}

	public OutputFileDesc(File output, OutputBlock outputBlock) {
		this.filepath = output;
		this.outputBlock = outputBlock;
	}

	public File getFilepath() {
		return filepath;
	}

	public void setFilepath(File filepath) {
		this.filepath = filepath;
	}

	public OutputBlock getOutputBlock() {
		return outputBlock;
	}

	/** @return bytes written at the start of the file, before the first block; empty by default */
	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	/** @return bytes written at the end of the file; empty by default */
	public byte[] getFooter() {
		return footer;
	}

	public String toString() {
		return "OutputFileDesc : " + filepath.getAbsolutePath();
	}

	/**
	 * One block of data without header or footer; the file ends after it.
	 */
	private static class DefaultBlock implements OutputBlock {
		private final int dataSize;

		DefaultBlock(int dataSize) {
			this.dataSize = dataSize;
		}

		public int getDataSize() {
			return dataSize;
		}

		public void writeHeader(BufferedOutputStream output) {
			// nothing
		}

		public void writeFooter(BufferedOutputStream output) {
			// nothing
		}

		public boolean hasMoreData() {
			return false;
		}
	}
}
