/*
 * Handles a boolean setting: it offers no list of choices, reports Boolean as its type, and reads
 * its value from the trimmed text of the XML value element.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.lang.reflect.Field;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A boolean or Boolean setting, or one slot of a Boolean array.
 */
public class ActorConfigBoolean extends Config {

    public ActorConfigBoolean(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
    }

    @Override
    public Object[] getList() throws IllegalStateException {
        // Null means the setting has no list of choices.
        return null;
    }

    @Override
    public Class<?> dataType() {
        return Boolean.class;
    }

    @Override
    public void setXML(Element us, Namespace ns) {
        assert assertXMLElement(us, ns);
        String text = XMLUtil.getContentString(us, XML_VALUE, false);
        // Missing text clears the value. Otherwise Boolean.valueOf gives true only for "true" in
        // any case, so " TRUE " is true and "yes" is false.
        setObjectValue(text == null ? null : Boolean.valueOf(text.trim()));
    }

    @Override
    protected Class<?> paramType() {
        return Boolean.class;
    }
}
