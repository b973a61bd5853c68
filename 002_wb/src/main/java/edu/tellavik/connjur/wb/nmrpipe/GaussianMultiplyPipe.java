/*
 * Actor that asks nmrPipe for Lorentz-to-Gauss apodization along the active dimension, always
 * passing all three parameters: -g1 gets inverseExponentialWidth, -g2 gets gaussianWidth and -g3
 * gets center. With the defaults the values sent are 5, 10 and 0.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Lorentz-to-Gauss apodization: nmrPipe -fn GM.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class GaussianMultiplyPipe extends NMRPipeActor {

    /**
     * Inverse exponential width.
     */
    @Units("Hz")
    @ConfigFloat
    private float inverseExponentialWidth = 5.0F;

    /**
     * Width of the Gaussian, in Hz, with no declared range.
     */
    @Units("Hz")
    @ConfigFloat
    private float gaussianWidth = 10.0F;

    /**
     * Position of the Gaussian maximum, as a fraction of the points.
     */
    @ConfigFloat(staticRange = @ConfigFloat.FloatRange(min = 0, max = 1))
    private float center = 0.0F;

    /**
     * Each option is added with its value right after it, as a name-value pair; center is held to
     * 0 to 1 by its configuration, so 0.5 puts the maximum halfway through the points.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("GM");
        command.add("-g1");
        command.add(inverseExponentialWidth);
        command.add("-g2");
        command.add(gaussianWidth);
        command.add("-g3");
        command.add(center);
    }

    @Override
    public String getDescription() {
        return "Gaussian multiply (NMRPipe)";
    }

    public float getInverseExponentialWidth() {
        return inverseExponentialWidth;
    }

    public void setInverseExponentialWidth(float inverseExponentialWidth) {
        this.inverseExponentialWidth = inverseExponentialWidth;
    }

    public float getGaussianWidth() {
        return gaussianWidth;
    }

    public void setGaussianWidth(float gaussianWidth) {
        this.gaussianWidth = gaussianWidth;
    }

    public float getCenter() {
        return center;
    }

    public void setCenter(float center) {
        this.center = center;
    }
}
