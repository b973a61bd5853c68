/*
 * Demonstration dimension actor whose per-dimension settings take their choices, ranges, enabled
 * state and validation from the methods named in their annotations: availDim, cubitRange, canCheck
 * and limitSet. The constructor fills two dimensions with 1 and 2, two unchecked boxes, cubits 0,
 * 10, 20 and limits 0.0, 1.0, 2.0. Among the setters shown, only setDimension notifies listeners.
 * Execution does nothing.
 */
package edu.tellavik.connjur.wb.gui.actor;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.actor.DimensionActor;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.EnabledMethod;
import edu.tellavik.connjur.wb.annotation.FlaggedConfigAttributes;
import edu.tellavik.connjur.wb.annotation.TranslatorMethod;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;

/**
 * Demo class to test UI.
 *
 */
public class DimensionDemoActor extends DimensionActor implements FlaggedConfigAttributes {
    
    /**
     * Sizes the dimension and checkIt arrays; cubits and limits use three slots instead.
     */
    private static final int dSize = 2;
    
    @TranslatorMethod("us")
    @ConfigInteger(listMethod=@ConfigInteger.ListMethod("availDim"))
    private Integer[] dimension = new Integer[dSize];
    
    @Units("cubits")
    @ConfigInteger(rangeMethod=@ConfigInteger.RangeMethod("cubitRange"))
    private Integer[] cubits;
    
    @ConfigBoolean(enabled=@EnabledMethod("canCheck"))
    private Boolean[] checkIt;
    
    @ConfigFloat(method=@ConfigFloat.FloatMethod("limitSet"))
    private Float[] limits;
    
    /**
     * Constructor, set initial dimensions.
     */
    public DimensionDemoActor() {
        // every default is valid
        setProcessState(Actor.ProcessState.WAITING_START);
        for (int i = 0; i < dSize; i++) {
            dimension[i] = i + 1;
        }
        checkIt = new Boolean[dSize];
        for (int i = 0; i < dSize; i++) {
            checkIt[i] = false;
        }
        cubits = new Integer[3];
        for (int i = 0; i < cubits.length; i++) {
            cubits[i] = 10 * i;
        }
        limits = new Float[3];
        for (int i = 0; i < limits.length; i++) {
            limits[i] = new Float(i);
        }
    }
    
    /**
     * @return dimensions
     */
    public Integer[] getDimension() {
        return dimension;
    }

    /**
     * @param d dimension to set
     * @param value new dimension value
     */
    public void setDimension(final int d, final Integer value) {
        dimension[d] = value;
        // Fires CONFIG_CHANGE after the store, so listeners see the new value.
        notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
    }
    

    /**
     * Builds the same three raw values whatever d is, passes them through friendlyDimensions and
     * returns its result.
     */
    public Object[] availDim(final int d) {
        Integer[] avail = new Integer[3];
        avail[0] = 1;
        avail[1] = 2;
        avail[2] = -1;
        return friendlyDimensions(avail);
    }

    public boolean canCheck(final int d) {
        // Treats d as one-based: with the defaults, d=1 reads dimension[0]=1 and is enabled, while
        // d=2 reads 2 and is not.
        return dimension[d - 1] == 1;
    }

    public Boolean[] getCheckIt() {
        return checkIt;
    }

    public Integer[] getCubits() {
        return cubits;
    }
    
    public void setCubits(final Integer[] cubits) {
        this.cubits = cubits;
    }
    
    public Actor.MinMax<Integer> cubitRange(final int d) {
        // The range narrows by d at both ends, e.g. d=2 gives 2 to 98.
        return new Actor.MinMax<Integer>(0 + d, 100 - d);
    }
    
    public Float[] getLimits() {
        return limits;
    }
    
    public ResultStatus limitSet(final Float f, final int d) {
        // d is one-based, and the first limit has no lower neighbour, so it always passes. For d=2
        // with the defaults, i=1 and min=limits[0]=0.0, so 0.0 fails and 0.5 passes.
        int i = d - 1;
        if (i > 0) {
            float min = limits[i - 1];
            if (f <= min) {
                return new ResultStatus("Must be greater than " + min);
            }
        }
        return ResultStatus.GOOD;
    }
    
    @Override
    public boolean isToolInstalled() {
        return true;
    }

    @Override
    public void subExecute(ExecutionContext context) throws Exception {
    }

    @Override
    public Actor.CanProcess canProcess(ProcessingContext context) {
        return Actor.CanProcess.SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "Dimension Demo";
    }

}
