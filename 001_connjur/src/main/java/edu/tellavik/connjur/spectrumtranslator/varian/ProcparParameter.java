/*
 * Turns procpar text into a name-sorted set of parameter objects and writes them back in the same
 * three-line form. getParams reads the whole stream as text, Tokenizer cuts it into tokens, and
 * readParameter takes the tokens of one parameter at a time: eleven header tokens, a value count
 * and its values, then an enumeration count and its values. readParameter picks the subclass from
 * the value count, basictype and subtype. The attribute and enumeration tokens are kept as strings
 * so that write puts them back unchanged. Equality, hashing and ordering look only at the name, so
 * the TreeSet holds at most one parameter per name.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One parameter of a Varian procpar file. Each parameter is stored as
 * <pre>
 * name subtype basictype maxvalue minvalue stepsize Ggroup Dgroup protection active intptr
 * count value ...
 * enumeration-count enumeration-value ...
 * </pre>
 * where string values are quoted. A parameter with one value is a {@link SingleParameter}, any
 * other count gives an {@link ArrayParameter}. Parameters sort by name.
 */
public abstract class ProcparParameter implements Comparable<ProcparParameter> {

    /** subtype of real parameters */
    public static final int SUBTYPE_REAL = 1;
    /** subtype of string parameters */
    public static final int SUBTYPE_STRING = 2;
    /** subtype of integer parameters */
    public static final int SUBTYPE_INTEGER = 7;
    /** basic type of numeric parameters */
    public static final int BASICTYPE_REAL = 1;
    /** basic type of string parameters */
    public static final int BASICTYPE_STRING = 2;

    /**
     * Each default holds eight tokens, one for each field from maxvalue to intptr, so together
     * with name, subtype and basictype a written first line has the eleven tokens readParameter
     * expects.
     */
    private static final String NUMERIC_ATTRIBUTES = "1e+18 -1e+18 0 2 1 0 1 64";
    private static final String STRING_ATTRIBUTES = "256 0 0 2 1 0 1 64";
    /** number of tokens on the first line */
    private static final int HEADER_TOKENS = 11;

    protected final String name;
    protected final int subtype;
    protected final int basictype;
    /**
     * maxvalue to intptr of the first line, as read
     */
    protected final String attributes;
    /**
     * enumeration line, as read
     */
    protected final String enumerations;

    protected ProcparParameter(String name, int subtype, int basictype, String attributes, String enumerations) {
        this.name = name;
        this.subtype = subtype;
        this.basictype = basictype;
        this.attributes = attributes;
        this.enumerations = enumerations;
    }

    /**
     * New parameter with default limits and no enumeration.
     */
    protected ProcparParameter(String name, int subtype) {
        // Only the string subtype gets the string basic type; the integer subtype 7 gets
        // BASICTYPE_REAL, and readParameter then tells integers apart by subtype. The enumeration
        // "0" is a count of zero, which readParameter reads back as no enumeration values.
        this(name, subtype, subtype == SUBTYPE_STRING ? BASICTYPE_STRING : BASICTYPE_REAL,
                subtype == SUBTYPE_STRING ? STRING_ATTRIBUTES : NUMERIC_ATTRIBUTES, "0");
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(ProcparParameter other) {
        // Matches equals, so when getParams adds a second parameter with a name already in the
        // TreeSet, add keeps the first one and drops the new one.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProcparParameter && name.equals(((ProcparParameter) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + " = " + valueString();
    }

    /**
     * @return values as written on the second line, without the count
     */
    protected abstract String valueString();

    /**
     * @return number of values
     */
    protected abstract int count();

    /**
     * Writes the parameter in procpar form.
     */
    public void write(BufferedWriter w) throws IOException {
        w.write(name + " " + subtype + " " + basictype + " " + attributes);
        w.newLine();
        // The count comes first and valueString adds the values. For a string ArrayParameter the
        // values run over several lines, which readParameter still parses because line breaks are
        // only white space to the Tokenizer. An empty array writes "0 ".
        w.write(count() + " " + valueString());
        w.newLine();
        w.write(enumerations);
        w.newLine();
    }

    /**
     * Quotes a string value, escaping quotes and backslashes.
     */
    static String quote(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again. For example, a"b\ becomes "a\"b\\", and Tokenizer.unquote turns it
        // back into a"b\.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Reads all parameters of a procpar file and closes the stream.
     * @return parameters sorted by name
     */
    public static Set<ProcparParameter> getParams(InputStream input) throws IOException, UnexpectedDataException {
        // The whole stream is buffered first because the Tokenizer works on a single String. The
        // finally block closes the input even when reading fails.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            input.close();
        }
        // ISO-8859-1 maps every byte to exactly one char, so any byte sequence decodes without
        // error.
        Tokenizer tokens = new Tokenizer(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        Set<ProcparParameter> params = new TreeSet<ProcparParameter>();
        // hasMore skips trailing white space, so blanks after the last parameter end the loop. A
        // file that stops partway through a parameter makes Tokenizer.next throw instead.
        while (tokens.hasMore()) {
            params.add(readParameter(tokens));
        }
        return params;
    }

    private static ProcparParameter readParameter(Tokenizer tokens) throws UnexpectedDataException {
        String[] header = new String[HEADER_TOKENS];
        for (int i = 0; i < HEADER_TOKENS; i++) {
            header[i] = tokens.next();
        }
        String pname = header[0];
        int subtype = tokens.toInt(header[1]);
        int basictype = tokens.toInt(header[2]);
        // The eight attribute tokens are joined with single spaces, so the spacing in the file is
        // not kept.
        StringBuilder attributes = new StringBuilder(header[3]);
        for (int i = 4; i < HEADER_TOKENS; i++) {
            attributes.append(' ').append(header[i]);
        }
        boolean isString = basictype == BASICTYPE_STRING;
        int count = tokens.toInt(tokens.next());
        List<String> values = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            String v = tokens.next();
            // Only string values are unquoted here; numeric values stay as text until the subclass
            // is chosen.
            values.add(isString ? tokens.unquote(v) : v);
        }
        // The first enumeration token is the count, and that many tokens follow. They are kept as
        // read, quotes included, so an input of 2 "y" "n" is stored as that same text.
        StringBuilder enums = new StringBuilder(tokens.next());
        int enumCount = tokens.toInt(enums.toString());
        for (int i = 0; i < enumCount; i++) {
            enums.append(' ').append(tokens.next());
        }
        String attr = attributes.toString();
        String en = enums.toString();
        try {
            // Exactly one value gives a SingleParameter; any other count, including zero, gives an
            // ArrayParameter.
            if (count == 1) {
                String v = values.get(0);
                if (isString) {
                    return new StringProcpar(pname, subtype, basictype, attr, en, v);
                }
                if (subtype == SUBTYPE_INTEGER) {
                    // Integer values are parsed as double and rounded, so "2.0" gives 2 and "1e3"
                    // gives 1000.
                    return new IntProcpar(pname, subtype, basictype, attr, en, (int) Math.round(Double.parseDouble(v)));
                }
                return new FloatProcpar(pname, subtype, basictype, attr, en, Float.parseFloat(v));
            }
            if (isString) {
                return new ArrayParameter<String>(pname, subtype, basictype, attr, en, values);
            }
            if (subtype == SUBTYPE_INTEGER) {
                List<Integer> ints = new ArrayList<Integer>(count);
                for (String v : values) {
                    ints.add((int) Math.round(Double.parseDouble(v)));
                }
                return new ArrayParameter<Integer>(pname, subtype, basictype, attr, en, ints);
            }
            List<Float> floats = new ArrayList<Float>(count);
            for (String v : values) {
                floats.add(Float.parseFloat(v));
            }
            return new ArrayParameter<Float>(pname, subtype, basictype, attr, en, floats);
        } catch (NumberFormatException nfe) {
            // A number that fails to parse in either branch is reported with the parameter's name.
            throw new UnexpectedDataException("invalid value for parameter " + pname, nfe);
        }
    }

    /**
     * Parameter with one value.
     */
    public static abstract class SingleParameter extends ProcparParameter {

        protected SingleParameter(String name, int subtype, int basictype, String attributes, String enumerations) {
            super(name, subtype, basictype, attributes, enumerations);
        }

        protected SingleParameter(String name, int subtype) {
            super(name, subtype);
        }

        @Override
        protected int count() {
            return 1;
        }

        /**
         * Each SingleParameter returns its value as int, float or String. Only StringProcpar can
         * fail, when its text does not parse.
         */
        public abstract int getIntValue() throws UnexpectedDataException;

        public abstract float getFloatValue() throws UnexpectedDataException;

        public abstract String getStringValue();
    }

    /**
     * Integer parameter; without a value it holds 0.
     */
    public static class IntProcpar extends SingleParameter {
        private final int value;

        IntProcpar(String name, int subtype, int basictype, String attributes, String enumerations, int value) {
            super(name, subtype, basictype, attributes, enumerations);
            this.value = value;
        }

        public IntProcpar(String name, int value) {
            super(name, SUBTYPE_INTEGER);
            this.value = value;
        }

        public IntProcpar(String name) {
            this(name, 0);
        }

        @Override
        public int getIntValue() {
            return value;
        }

        @Override
        public float getFloatValue() {
            // The widening to float is exact only for magnitudes up to 2^24.
            return value;
        }

        @Override
        public String getStringValue() {
            return Integer.toString(value);
        }

        @Override
        protected String valueString() {
            return Integer.toString(value);
        }
    }

    /**
     * Real parameter; without a value it holds 0.
     */
    public static class FloatProcpar extends SingleParameter {
        private final float value;

        FloatProcpar(String name, int subtype, int basictype, String attributes, String enumerations, float value) {
            super(name, subtype, basictype, attributes, enumerations);
            this.value = value;
        }

        public FloatProcpar(String name, float value) {
            super(name, SUBTYPE_REAL);
            this.value = value;
        }

        public FloatProcpar(String name) {
            this(name, 0.0F);
        }

        @Override
        public int getIntValue() {
            // Math.round on a float rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
            return Math.round(value);
        }

        @Override
        public float getFloatValue() {
            return value;
        }

        @Override
        public String getStringValue() {
            // Float.toString writes large values in exponent form, for example 1.0E18, which
            // Float.parseFloat in readParameter accepts when the file is read back.
            return Float.toString(value);
        }

        @Override
        protected String valueString() {
            return Float.toString(value);
        }
    }

    /**
     * String parameter; without a value it holds the empty string.
     */
    public static class StringProcpar extends SingleParameter {
        private final String value;

        StringProcpar(String name, int subtype, int basictype, String attributes, String enumerations, String value) {
            super(name, subtype, basictype, attributes, enumerations);
            this.value = value;
        }

        public StringProcpar(String name, String value) {
            super(name, SUBTYPE_STRING);
            // Turning null into "" means quote never receives null from this constructor.
            this.value = value == null ? "" : value;
        }

        public StringProcpar(String name) {
            this(name, "");
        }

        @Override
        public int getIntValue() throws UnexpectedDataException {
            try {
                // Unlike readParameter, parseInt accepts no decimal point, so the text "12.0"
                // throws here.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException nfe) {
                throw new UnexpectedDataException("parameter " + name + " value \"" + value + "\" is not an integer");
            }
        }

        @Override
        public float getFloatValue() throws UnexpectedDataException {
            try {
                return Float.parseFloat(value.trim());
            } catch (NumberFormatException nfe) {
                throw new UnexpectedDataException("parameter " + name + " value \"" + value + "\" is not a number");
            }
        }

        @Override
        public String getStringValue() {
            return value;
        }

        @Override
        protected String valueString() {
            return quote(value);
        }
    }

    /**
     * Splits procpar text into tokens separated by white space; a quoted string, which may hold
     * blanks and backslash escapes, is one token and keeps its quotes.
     */
    private static class Tokenizer {
        private final String text;
        /**
         * pos is the index of the next unread character. It is shared by hasMore and next, so the
         * tokens must be taken in file order.
         */
        private int pos;

        Tokenizer(String text) {
            this.text = text;
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        /**
         * Skipping blanks here also moves pos forward, so next starts right at a token.
         */
        boolean hasMore() {
            skipBlanks();
            return pos < text.length();
        }

        String next() throws UnexpectedDataException {
            if (!hasMore()) {
                throw new UnexpectedDataException("procpar ends inside a parameter");
            }
            int start = pos;
            // A backslash makes the loop step over the character after it, so \" does not end the
            // string. The closing quote becomes part of the token. If the text ends inside the
            // string, or right after a backslash, pos reaches the end and the token is reported as
            // unterminated.
            if (text.charAt(pos) == '"') {
                pos++;
                while (pos < text.length() && text.charAt(pos) != '"') {
                    if (text.charAt(pos) == '\\') {
                        pos++;
                    }
                    pos++;
                }
                if (pos >= text.length()) {
                    throw new UnexpectedDataException("unterminated string in procpar");
                }
                pos++;
            } else {
                // An unquoted token runs to the next white space, and a quote inside it has no
                // special meaning: abc"d e gives the tokens abc"d and e.
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                }
            }
            return text.substring(start, pos);
        }

        int toInt(String token) throws UnexpectedDataException {
            try {
                return Integer.parseInt(token);
            } catch (NumberFormatException nfe) {
                throw new UnexpectedDataException("expected integer in procpar, found " + token);
            }
        }

        /**
         * Strips the quotes of a string token and resolves its escapes.
         */
        String unquote(String token) throws UnexpectedDataException {
            // Tokens from next that start with a quote always end with an unescaped quote, so
            // after this check the loop below never indexes past the token.
            if (token.length() < 2 || token.charAt(0) != '"') {
                throw new UnexpectedDataException("expected quoted string in procpar, found " + token);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < token.length() - 1; i++) {
                char c = token.charAt(i);
                // The character after a backslash is copied as is, so \\ gives one backslash and
                // \n gives the letter n, which reverses what quote writes.
                if (c == '\\') {
                    i++;
                    c = token.charAt(i);
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
