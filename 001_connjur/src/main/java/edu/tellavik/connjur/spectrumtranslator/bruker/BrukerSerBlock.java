package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.InputBlock;
import edu.tellavik.connjur.spectrumtranslator.OutputBlock;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Part of a BrukerDataSet. This is the standard part that's written to files
 * called "ser" in Bruker data sets.
 * <p/>
 * This is a special block as it can be either in- or output.
 */
public class BrukerSerBlock implements InputBlock, OutputBlock {
	public static int BRUKER_FID_BLOCK_SIZE = 1024;
	private final int footerSize;
	private final int dataSize;
	/**
	 * Scratch space for reading the padding garbage.
	 */
	private byte dump[];
	private static Logger lg = Logger.getLogger(BrukerSerBlock.class);

	public BrukerSerBlock(final int dataSize) {
		this.dataSize = dataSize;
		// Data is padded up to whole 1024-byte blocks; for example dataSize 1500 needs 2 blocks
		// (2048 bytes) and footerSize 548, while a multiple of 1024 gives no padding.
		double fidBlocks = (double) dataSize / (double) BRUKER_FID_BLOCK_SIZE;
		int blocksRequired = (int) Math.ceil(fidBlocks);
		int totalSize = blocksRequired * BRUKER_FID_BLOCK_SIZE;
		footerSize = totalSize - dataSize;
		dump = new byte[footerSize];
		if (lg.isInfoEnabled()) {
			lg.info("dataSize " + dataSize + ", padding" + footerSize);
		}
	}

	@Override
	public int getDataSize() {
		return dataSize;
	}

	@Override
	public void readFooter(final InputStream input) throws IOException {
		// Skip the padding
		int dumped = 0;
		while (dumped < footerSize) {
			// read may return fewer bytes than asked, hence the loop; -1 before the padding is
			// consumed means the file ended early.
			int read = input.read(dump, 0, footerSize - dumped);
			if (read < 0) {
				throw new EOFException();
			}
			dumped += read;
		}
	}

	@Override
	public void readHeader(final InputStream input) {
		// no header block
		// intentionally empty
	}

	@Override
	public void writeHeader(final BufferedOutputStream stream) throws IOException {
		// intentionally empty
	}

	@Override
	public void writeFooter(final BufferedOutputStream stream) throws IOException {
		// Zero bytes equal in number to the padding readFooter skips, keeping each block on a
		// 1024-byte boundary.
		for (int i = 0; i < footerSize; i++)
			stream.write(0);
	}

	@Override
	public boolean hasMoreData() {
		// Always true, so the end of input is never signalled by this block.
		return true;
	}
}
