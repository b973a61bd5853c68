/*
 * Actor that adds nmrPipe's CBF function to the command NMRPipeProcessor runs on the active
 * dimension; its one setting picks how much of the data's end is averaged for the baseline.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Constant baseline correction: nmrPipe -fn CBF subtracts the mean of the last lastPercent of
 * the points.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class ConstantBaselineCorrection extends NMRPipeActor {

    /**
     * Share of the points, counted from the end, whose mean is subtracted; the range keeps it
     * between 0.1 and 100, so the default 10 on 1024 points averages the final tenth.
     */
    @Units("%")
    @ConfigFloat(staticRange = @ConfigFloat.FloatRange(min = 0.1F, max = 100))
    private float lastPercent = 10.0F;

    /**
     * Emits -fn CBF -last and then the percent, so the value always follows its option.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("CBF");
        command.add("-last");
        command.add(lastPercent);
    }

    @Override
    public String getDescription() {
        return "Constant baseline correction (NMRPipe)";
    }

    public float getLastPercent() {
        return lastPercent;
    }

    public void setLastPercent(float lastPercent) {
        this.lastPercent = lastPercent;
    }
}
