package edu.tellavik.connjur.wb;

/**
 * A dialogue with an interactive outside program: each command sent is answered by text that is
 * checked for the expected reply and for error replies.
 */
public class Talker {

    /** error replies of a command that has none */
    public static final String[] NO_ERRORS = new String[0];
}
