/*
 * Handles an enum setting, or one slot of an enum array. Its choices are the enum's constants
 * unless setListMethod switches to a dynamic list, which then comes from a method called on the
 * actor. XML values are matched against the constants by name or by display text.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.lang.reflect.Field;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An enum setting, or one slot of an enum array; its choices are the enum's constants unless a
 * list method gives them.
 */
public class ActorConfigEnum extends Config {

    private final Class<?> enumType;

    public ActorConfigEnum(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
        Class<?> type = field.getType();
        // For an array field each slot holds one constant, so the component type is the enum.
        enumType = type.isArray() ? type.getComponentType() : type;
        validationType = ValidationType.STATIC_LIST;
    }

    void setListMethod(String methodName) {
        // Once this is called, getList calls the found method instead of returning the constants.
        listMethod = accessor.findMethod(methodName, null);
        validationType = ValidationType.DYNAMIC_LIST;
    }

    @Override
    public Object[] getList() throws IllegalStateException {
        if (validationType == ValidationType.DYNAMIC_LIST) {
            try {
                // Any failure, including a result that is not an Object[], is wrapped with the
                // actor's identity.
                return (Object[]) listMethod.invoke(actor, accessor.methodArgs());
            } catch (Exception e) {
                throw new WorkflowBuilderProcessingException("Error invoking " + listMethod.getName() + " on actor " + ExecutionTrace.ident(actor), e);
            }
        }
        return enumType.getEnumConstants();
    }

    @Override
    public Class<?> dataType() {
        return enumType;
    }

    /**
     * The value is read by constant name, or by the text the constant shows.
     */
    @Override
    public void setXML(Element us, Namespace ns) {
        assert assertXMLElement(us, ns);
        String text = XMLUtil.getContentString(us, XML_VALUE, false);
        Object value = null;
        if (text != null) {
            for (Object o : enumType.getEnumConstants()) {
                // The first constant whose name or toString equals the text wins; the comparison
                // is case-sensitive and the text is not trimmed.
                if (((Enum<?>) o).name().equals(text) || o.toString().equals(text)) {
                    value = o;
                    break;
                }
            }
            if (value == null) {
                // Unknown text is an error, while absent text sets the value to null.
                throw new WorkflowBuilderProcessingException("no " + enumType.getSimpleName() + " " + text + " for " + name);
            }
        }
        setObjectValue(value);
    }

    @Override
    protected Class<?> paramType() {
        return enumType;
    }
}
