package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A numeric setting: a new value is checked against its range, its list of choices or its
 * validator method before it is set.
 *
 * @param <T> Integer or Float
 */
public abstract class ActorConfigNumeric<T extends Number & Comparable<T>> extends Config implements NumericRange<T> {

    /** validate value of a static range that checks only the minimum */
    static final String LOWER_BOUND_ONLY = "lbound";
    /** validate value of a static range that checks only the maximum */
    static final String UPPER_BOUND_ONLY = "ubound";

    /**
     * Outcome of {@link ActorConfigNumeric#trySet}: the value as converted, and whether it was set.
     */
    public static class SetResult {
        public Object computed;
        public ResultStatus status;
    }

    private Actor.MinMax<T> staticRange;
    private Method rangeMethod;
    private Object[] staticList;

    protected ActorConfigNumeric(Actor actor, int dimension, Field field, long flagValue) {
        super(actor, dimension, field, flagValue);
    }

    /**
     * @return the value converted to the setting's type; null stays null
     * @throws RuntimeException if it cannot be converted
     */
    protected abstract T convert(Object value);

    //
    // how values are checked; set once when the Config is built
    //

    /**
     * @param range fixed range; a null bound is open
     */
    void setStaticRange(Actor.MinMax<T> range) {
        staticRange = range;
        validationType = ValidationType.STATIC_RANGE;
    }

    void setRangeMethod(String methodName) {
        rangeMethod = accessor.findMethod(methodName, null);
        validationType = ValidationType.DYNAMIC_RANGE;
    }

    void setStaticList(Object[] list) {
        staticList = list;
        validationType = ValidationType.STATIC_LIST;
    }

    void setListMethod(String methodName) {
        listMethod = accessor.findMethod(methodName, null);
        validationType = ValidationType.DYNAMIC_LIST;
    }

    void setValidationMethod(String methodName) {
        validationMethod = accessor.findMethod(methodName, paramType());
        validationType = ValidationType.METHOD;
    }

    //
    // NumericRange
    //

    @Override
    public boolean hasRange() {
        return validationType == ValidationType.STATIC_RANGE || validationType == ValidationType.DYNAMIC_RANGE;
    }

    /**
     * @return a copy of the current range, so a later change of the actor's range is seen as a
     *         new range
     */
    @SuppressWarnings("unchecked")
    @Override
    public Actor.MinMax<T> getRange() throws IllegalStateException {
        Actor.MinMax<T> range;
        switch (validationType) {
        case STATIC_RANGE:
            range = staticRange;
            break;
        case DYNAMIC_RANGE:
            range = (Actor.MinMax<T>) invoke(rangeMethod);
            break;
        default:
            throw new IllegalStateException(getName() + " has no range");
        }
        return new Actor.MinMax<T>(range.min, range.max);
    }

    @Override
    public boolean supportsSet() {
        return true;
    }

    //
    // Config
    //

    /**
     * @return the allowed values, or null if the value is not limited to a list
     */
    @Override
    public Object[] getList() throws IllegalStateException {
        switch (validationType) {
        case STATIC_LIST:
            return staticList;
        case DYNAMIC_LIST:
            return (Object[]) invoke(listMethod);
        default:
            return null;
        }
    }

    @Override
    public Class<?> dataType() {
        return paramType();
    }

    @Override
    public void setXML(Element us, Namespace ns) {
        assert assertXMLElement(us, ns);
        String text = XMLUtil.getContentString(us, XML_VALUE, false);
        setObjectValue(text == null ? null : convert(text));
    }

    //
    // setting
    //

    /**
     * Set the value if it passes the check.
     *
     * @return GOOD, or why the value was refused
     */
    public ResultStatus setValue(Object value) {
        return trySet(value).status;
    }

    /**
     * Convert and check the value, and set it if good.
     */
    public SetResult trySet(Object value) {
        SetResult sr = new SetResult();
        sr.computed = value;
        T converted;
        try {
            converted = convert(value);
        } catch (RuntimeException e) {
            sr.status = new ResultStatus(getName() + ": " + value + " is not a number", e);
            return sr;
        }
        sr.computed = converted;
        sr.status = check(converted);
        if (sr.status.isGood()) {
            try {
                setObjectValue(converted);
            } catch (WorkflowBuilderProcessingException e) {
                sr.status = new ResultStatus(e.getMessage(), e);
            }
        }
        return sr;
    }

    /**
     * @return GOOD if the value passes the setting's check, else why not
     */
    private ResultStatus check(T value) {
        if (value == null) {
            return isRequired() ? new ResultStatus(getName() + " requires a value") : ResultStatus.GOOD;
        }
        switch (validationType) {
        case STATIC_RANGE:
        case DYNAMIC_RANGE:
            Actor.MinMax<T> range = getRange();
            if (range.min != null && value.compareTo(range.min) < 0) {
                return new ResultStatus(getName() + " " + value + " is below the minimum " + range.min);
            }
            if (range.max != null && value.compareTo(range.max) > 0) {
                return new ResultStatus(getName() + " " + value + " is above the maximum " + range.max);
            }
            return ResultStatus.GOOD;
        case STATIC_LIST:
        case DYNAMIC_LIST:
            Object[] list = getList();
            Object display = xlator.internalToUser(value);
            if (list != null) {
                for (Object o : list) {
                    if (value.equals(o) || (display != null && display.equals(o))) {
                        return ResultStatus.GOOD;
                    }
                }
            }
            return new ResultStatus(getName() + " " + value + " is not one of the choices");
        case METHOD:
            try {
                ResultStatus rs = accessor.validate(value);
                return rs != null ? rs : ResultStatus.GOOD;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                return new ResultStatus("validating " + getName(), cause instanceof Exception ? (Exception) cause : e);
            } catch (Exception e) {
                return new ResultStatus("validating " + getName(), e);
            }
        default:
            return ResultStatus.GOOD;
        }
    }

    /**
     * Call a range or list method of the actor: scalars with no argument, array slots with their
     * dimension.
     */
    private Object invoke(Method m) {
        try {
            return m.invoke(actor, accessor.methodArgs());
        } catch (Exception e) {
            throw new WorkflowBuilderProcessingException("Error invoking " + m.getName() + " on actor " + ExecutionTrace.ident(actor), e);
        }
    }
}
