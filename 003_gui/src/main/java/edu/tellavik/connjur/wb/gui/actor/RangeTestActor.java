/*
 * Configuration-only flow actor for checking integer range limits: positive has only a lower bound
 * of 0, percent only an upper bound of 100, and month a full range of 1 to 12. Execution hooks are
 * empty, and no result is produced. It always reports itself installed and supported.
 */
package edu.tellavik.connjur.wb.gui.actor;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;

public class RangeTestActor extends FlowActor implements NoDataElementOutput {
    
    /**
     * Starts at 0, the lowest allowed value.
     */
    @ConfigInteger(staticRange={@ConfigInteger.IntegerRange(min=0, validate="lbound")})
    private int positive;
    
    /**
     * Starts at 0, inside the bound; only a maximum is declared.
     */
    @ConfigInteger(staticRange={@ConfigInteger.IntegerRange(max=100, validate="ubound")})
    private int percent;
    
    /**
     * Starts at 6, inside the 1 to 12 range.
     */
    @ConfigInteger(staticRange={@ConfigInteger.IntegerRange(min=1, max=12)})
    private int month = 6;
    
    public RangeTestActor() {
        super();
        setProcessState(Actor.ProcessState.WAITING_START);
    }

    public int getPositive() {
        return positive;
    }

    public void setPositive(int positive) {
        // The setters store values as given and do no range checks of their own.
        this.positive = positive;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
    
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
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
    public void subExecute(ExecutionContext ctx) throws Exception {
    }

    @Override
    public DataElement getResult() {
        return null;
    }

    @Override
    public Actor.CanProcess canProcess(ProcessingContext context) {
        return Actor.CanProcess.SUPPORTED;
    }

    @Override
    public String getDescription() {
        return "RangeTestActor";
    }

}
