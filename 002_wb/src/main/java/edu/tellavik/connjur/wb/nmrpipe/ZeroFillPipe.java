/*
 * Builds the nmrPipe zero-fill argument list from a doubling count and a rounding flag, which are
 * set through the configuration annotations or the setters.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Zero fill: nmrPipe -fn ZF. The size is doubled zeroFillCount times, then, with
 * roundToPowerOfTwo, rounded up to a power of two.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class ZeroFillPipe extends NMRPipeActor {

    /**
     * The count has a lower bound of 0. With a count of 2, a size of 100 doubles twice to 400, and
     * rounding up to a power of two then gives 512.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 0, validate = "lbound"))
    private int zeroFillCount = 1;

    @ConfigBoolean
    private boolean roundToPowerOfTwo = true;

    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("ZF");
        command.add("-zf");
        command.add(zeroFillCount);
        // -auto is appended only when rounding is on, so the default settings give "-fn ZF -zf 1
        // -auto".
        if (roundToPowerOfTwo) {
            command.add("-auto");
        }
    }

    @Override
    public String getDescription() {
        return "Zero fill (NMRPipe)";
    }

    public int getZeroFillCount() {
        return zeroFillCount;
    }

    public void setZeroFillCount(int zeroFillCount) {
        this.zeroFillCount = zeroFillCount;
    }

    public boolean isRoundToPowerOfTwo() {
        return roundToPowerOfTwo;
    }

    public void setRoundToPowerOfTwo(boolean roundToPowerOfTwo) {
        this.roundToPowerOfTwo = roundToPowerOfTwo;
    }
}
