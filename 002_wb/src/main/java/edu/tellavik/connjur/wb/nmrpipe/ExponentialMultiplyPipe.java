/*
 * Actor that asks nmrPipe for exponential line broadening along the active dimension, passing its
 * one setting, lineBroadening in Hz, as the value of -lb.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Exponential apodization (line broadening): nmrPipe -fn EM.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class ExponentialMultiplyPipe extends NMRPipeActor {

    /**
     * No range is declared, so any float, including zero or a negative one, reaches -lb unchanged.
     */
    @Units("Hz")
    @ConfigFloat
    private float lineBroadening = 1.0F;

    /**
     * Emits -fn EM, then -lb followed by the line broadening.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("EM");
        command.add("-lb");
        command.add(lineBroadening);
    }

    @Override
    public String getDescription() {
        return "Exponential multiply (NMRPipe)";
    }

    public float getLineBroadening() {
        return lineBroadening;
    }

    public void setLineBroadening(float lineBroadening) {
        this.lineBroadening = lineBroadening;
    }
}
