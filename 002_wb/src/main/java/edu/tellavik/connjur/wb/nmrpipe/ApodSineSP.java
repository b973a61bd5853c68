package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Sine bell apodization: nmrPipe -fn SP. The window is sin(PI*off + PI*(end-off)*t)^pow over the
 * points; the first point is then scaled by firstPointScale.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class ApodSineSP extends NMRPipeActor {

    /**
     * Start of the sine bell, in units of PI.
     */
    @ConfigFloat(staticRange = @ConfigFloat.FloatRange(min = 0, max = 1))
    private float offset = 0.5F;

    /**
     * End of the sine bell, in units of PI.
     */
    @ConfigFloat(staticRange = @ConfigFloat.FloatRange(min = 0, max = 1))
    private float end = 0.98F;

    @ConfigFloat
    private float power = 2.0F;

    @ConfigFloat
    private float firstPointScale = 0.5F;

    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("SP");
        command.add("-off");
        command.add(offset);
        command.add("-end");
        command.add(end);
        command.add("-pow");
        command.add(power);
        command.add("-c");
        command.add(firstPointScale);
    }

    @Override
    public String getDescription() {
        return "Sine bell apodization (NMRPipe)";
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getFirstPointScale() {
        return firstPointScale;
    }

    public void setFirstPointScale(float firstPointScale) {
        this.firstPointScale = firstPointScale;
    }
}
