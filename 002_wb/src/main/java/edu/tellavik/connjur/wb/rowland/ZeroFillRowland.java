package edu.tellavik.connjur.wb.rowland;

/**
 * Zero filling in the Rowland NMR Toolkit.
 */
public class ZeroFillRowland {

    private ZeroFillRowland() {
    }

    /**
     * Add the command that zero fills the current dimension of the section.
     *
     * @param talker receives the command
     * @param size number of points after zero filling
     */
    public static void addCommand(RowlandTalker talker, int size) {
        String filled = " Zero filled";
        talker.add("zf " + size, filled, filled, RowlandTalker.TOOLKIT_ERRORS);
    }
}
