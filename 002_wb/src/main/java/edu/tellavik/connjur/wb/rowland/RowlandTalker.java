package edu.tellavik.connjur.wb.rowland;

import edu.tellavik.connjur.wb.LineEndStreamReader;
import edu.tellavik.connjur.wb.Talker;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The commands for the Rowland NMR Toolkit's interactive program, each with the reply it must get.
 */
public class RowlandTalker extends Talker {

    /**
     * Error replies of the interactive program to a command it cannot carry out.
     */
    public static final String[] TOOLKIT_ERRORS = {" Error"};

    private static Logger lg = Logger.getLogger(RowlandTalker.class);

    private static class Exchange {
        final String command;
        final String expect;
        final String terminator;
        final String[] errors;

        Exchange(String command, String expect, String terminator, String[] errors) {
            this.command = command;
            this.expect = expect;
            this.terminator = terminator;
            this.errors = errors;
        }
    }

    private final List<Exchange> exchanges = new ArrayList<Exchange>();

    /**
     * Add a command.
     *
     * @param command the command line
     * @param expect text the reply must contain
     * @param terminator text of the line that ends the reply
     * @param errors texts that mark a line of the reply as a failure
     */
    public void add(String command, String expect, String terminator, String[] errors) {
        exchanges.add(new Exchange(command, expect, terminator, errors));
    }

    /**
     * Send the commands one at a time, reading the reply of each up to its terminator.
     *
     * @param toProgram the program's input
     * @param fromProgram the program's output
     * @throws WorkflowBuilderProcessingException if a reply is an error, lacks the expected text or
     *         the output ends first
     */
    public void talk(Writer toProgram, LineEndStreamReader fromProgram) throws IOException {
        for (Exchange e : exchanges) {
            if (lg.isInfoEnabled()) {
                lg.info("sending " + e.command);
            }
            toProgram.write(e.command);
            toProgram.write('\n');
            toProgram.flush();
            StringBuilder reply = new StringBuilder();
            boolean ended = false;
            while (!ended) {
                String line = fromProgram.readFullLine(false);
                if (line == null) {
                    throw new WorkflowBuilderProcessingException("Rowland toolkit ended before replying to \""
                            + e.command + "\" " + reply);
                }
                if (lg.isInfoEnabled()) {
                    lg.info(line);
                }
                reply.append(line).append('\n');
                for (String error : e.errors) {
                    if (line.contains(error)) {
                        throw new WorkflowBuilderProcessingException("Rowland toolkit command \"" + e.command
                                + "\" failed: " + line.trim());
                    }
                }
                ended = line.contains(e.terminator);
            }
            if (reply.indexOf(e.expect) < 0) {
                throw new WorkflowBuilderProcessingException("Rowland toolkit command \"" + e.command
                        + "\" got unexpected reply " + reply);
            }
        }
    }
}
