package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.InputBlock;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputBlock;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 32-byte file header of a Varian fid file (big-endian): number of blocks, traces per block,
 * values per trace, bytes per value, bytes per trace, bytes per block, version, status and block
 * headers per block. Each block starts with 28-byte block headers, followed by its traces.
 */
class FidFileHeader {
    static final int FILE_HEADER_SIZE = 32;
    static final int BLOCK_HEADER_SIZE = 28;

    /** status bit: data present */
    static final short S_DATA = 0x1;
    /** status bit: 32-bit values */
    static final short S_32 = 0x4;
    /** status bit: floating point values */
    static final short S_FLOAT = 0x8;
    /** status bit: complex values */
    static final short S_COMPLEX = 0x10;

    final int nblocks;
    final int ntraces;
    final int np;
    final int ebytes;
    final short status;
    final int nbheaders;

    /**
     * Header of a file holding one trace of np complex values per block.
     */
    FidFileHeader(int nblocks, int np, NumericStorageType type) {
        this.nblocks = nblocks;
        this.ntraces = 1;
        this.np = np;
        this.ebytes = type.NBYTES;
        short s = (short) (S_DATA | S_COMPLEX);
        if (type == NumericStorageType.IEEE_FLOAT32) {
            s |= S_32 | S_FLOAT;
        } else if (type == NumericStorageType.INT32) {
            s |= S_32;
        }
        this.status = s;
        this.nbheaders = 1;
    }

    private FidFileHeader(DataInputStream in) throws IOException {
        nblocks = in.readInt();
        ntraces = in.readInt();
        np = in.readInt();
        ebytes = in.readInt();
        in.readInt(); // bytes per trace
        in.readInt(); // bytes per block
        in.readShort(); // version
        status = in.readShort();
        nbheaders = in.readInt();
    }

    /**
     * Reads the header at the start of a fid file.
     */
    static FidFileHeader read(File fid) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(fid));
        try {
            return new FidFileHeader(in);
        } finally {
            in.close();
        }
    }

    /**
     * @return storage type of the values
     */
    NumericStorageType getDataType() throws UnexpectedDataException {
        if (ebytes == 2) {
            return NumericStorageType.SHORT_INT;
        }
        if (ebytes != 4) {
            throw new UnexpectedDataException("unsupported fid element size " + ebytes);
        }
        if ((status & S_FLOAT) != 0) {
            return NumericStorageType.IEEE_FLOAT32;
        }
        return NumericStorageType.INT32;
    }

    /**
     * @return bytes of values in one block
     */
    int getBlockDataSize() {
        return ntraces * np * ebytes;
    }

    byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(FILE_HEADER_SIZE);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(nblocks);
            out.writeInt(ntraces);
            out.writeInt(np);
            out.writeInt(ebytes);
            out.writeInt(np * ebytes);
            out.writeInt(getBlockDataSize() + nbheaders * BLOCK_HEADER_SIZE);
            out.writeShort(0);
            out.writeShort(status);
            out.writeInt(nbheaders);
        } catch (IOException e) {
            throw new IllegalStateException("Programming error", e);
        }
        return bytes.toByteArray();
    }

    /**
     * The blocks of the file: skips the block headers on input, writes one block header per block
     * on output and ends the file after the last block.
     */
    class Block implements InputBlock, OutputBlock {
        private int blocksWritten = 0;

        @Override
        public int getDataSize() {
            return getBlockDataSize();
        }

        @Override
        public void readHeader(InputStream input) throws IOException {
            // read(byte[], int, int), as the stream counts only single-byte reads as data
            byte[] dump = new byte[nbheaders * BLOCK_HEADER_SIZE];
            int dumped = 0;
            while (dumped < dump.length) {
                int read = input.read(dump, dumped, dump.length - dumped);
                if (read < 0) {
                    throw new EOFException();
                }
                dumped += read;
            }
        }

        @Override
        public void readFooter(InputStream input) {
            // no footer
        }

        /**
         * Block header: scale, status, index (1-based), mode, ctcount, lpval, rpval, lvl, tlt.
         */
        @Override
        public void writeHeader(BufferedOutputStream output) throws IOException {
            blocksWritten++;
            DataOutputStream out = new DataOutputStream(output);
            out.writeShort(0);
            out.writeShort(status);
            out.writeShort(blocksWritten);
            out.writeShort(0);
            out.writeInt(0);
            out.writeFloat(0);
            out.writeFloat(0);
            out.writeFloat(0);
            out.writeFloat(0);
            out.flush();
        }

        @Override
        public void writeFooter(BufferedOutputStream output) {
            // no footer
        }

        @Override
        public boolean hasMoreData() {
            return blocksWritten < nblocks;
        }
    }
}
