/*
 * Actor that has nmrPipe Fourier transform the active dimension, which NMRPipeProcessor puts on
 * the X axis; three switches add the -inv, -alt and -neg flags, each present only when its field
 * is true. Its function group is domain conversion rather than math operation, so the actor tree
 * lists it apart from the other nmrPipe actors shown here.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Complex Fourier transform: nmrPipe -fn FT.
 */
@FunctionGroup(FunctionalClassification.DOMAIN_CONVERSION)
public class FourierTransformPipe extends NMRPipeActor {

    /**
     * Transform from frequency back to time.
     */
    @ConfigBoolean
    private boolean inverse = false;

    /**
     * Negate every other point first (sign alternation).
     */
    @ConfigBoolean
    private boolean alternate = false;

    /**
     * Negate the imaginaries first.
     */
    @ConfigBoolean
    private boolean negateImaginaries = false;

    /**
     * Flags follow the function name in a fixed order, inverse, alternate, negate; with all three
     * false the command is just -fn FT, and with inverse and negateImaginaries true it is -fn FT
     * -inv -neg.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("FT");
        if (inverse) {
            command.add("-inv");
        }
        if (alternate) {
            command.add("-alt");
        }
        if (negateImaginaries) {
            command.add("-neg");
        }
    }

    @Override
    public String getDescription() {
        return "Fourier transform (NMRPipe)";
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    public boolean isNegateImaginaries() {
        return negateImaginaries;
    }

    public void setNegateImaginaries(boolean negateImaginaries) {
        this.negateImaginaries = negateImaginaries;
    }
}
