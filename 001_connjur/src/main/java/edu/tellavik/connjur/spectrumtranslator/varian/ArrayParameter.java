package edu.tellavik.connjur.spectrumtranslator.varian;

import java.util.List;

/**
 * Procpar parameter with other than one value.
 * @param <T> Integer, Float or String
 */
public class ArrayParameter<T> extends ProcparParameter {
    private final List<T> values;

    ArrayParameter(String name, int subtype, int basictype, String attributes, String enumerations, List<T> values) {
        super(name, subtype, basictype, attributes, enumerations);
        this.values = values;
    }

    @Override
    protected int count() {
        return values.size();
    }

    /**
     * Numbers go on one line; each string after the first starts a new line.
     */
    @Override
    protected String valueString() {
        StringBuilder sb = new StringBuilder();
        for (T v : values) {
            if (sb.length() > 0) {
                sb.append(basictype == BASICTYPE_STRING ? "\n" : " ");
            }
            sb.append(basictype == BASICTYPE_STRING ? quote((String) v) : v.toString());
        }
        return sb.toString();
    }
}
