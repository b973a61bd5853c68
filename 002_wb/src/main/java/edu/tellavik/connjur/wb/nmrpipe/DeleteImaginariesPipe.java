/*
 * Actor whose only nmrPipe arguments are -fn DI, leaving real data along the active dimension; it
 * has no settings.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

/**
 * Delete the imaginary parts, leaving real data: nmrPipe -fn DI.
 */
@FunctionGroup(FunctionalClassification.MATH_OPERATION)
public class DeleteImaginariesPipe extends NMRPipeActor {

    /**
     * With no settings, every run emits the same two arguments.
     */
    @Override
    public void addCommandLineArgs(ExternalCommand command) {
        command.add("-fn");
        command.add("DI");
    }

    @Override
    public String getDescription() {
        return "Delete imaginaries (NMRPipe)";
    }
}
