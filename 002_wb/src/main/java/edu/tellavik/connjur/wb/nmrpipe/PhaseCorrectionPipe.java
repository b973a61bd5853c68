/*
 * Actor that asks nmrPipe to phase the active dimension, always sending both angles and adding -di
 * only when deleteImaginaries is set. By the formula above, with zeroOrder 10 and firstOrder 90 on
 * 4 points, point 2 turns by 10 + 90 * 2 / 4 = 55 degrees.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Phase correction: nmrPipe -fn PS. Point j of N is turned by zeroOrder + firstOrder * j / N.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class PhaseCorrectionPipe extends NMRPipeActor {

    @Units("degrees")
    @ConfigFloat
    private float zeroOrder = 0.0F;

    @Units("degrees")
    @ConfigFloat
    private float firstOrder = 0.0F;

    /**
     * When true, -di is appended so nmrPipe also deletes the imaginaries, leaving real data as
     * DeleteImaginariesPipe does.
     */
    @ConfigBoolean
    private boolean deleteImaginaries = false;

    /**
     * Both -p0 and -p1 are sent even when zero, so the defaults give -fn PS with both angles 0, a
     * turn of zero at every point.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("PS");
        command.add("-p0");
        command.add(zeroOrder);
        command.add("-p1");
        command.add(firstOrder);
        if (deleteImaginaries) {
            command.add("-di");
        }
    }

    @Override
    public String getDescription() {
        return "Phase correction (NMRPipe)";
    }

    public float getZeroOrder() {
        return zeroOrder;
    }

    public void setZeroOrder(float zeroOrder) {
        this.zeroOrder = zeroOrder;
    }

    public float getFirstOrder() {
        return firstOrder;
    }

    public void setFirstOrder(float firstOrder) {
        this.firstOrder = firstOrder;
    }

    public boolean isDeleteImaginaries() {
        return deleteImaginaries;
    }

    public void setDeleteImaginaries(boolean deleteImaginaries) {
        this.deleteImaginaries = deleteImaginaries;
    }
}
