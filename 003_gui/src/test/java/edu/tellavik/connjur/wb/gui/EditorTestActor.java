/*
 * Supplies a FlowActor whose only content is four annotated configuration attributes, each with a
 * getter and a setter, for the editor tests. The workflow methods do nothing, and the actor always
 * reports SUPPORTED and an installed tool. The tests therefore exercise only how the editors read
 * the annotations and the accessors.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * Test actor: a disabled text, a hidden trigger, a float with only an upper bound and an integer
 * from 5 to 15 that may be unset.
 */
public class EditorTestActor extends FlowActor {

    /**
     * ConfigEditPanelTest expects the editor built for this attribute, label0, to be disabled.
     */
    @ConfigString(flags = @Flags(128L))
    private String label = "fixed";

    /**
     * ConfigEditPanelTest expects no editor doSet0 for this attribute.
     */
    @ConfigBoolean(flags = @Flags(10L))
    private boolean doSet;

    /**
     * Bounded only above, at 10; ConfigEditPanelTest sets it to 6 with the formula =3*2 and then
     * to 5.
     */
    @ConfigFloat(staticRange = @ConfigFloat.FloatRange(max = 10, validate = "ubound"))
    private Float limit = 4F;

    /**
     * Starts at 8, inside the range of 5 to 15; being an Integer, it can also hold null.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 5, max = 15))
    private Integer count = 8;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDoSet() {
        return doSet;
    }

    public void setDoSet(boolean doSet) {
        this.doSet = doSet;
    }

    public Float getLimit() {
        return limit;
    }

    public void setLimit(Float limit) {
        this.limit = limit;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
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
        return CanProcess.SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "editor test actor";
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }
}
