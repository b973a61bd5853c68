package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.actor.ExternalCommand;

/**
 * An actor that has nmrPipe do its work: {@link NMRPipeProcessor} hands nmrPipe the client's
 * input as an NMRPipe stream, with the active dimension on the X axis, and reads the result back.
 */
public interface NMRPipeProcessingClient {

    /**
     * @return the data to process
     */
    SweepWidthDataElement getInputElement();

    /**
     * @return the dimension to process, zero-indexed
     */
    int getActiveZeroIndexed();

    /**
     * Add the nmrPipe arguments of the client's function, e.g. "-fn", "EM", "-lb", "1.0".
     */
    void addCommandLineArgs(ExternalCommand command);

    /**
     * @param command description of the command that was run
     */
    void setLastRunCommand(String command);
}
