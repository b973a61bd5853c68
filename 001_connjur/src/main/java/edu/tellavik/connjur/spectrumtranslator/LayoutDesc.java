package edu.tellavik.connjur.spectrumtranslator;

import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * T is the descriptor type for each file, InputDesc for input layouts.
 */
public class LayoutDesc<T> {
    /** how many dimensions are stored in the files */
    protected int numberDimensions;

    protected NumericStorageType numericStorageType;

    /** the endianness of data in the file */
    protected ByteOrder endian;

    /** how to open an input file, the size of files, and other characteristics of the input files */
    protected List<T> fileDescriptors;


    /** controls the converter (data in, data out) object, how to enter the next set of data
     */
    protected CoordinateAdvancer advancer;


    /** what order the data points should be written in, relative to the original data slots
     *
     * will be a permutation of the elements  0 ..numberDimensions - 1 */
    protected int[] dimSequence;

    /**
     * Starts with the identity sequence, so 3 dimensions give {0, 1, 2}. All other fields start
     * null.
     */
    public LayoutDesc(int numberDimensions) {
        this.numberDimensions = numberDimensions;
        int[] t = new int[numberDimensions];
        for (int i = 0; i < numberDimensions; i++) {
            t[i] = i;
        }
        setDimSequence(t);
    }

    /**
     * set the sequence for dimensions
     * <p/>
     * the elements of the parameter must be a rearrangement of 0 .. numberDimensions - 1;
     * each axis may appear only once
     *
     * @param sequence the new dimension sequence (copied)
     */
    public void setDimSequence(int[] sequence) {
        assert (sequence != null);
        // An entry outside 0 .. numberDimensions - 1 throws ArrayIndexOutOfBoundsException from
        // the set array, not IllegalArgumentException.
        if (sequence.length != numberDimensions) {
            throw new IllegalArgumentException("wrong number dimensions passed setIncrementAmounts." +
                    " Expected " + numberDimensions + " received " + sequence.length);
        }
        boolean[] set = new boolean[numberDimensions];
        for (int i = 0; i < numberDimensions; i++) {
            int axis = sequence[i];
            // A repeat is the only other check needed, because n distinct values in 0 .. n - 1
            // form a permutation, such as {2, 0, 1}.
            if (set[axis]) {
                throw new IllegalArgumentException("axis " + axis + " set more than once in setDimSequence");
            }
            set[axis] = true;
        }
        this.dimSequence = Utilities.copyOf(sequence);
    }


    /**
     * get the sequence for dimensions
     *
     * @return a copy of the dimension sequence
     * @see #setDimSequence(int[])
     */
    public int[] getDimSequence() {
        // A copy is returned so callers cannot change the stored sequence.
        return Utilities.copyOf(dimSequence);
    }


    public CoordinateAdvancer getAdvancer() {
        return advancer;
    }

    public void setAdvancer(CoordinateAdvancer advancer) {
        this.advancer = advancer;
    }

    public NumericStorageType getDataType() {
        return numericStorageType;
    }

    public void setDataType(NumericStorageType numericStorageType) {
        this.numericStorageType = numericStorageType;
    }

    public ByteOrder getEndian() {
        return endian;
    }

    public void setEndian(ByteOrder endian) {
        this.endian = endian;
    }

    public List<T> getFileDescriptors() {
        return fileDescriptors;
    }

    public void setFileDescriptors(List<T> fileDescriptors) {
        // The list is stored as given, not copied.
        this.fileDescriptors = fileDescriptors;
    }

    /**
     * replaces the file descriptors with a single descriptor
     */
    public void setFileDescriptor(T desc) {
        // Arrays.asList gives a fixed-size list, so nothing can be added to it or removed from it
        // afterwards.
        this.fileDescriptors = Arrays.asList(desc);
    }
}
