package edu.tellavik.connjur.wb.context;

import java.io.File;
import java.util.Map;

/**
 * Where the outside programs the actors run are installed, and how they are run.
 */
public interface InstallationContext {

    /**
     * A group of programs, shown as a "Tool Groups" branch of the actor tree. Actors with no tool
     * are listed under ST.
     */
    enum Suite {
        ST("Spectrum Translator"),
        NMRPIPE("NMRPipe"),
        RNMRTK("Rowland NMR Toolkit");

        private final String label;

        private Suite(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * An outside program, with its suite and the name of its executable.
     */
    enum Tool {
        NMRPIPE(Suite.NMRPIPE, "nmrPipe"),
        NMRDRAW(Suite.NMRPIPE, "nmrDraw"),
        /** the toolkit's interactive program */
        RNMRTK(Suite.RNMRTK, "rnmrtk"),
        MSA(Suite.RNMRTK, "msa"),
        MSA_2D(Suite.RNMRTK, "msa_2d");

        public final Suite suite;
        /** name of the executable, looked up on the PATH unless a location is set */
        public final String program;

        private Tool(Suite suite, String program) {
            this.suite = suite;
            this.program = program;
        }
    }

    /**
     * @param tool the program
     * @param major major version the caller was tested with
     * @param minor minor version the caller was tested with
     * @return true if the program can be run
     */
    boolean isToolSupported(Tool tool, int major, int minor);

    /**
     * @return the path of the program, or its name to be looked up on the PATH
     */
    String pathTo(Tool tool);

    /**
     * @return directory for the files handed to and from the programs
     */
    File getTempDir();

    /**
     * @return true if the program runs under a debugger
     */
    boolean isDebug();

    /**
     * Set the environment the programs need on a process about to be started.
     */
    void setForPipe(ProcessBuilder pb);

    /**
     * @return the variables {@link #setForPipe} sets on the process, with their values
     */
    Map<String, String> mapForPipe(ProcessBuilder pb);
}
