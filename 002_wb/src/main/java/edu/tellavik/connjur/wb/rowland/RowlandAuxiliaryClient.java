package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.wb.LineEndStreamReader;
import edu.tellavik.connjur.wb.actor.ExternalCommand;

/**
 * A user of one of the toolkit's auxiliary programs (msa, msa_2d), which work on the section the
 * interactive program has loaded.
 */
public interface RowlandAuxiliaryClient extends RowlandProcessingFlowClient {

    /**
     * @param commands receives the arguments of the auxiliary program
     */
    void addCommandLineArgs(ExternalCommand commands);

    /**
     * Handle one line the auxiliary program wrote, with its line end.
     *
     * @param response the line
     * @param reader the rest of the program's output
     */
    void parseResponse(String response, LineEndStreamReader reader);
}
