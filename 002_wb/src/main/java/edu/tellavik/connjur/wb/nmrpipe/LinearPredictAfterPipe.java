/*
 * Actor that asks nmrPipe to extend time-domain data along the active dimension by linear
 * prediction, adding predictedPoints points after the last one with a model of the given order.
 * The forwardBackward switch picks between two flags, so exactly one of -fb or -f is always sent.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Linear prediction that extends the end of time-domain data: nmrPipe -fn LP -after.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class LinearPredictAfterPipe extends NMRPipeActor {

    /**
     * Number of points added.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, validate = "lbound"))
    private int predictedPoints = 32;

    /**
     * Order of the prediction model, at least 1 by its configuration; default 8.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, validate = "lbound"))
    private int order = 8;

    /**
     * Fit the prediction coefficients forward and backward instead of forward only.
     */
    @ConfigBoolean
    private boolean forwardBackward = false;

    /**
     * With the defaults the arguments are -fn LP -after -pred 32 -ord 8 -f; setting
     * forwardBackward swaps only the last flag to -fb.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("LP");
        command.add("-after");
        command.add("-pred");
        command.add(predictedPoints);
        command.add("-ord");
        command.add(order);
        // A choice of flags rather than an optional one, because forward-only mode still needs its
        // own -f.
        command.add(forwardBackward ? "-fb" : "-f");
    }

    @Override
    public String getDescription() {
        return "Linear prediction after the data (NMRPipe)";
    }

    public int getPredictedPoints() {
        return predictedPoints;
    }

    public void setPredictedPoints(int predictedPoints) {
        this.predictedPoints = predictedPoints;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isForwardBackward() {
        return forwardBackward;
    }

    public void setForwardBackward(boolean forwardBackward) {
        this.forwardBackward = forwardBackward;
    }
}
