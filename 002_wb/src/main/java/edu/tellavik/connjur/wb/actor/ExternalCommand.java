package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.wb.context.Installation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Command line of an outside program: the arguments it is run with, and supplementary elements
 * that are only shown to the user with them.
 */
public class ExternalCommand {

    /**
     * One argument, or a piece of text shown with the command.
     */
    public static class Element {
        private final String text;

        public Element(String text) {
            this.text = text;
        }

        /**
         * @return true if the element stands for a file
         */
        public boolean hasFile() {
            return false;
        }

        /**
         * @return the file the element stands for, or null
         */
        public File embedded() {
            return null;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * An element that stands for a file or directory.
     */
    public static class FileElement extends Element {
        private final File file;

        /**
         * @param display text of the argument
         * @param file the file
         * @param temporary true if the file was made for this command, false for a directory or
         *        file that outlives it
         */
        public FileElement(String display, File file, boolean temporary) {
            super(display);
            this.file = file;
        }

        @Override
        public boolean hasFile() {
            return true;
        }

        @Override
        public File embedded() {
            return file;
        }
    }

    private final List<Element> arguments = new ArrayList<Element>();
    private final List<Element> supplements = new ArrayList<Element>();

    public void add(String argument) {
        arguments.add(new Element(argument));
    }

    public void add(int argument) {
        add(Integer.toString(argument));
    }

    public void add(float argument) {
        add(Float.toString(argument));
    }

    public void add(Element argument) {
        arguments.add(argument);
    }

    /**
     * Add an element that is shown after the arguments but not passed to the program.
     */
    public void supplement(Element element) {
        supplements.add(element);
    }

    /**
     * @return directory in which the files of the command are made
     */
    public File getFileContext() {
        return Installation.getInstance().getTempDir();
    }

    /**
     * @return the arguments as the program receives them
     */
    public List<String> getArguments() {
        List<String> rval = new ArrayList<String>(arguments.size());
        for (Element e : arguments) {
            rval.add(e.toString());
        }
        return rval;
    }

    /**
     * @return the arguments followed by the supplementary elements, for display
     */
    public List<Element> getElements() {
        List<Element> rval = new ArrayList<Element>(arguments);
        rval.addAll(supplements);
        return Collections.unmodifiableList(rval);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Element e : getElements()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(e);
        }
        return sb.toString();
    }
}
