package edu.tellavik.connjur.wb.rowland;

/**
 * The maximum-entropy parameters set automatically from a noise estimate: the aim is the noise
 * level, which the fit of the reconstruction to the data is to reach, and the default value (def)
 * lies well below it.
 */
public class AutoMaxEntropy {

    /**
     * def as a fraction of the noise.
     */
    public static final double DEF_FRACTION = 0.1;

    private final double noise;

    /**
     * @param noise standard deviation of the noise of a real or imaginary value
     */
    public AutoMaxEntropy(double noise) {
        this.noise = noise;
    }

    /**
     * @return the aim: the noise
     */
    public double aim() {
        return noise;
    }

    /**
     * @return the default value: {@link #DEF_FRACTION} of the noise
     */
    public double def() {
        return noise * DEF_FRACTION;
    }
}
