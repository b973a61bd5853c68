package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.wb.SweepWidthDataElement;

/**
 * A user of the Rowland NMR Toolkit: its input is loaded into a toolkit section, the toolkit's
 * interactive program is given the client's commands, and the section is read back as its output.
 */
public interface RowlandProcessingFlowClient {

    /**
     * @return the data loaded into the section
     */
    SweepWidthDataElement getInputElement();

    /**
     * @return the element the section is read back into, or null if the result is not wanted
     */
    SweepWidthDataElement getOutputElement();

    /**
     * @param process description of what was run, for the user
     */
    void setLastRunCommand(String process);

    /**
     * Called once the section has been read back into the output element.
     *
     * @param output the output element
     */
    void acceptResult(SweepWidthDataElement output);

    /**
     * @return the dimension the commands work on, zero-indexed
     */
    int getActiveZeroIndexed();

    /**
     * @return the processor that runs the toolkit for this client
     */
    RToolkitProcessor getProcessor();

    /**
     * Add the commands for the toolkit's interactive program; they are sent after the input has
     * been loaded and the active dimension selected.
     *
     * @param talker receives the commands
     */
    void addCommands(RowlandTalker talker);

    /**
     * @return true if the client needs a section of its own; false if it can share the default
     *         section
     */
    boolean needsOwnSection();
}
