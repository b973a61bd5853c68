package edu.tellavik.connjur.spectrumtranslator.varian;

/**
 * Assigns a spectrometer channel to a data set dimension. Channel 1 is the observe channel (tn,
 * sfrq), channels 2 to 4 are the decoupler channels (dn, dfrq; dn2, dfrq2; dn3, dfrq3). A
 * dimension takes its nucleus name and spectral frequency from its channel.
 */
public class ChannelAssign {
    /**
     * Highest channel number.
     */
    public static final int MAX_CHANNEL = 4;

    /**
     * 1-based channel
     */
    private final int channel;
    /**
     * 0-based dimension
     */
    private final int dimension;

    /**
     * @param channel channel number, 1 to 4
     * @param dimension dimension number
     * @param oneBased whether dimension counts from 1 (as in "1@2") rather than from 0
     */
    public ChannelAssign(int channel, int dimension, boolean oneBased) {
        if (channel < 1 || channel > MAX_CHANNEL) {
            throw new IllegalArgumentException("channel must be between 1 and " + MAX_CHANNEL + ", received " + channel);
        }
        this.channel = channel;
        this.dimension = oneBased ? dimension - 1 : dimension;
        if (this.dimension < 0) {
            throw new IllegalArgumentException("invalid dimension " + dimension);
        }
    }

    /**
     * @return 1-based channel
     */
    public int getChannel() {
        return channel;
    }

    /**
     * @return 0-based dimension
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * @return channel n + 1 for each dimension n
     */
    public static ChannelAssign[] defaultAssignments() {
        ChannelAssign[] rval = new ChannelAssign[MAX_CHANNEL];
        for (int d = 0; d < MAX_CHANNEL; d++) {
            rval[d] = new ChannelAssign(d + 1, d, false);
        }
        return rval;
    }

    /**
     * Parses specifications of the form channel@dimension, with a 1-based dimension; "1@2" assigns
     * channel 1 to the second dimension.
     */
    public static ChannelAssign[] parseSpecifications(String[] specifications) {
        ChannelAssign[] rval = new ChannelAssign[specifications.length];
        for (int i = 0; i < specifications.length; i++) {
            String[] parts = specifications[i].trim().split("@");
            if (parts.length != 2) {
                throw new IllegalArgumentException("channel assignment " + specifications[i] + " not of form channel@dimension");
            }
            try {
                rval[i] = new ChannelAssign(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), true);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("channel assignment " + specifications[i] + " not of form channel@dimension", nfe);
            }
        }
        return rval;
    }

    @Override
    public String toString() {
        return "channel " + channel + " to dimension " + dimension;
    }
}
