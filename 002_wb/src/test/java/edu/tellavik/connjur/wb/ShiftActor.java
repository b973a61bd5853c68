/*
 * Gives tests an ActiveDimensionActor with one configurable int, points, declared in the fixed
 * range 0 to 40 and read and written through its getter and setter. Execution does nothing, and
 * the tool always counts as installed.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.context.ExecutionContext;

/**
 * Test actor working on the active dimension, with a setting a formula can compute.
 */
public class ShiftActor extends ActiveDimensionActor {

    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 0, max = 40))
    private int points = 0;

    public ShiftActor() {
        super(null);
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    @Override
    public void subExecute(ExecutionContext context) {
    }

    @Override
    public String getDescription() {
        return "shift test actor";
    }

    @Override
    public boolean isToolInstalled() {
        return true;
    }
}
