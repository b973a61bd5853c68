package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.EnabledMethod;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Extract a region: nmrPipe -fn EXT -sw, which also adjusts the sweep width and carrier to the
 * region.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class ExtractPipe extends NMRPipeActor {

    public enum Region {
        LEFT("Left half", "-left"), RIGHT("Right half", "-right"), MIDDLE("Middle half", "-mid"), POINTS("Points", null);

        private final String description;
        /** the option that selects the region, null for firstPoint to lastPoint */
        final String option;

        Region(String description, String option) {
            this.description = description;
            this.option = option;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    @ConfigEnum
    private Region region = Region.LEFT;

    /**
     * First point of the region, 1-based.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, validate = "lbound"), enabled = @EnabledMethod("isPointRegion"))
    private int firstPoint = 1;

    /**
     * Last point of the region, 1-based.
     */
    @ConfigInteger(staticRange = @ConfigInteger.IntegerRange(min = 1, validate = "lbound"), enabled = @EnabledMethod("isPointRegion"))
    private int lastPoint = 1;

    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("EXT");
        if (region == Region.POINTS) {
            command.add("-x1");
            command.add(firstPoint);
            command.add("-xn");
            command.add(lastPoint);
        } else {
            command.add(region.option);
        }
        command.add("-sw");
    }

    @Override
    public String getDescription() {
        return "Extract region (NMRPipe)";
    }

    /**
     * @return true if the region is given by its first and last points
     */
    public boolean isPointRegion() {
        return region == Region.POINTS;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public int getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(int firstPoint) {
        this.firstPoint = firstPoint;
    }

    public int getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(int lastPoint) {
        this.lastPoint = lastPoint;
    }
}
