/*
 * Gives tests a FlowActor with three configurable settings of different kinds: an int held in the
 * fixed range 1 to 12, a Float array whose range comes from the method widthRange, and an Integer
 * limited to the listed values 1, 2 and 4. Each setting is read and written through plain getters
 * and setters. The data-flow methods do nothing and report no result, so the actor serves only to
 * exercise how settings are declared.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * Test actor with a statically ranged scalar, a dynamically ranged array and a listed scalar.
 */
public class SettingsActor extends FlowActor {

    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, max = 12))
    private int month = 6;

    @ConfigFloat(rangeMethod = @ConfigFloat.RangeMethod("widthRange"))
    private Float[] width = { 1F, 2F };

    @ConfigInteger(staticList = @ConfigInteger.IntegerList({ 1, 2, 4 }))
    private Integer lanes = 1;

    /**
     * Range that widthRange returns, 0 to 5.
     */
    Actor.MinMax<Float> range = new Actor.MinMax<Float>(0F, 5F);

    public SettingsActor() {
        // Puts the actor in WAITING_START as soon as it is built.
        setProcessState(ProcessState.WAITING_START);
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public Float[] getWidth() {
        return width;
    }

    public Integer getLanes() {
        return lanes;
    }

    public void setLanes(Integer lanes) {
        this.lanes = lanes;
    }

    /**
     * Named by the rangeMethod of width. It ignores dimension and returns the shared range field,
     * so every element of width sees the same range, and a change to that field changes it for all
     * of them.
     */
    public Actor.MinMax<Float> widthRange(int dimension) {
        return range;
    }

    @Override
    public void acceptInput(DataElement dataElement) {
    }

    @Override
    public void connect(DataElement input, DataElement output) {
    }

    @Override
    public DataElement getResult() {
        return null;
    }

    @Override
    public void subExecute(ExecutionContext context) {
    }

    @Override
    public CanProcess canProcess(ProcessingContext context) {
        // Claims support for any context, so this actor passes every processing check.
        return CanProcess.SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "settings test actor";
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }
}
