/*
 * Holds a String setting of an actor, or one slot of a String array field. It accepts any text,
 * offers no list of choices, and takes its value from the XML element as text with no conversion
 * step.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.lang.reflect.Field;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A String setting, or one slot of a String array.
 */
public class ActorConfigString extends Config {

    public ActorConfigString(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
    }

    @Override
    public Object[] getList() throws IllegalStateException {
        // Null tells callers the value is free text, not limited to a list of choices.
        return null;
    }

    @Override
    public Class<?> dataType() {
        return String.class;
    }

    @Override
    public void setXML(Element us, Namespace ns) {
        assert assertXMLElement(us, ns);
        setObjectValue(XMLUtil.getContentString(us, XML_VALUE, false));
    }

    @Override
    protected Class<?> paramType() {
        return String.class;
    }
}
