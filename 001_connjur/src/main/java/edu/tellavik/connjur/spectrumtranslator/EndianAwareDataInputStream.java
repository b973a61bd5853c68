package edu.tellavik.connjur.spectrumtranslator;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 a replacement for DataInputStream which is sensitive to ByteOrder; mirrors
 {@link EndianAwareDataOutputStream}
 */
public class EndianAwareDataInputStream extends FilterInputStream {

    /** reads big endian values from the same stream */
    private final DataInputStream dataInputStream;

    private ByteOrder byteOrder;

    public EndianAwareDataInputStream(InputStream in, ByteOrder byteOrder) {
        super(in);
        this.dataInputStream = new DataInputStream(in);
        setByteOrder(byteOrder);
    }

    /** change the byte order of the values read from now on */
    public void setByteOrder(ByteOrder byteOrder) {
        if (byteOrder == null) {
            throw new IllegalArgumentException("null byteOrder in " + getClass().getName());
        }
        this.byteOrder = byteOrder;
    }

    /** corresponds to {@link java.io.DataInputStream#readInt readInt}, in the stream's byte order */
    public int readInt() throws IOException {
        int i = dataInputStream.readInt();
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
            return Integer.reverseBytes(i);
        return i;
    }

    /** corresponds to {@link java.io.DataInputStream#readShort readShort}, in the stream's byte order */
    public short readShort() throws IOException {
        short s = dataInputStream.readShort();
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
            return Short.reverseBytes(s);
        return s;
    }

    /** corresponds to {@link java.io.DataInputStream#readFloat readFloat}, in the stream's byte order */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
