/*
 * Configuration-only flow actor that exercises array-valued settings. It holds an integer chosen
 * from the list 1, 2, 3, a flagged integer, and a three-slot Integer array whose entries are
 * ranged 0 to 10 in widgets. Every execution hook is empty, and it reports itself always installed
 * and always able to process. It produces no result, so it only serves the configuration editor.
 */
package edu.tellavik.connjur.wb.gui.actor;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.FlaggedConfigAttributes;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.annotation.Units;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

/**
 * Actor used to test arrays.
 *
 */
public class ArrayDemoActor extends FlowActor implements NoDataElementOutput, FlaggedConfigAttributes {
    
    @ConfigInteger(staticList={@ConfigInteger.IntegerList({1,2,3})})
    private int numberDimensions=1;
    
    @ConfigInteger(flags={@Flags(4L)})
    private int dimension;
    
    @Units("widgets")
    @ConfigInteger(staticRange={@ConfigInteger.IntegerRange(min=0, max=10)})
    private Integer[] value = new Integer[3];

    /**
     * Every default is valid, so it waits to run.
     */
    public ArrayDemoActor() {
        setProcessState(Actor.ProcessState.WAITING_START);
    }

    /**
     * @return number of dimensions
     */
    public int getNumberDimensions() {
        return numberDimensions;
    }

    /**
     * @param numberDimensions number of dimensions to set
     */
    public void setNumberDimensions(final int numberDimensions) {
        this.numberDimensions = numberDimensions;
    }

    /**
     * @return dimension to describe
     */
    public int getDimension() {
        return dimension;
    }
    
    /**
     * @param dimension new dimension
     */
    public void setDimension(int dimension) {
        this.dimension = dimension;
    }
    
    public Integer[] getValue() {
        // Returns the stored array itself, so element writes by a caller change this actor's
        // configuration.
        return value;
    }
    
    public void setValue(Integer[] value) {
        // Keeps the given reference as is; no length check against numberDimensions is made.
        this.value = value;
    }

    @Override
    public void acceptInput(DataElement dataElement) {
    }

    @Override
    public void connect(DataElement input, DataElement output) {
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }

    @Override
    public void subExecute(ExecutionContext context) throws Exception {
    }

    @Override
    public DataElement getResult() {
        // No output element, in line with NoDataElementOutput.
        return null;
    }

    @Override
    public Actor.CanProcess canProcess(ProcessingContext context) {
        return Actor.CanProcess.SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "Array Demo Actor";
    }
}
