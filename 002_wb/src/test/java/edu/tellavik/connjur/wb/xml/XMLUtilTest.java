/*
 * Checks that an enum value written with XMLUtil.add is read back by XMLUtil.getEnum, even when a
 * constant has its own body.
 */
package edu.tellavik.connjur.wb.xml;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

public class XMLUtilTest {

    private enum Step {
        /**
         * FIRST's body makes it an anonymous subclass whose toString differs from its name.
         */
        FIRST {
            @Override
            public String toString() {
                return "first";
            }
        },
        SECOND
    }

    @Test
    public void enumWithConstantBodyIsReadBack() {
        Element e = new Element("step");
        XMLUtil.add(e, "value", Step.SECOND);
        assertEquals(Step.SECOND, XMLUtil.getEnum(Step.FIRST, e, "value"));
    }
}
