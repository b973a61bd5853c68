/*
 * Builds the nmrPipe argument list for solvent suppression from two configured fields, a filter
 * length and a filter shape. addCommandLineArgs appends each option flag and then its value, so
 * -fl and -fs always come after -fn SOL.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Solvent suppression of time-domain data: nmrPipe -fn SOL, which subtracts a moving average of
 * filterLength points on each side, weighted by the filter shape.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class SolventSupressPipe extends NMRPipeActor {

    /**
     * Only the numeric code goes on the command line; toString returns the label, which is what a
     * user sees.
     */
    public enum FilterShape {
        BOXCAR("Boxcar", 1), SINE("Sine", 2), SINE_SQUARED("Sine squared", 3);

        private final String description;
        /** value of the -fs option */
        final int code;

        FilterShape(String description, int code) {
            this.description = description;
            this.code = code;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * The annotation sets a lower bound of 1 on the length. The default is 16 points on each side.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, validate = "lbound"))
    private int filterLength = 16;

    @ConfigEnum
    private FilterShape filterShape = FilterShape.BOXCAR;

    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("SOL");
        command.add("-fl");
        command.add(filterLength);
        command.add("-fs");
        // The shape is written as its code, so SINE is passed as "-fs 2".
        command.add(filterShape.code);
    }

    @Override
    public String getDescription() {
        return "Solvent suppression (NMRPipe)";
    }

    public int getFilterLength() {
        return filterLength;
    }

    public void setFilterLength(int filterLength) {
        this.filterLength = filterLength;
    }

    public FilterShape getFilterShape() {
        return filterShape;
    }

    public void setFilterShape(FilterShape filterShape) {
        this.filterShape = filterShape;
    }
}
