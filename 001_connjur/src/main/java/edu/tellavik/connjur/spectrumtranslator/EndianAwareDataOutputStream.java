package edu.tellavik.connjur.spectrumtranslator;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 a replacement for DataOutputStream with is sensitive to ByteOrder
 */

public class EndianAwareDataOutputStream extends FilterOutputStream {

    /** output stream to use for big endian writes */
    private DataOutputStream dataOutputStream;

    /** object used to write data */
    private ByteWriter bw;


    /**
     * Writes go through a DataOutputStream that wraps the same stream, not through this filter's
     * own write methods. The byte order picks the writer once, and it never changes afterwards.
     */
    public EndianAwareDataOutputStream(OutputStream out, ByteOrder byteOrder) {
        super(out);

        if (byteOrder == null) {
            throw new IllegalArgumentException("null byteOrder in " + getClass().getName() + " constructor");
        }
        this.dataOutputStream = new DataOutputStream(out);

        // Any order other than BIG_ENDIAN falls to the little endian writer, because ByteOrder has
        // only these two constants.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            bw = new BigWriter();
        } else {
            assert(byteOrder == ByteOrder.LITTLE_ENDIAN);
            bw = new LittleWriter();
        }
    }


    /**
     * corresponds to {@link java.io.DataOutputStream#writeInt writeInt}
     *
     * If ByteOrder is big endian, this method is exactly equivalent to {@link java.io.DataOutputStream#writeInt writeInt}
     * If ByteOrder is little endian, then this method is less efficient (it adds some native to java order
     * and java to native order conversions) but provides proper little endian output.
     */
    public void writeInt(int i) throws IOException {
        bw.writeInt(i);
    }


    /**
     * corresponds to {@link java.io.DataOutputStream#writeShort writeShort}
     *
     * If ByteOrder is big endian, this method is exactly equivalent to {@link java.io.DataOutputStream#writeShort writeShort}
     * If ByteOrder is little endian, then this method is less efficient (it adds some native to java order
     * and java to native order conversions) but provides proper little endian output.
     */

    public void writeShort(short s) throws IOException {
        bw.writeShort(s);
    }


    /**
     * corresponds to {@link java.io.DataOutputStream#writeFloat writeFloat}
     *
     * See note on {@link EndianAwareDataOutputStream#writeInt(int) writeInt(int)}, which applies  to this method
     */
    public void writeFloat(float f) throws IOException {
        // Float bits go through writeInt so that the same byte order applies. floatToIntBits turns
        // every NaN into one canonical bit pattern.
        writeInt(Float.floatToIntBits(f));
    }


    /** get byte order being used
     */
    public ByteOrder getByteOrder() {
        return bw.getByteOrder();
    }



    private interface ByteWriter {
        public void writeInt(int i) throws IOException;

        public void writeShort(short s) throws IOException;

        public ByteOrder getByteOrder();
    }



    private class BigWriter implements ByteWriter {

        public void writeInt(int i) throws IOException {
            dataOutputStream.writeInt(i);
        }



        public void writeShort(short s) throws IOException {
            dataOutputStream.writeShort(s);
        }


        public ByteOrder getByteOrder() {
            return ByteOrder.BIG_ENDIAN;
        }
    }


    /**
     * Calls must not overlap, since each one switches the shared buffer's order.
     */
    private class LittleWriter implements ByteWriter {

        /**
         * Four bytes hold an int, or a short in the first two bytes.
         */
        private ByteBuffer buffer = ByteBuffer.allocate(4) ;


        public void writeInt(int i) throws IOException {
            // one ByteBuffer is reused; switching its order swaps the bytes
            // instead of allocating new ByteBuffers
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.putInt(0, i);

            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Example: 0x01020304 put big endian and read back little endian gives 0x04030201,
            // which the big endian writeInt then emits as 04 03 02 01.
            i = buffer.getInt(0);

            dataOutputStream.writeInt(i);
        }



        public void writeShort(short s) throws IOException {
            // see comment on writeInt about buffer's little + big endian
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.putShort(0, s);

            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Example: 0x0102 comes back as 0x0201 and is written as the bytes 02 01.
            s = buffer.getShort(0);

            dataOutputStream.writeShort(s);
        }


        public ByteOrder getByteOrder() {
            return ByteOrder.LITTLE_ENDIAN;
        }
    }
}
