package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.Persistent;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.annotation.Required;
import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Binds one field of an Actor, either a scalar or one slot of an array, and reads and writes it
 * through an Accessor.
 */
public abstract class Config implements Configurable {

    public static final String XML_CONFIG = "config";
    public static final String XML_DIM = "dimension";

    // reference back to the actor we representing
    protected Actor actor;
    /**
     * Once set, setActor accepts only an actor with this same id.
     */
    private Integer actorId; // bring  this along till save can resolve

    // properties that need to be persisted
    @Persistent
    protected Integer id;
    @Persistent
    protected int dimension;
    @Persistent
    protected String name;

    /**
     * New Configs start dirty; the set methods only raise the flag, and setDirty is the way to
     * clear it.
     */
    protected boolean dirty = true;

    protected Accessor accessor;

    /**
     * reference to the reflection field, which seperates the scalar from the array case
     */
    protected Field reflectionField;
    
    // how we're validating the data, see implementations further down
    protected Configurable.ValidationType validationType = Configurable.ValidationType.NONE;
    protected Method validationMethod = null;

    // how we're returning info about lists
    protected Method listMethod = null;

    // Units normally null meaning not a valid experimental result value
    private String units = null;
    private ActorConfigEnum unitsEnum = null;
    // utility helper to let us transform from internal value to display
    // for all but Enum unneccessary
    protected  Translator xlator = defaultTranslator;


    //
    // mapping information available from flag fields decorating configuration fields
    //

    protected Flag flagValue;

    // method prescribing when it should be enabled,
    // next level of flags
    protected Method enabledMethod = null;


    //
    // Pieces
    //

    // construction

    public Config() {
        // start with a noop proxy
        accessor = new Proxy();
    }

    // construct with required pieces, since dimension immutable, have a single type 

    public Config(Actor actor, int dimension, Field field, long flagValue)  {

        this.actor = actor;  // lovely circular reference

        this.dimension = dimension;

        this.name = field.getName();
        this.reflectionField = field;

        this.flagValue = new Flag(flagValue);

        // Runs before the accessor is created, so setActor must not use it.
        setActor(actor, true);

        // Dimension 0 is a scalar field; any other value addresses array slot dimension-1, e.g.
        // dimension 1 writes index 0.
        if (dimension == 0) accessor = new SingleValue();
        else accessor = new ArrayValue();
    }

    public Class<?> dataType() {
        return null;
    }

    //
    // identity and completeness
    //


    public boolean equals(Object obj) {
        if (obj instanceof Config) {
            Config other = (Config) obj;
            // hashCode leaves out the actor; equal Configs still share name and dimension, so
            // their hashes agree.
            if(CodeUtil.areEqual(actor,other.actor) && name.equals(other.name) && dimension==other.dimension) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return name.hashCode() ^ dimension;
    }

    public boolean isExpression() {
        return false;
    }

    public Flag flags() {
        return flagValue;
    }
  
    public boolean isPrimitive() {
        return reflectionField.getType().isPrimitive();
    }

    public boolean isRequired() {
        // Primitives are always required because they cannot hold null; other types need the
        // Required annotation, and a Config without an actor is never required.
        if (actor != null) {
            // if primitive then also default required true
            if (isPrimitive()) return true;
            Required a = reflectionField.getAnnotation(Required.class);
            return a != null;
        } else {
            return false;
        }
    }

    //
    // identification
    //

    public String storeName() { return getClass().getName(); }

    /**
     * @return the list of valid choices for the option, or null if no list
     * @throws IllegalStateException if it isnt' supposed to have a list
     */
    abstract public Object[] getList() throws IllegalStateException;


    public Configurable.ValidationType getValidationType() { return validationType;}

    // get our identifying properties

    public Integer getActorId() { return actor.getId(); }

    public Actor getActor() { return actor; }


    // we're counting on the dimensions to be immutable, since we stash the storage away
    public int getDimension() { return dimension; }
    public Integer getId() {
        return id;
    }
    public String getName() {
        return name;
    }

    public Object getValue() {
        try {
            return accessor.getValue();
        } catch (Exception e) {
            throw new WorkflowBuilderProcessingException("error getting " + name + " on " + ExecutionTrace.ident(actor), e);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    // set  the properties

    public void setDimension(int dimension) {
        if (!dirty) dirty = this.dimension != dimension;
        this.dimension = dimension;
    }
    public void setName(String name) {
        if (!dirty) dirty = CodeUtil.areDifferent(this.name, name);
        this.name = name;
    }

    public void setDisplayValue(Object value) {
        setObjectValue(xlator.userToInternal(value));
    }
    public Object getDisplayValue() {
        return xlator.internalToUser(getValue());
    }

    public void setTranslator(Translator t) {
        xlator = t;
    }
    public Translator getTranslator() {
        return xlator;
    }
  
    //
    // value manipulation
    //

    public void setObjectValue(Object value) {
        // Any Throwable from the accessor, including a failed assert, is rethrown as
        // WorkflowBuilderProcessingException.
        try {
            assert accessor != null : "null accessor for " + name + " on " + ExecutionTrace.ident(actor);
            accessor.setValue(value);           
        } catch (Throwable e) {
            throw new WorkflowBuilderProcessingException("error setting " + value + " on " + name + " on " + ExecutionTrace.ident(actor), e );
        }
    }	

    // Units normally null meaning not a valid experimental result value

    public String getUnits() {
        // At most one kind of units is set; the enum form wins if present.
        assert (units == null || unitsEnum == null);

        if (unitsEnum != null) {
            return unitsEnum.getDisplayValue().toString();
        } else {
            return units;
        }
    }

    void setUnits(String units) {
        this.units = units;    	
    }

    void setUnits(ActorConfigEnum unitsEnum) {
        this.unitsEnum = unitsEnum;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActorConfig [actorId=");
        builder.append(getActorId());
        builder.append(", dimension=");
        builder.append(dimension);
        builder.append(", dirty=");
        builder.append(dirty);
        builder.append(", id=");
        builder.append(id);
        builder.append(", name=");
        builder.append(name);
        builder.append("]");
        builder.append(Constants.newline);

        return builder.toString();
    }

    //
    // XML serialization
    //

    /** super is suppose to be extended by all descendants for the sake of consistency */
    @SuppressWarnings("unchecked")
    public Element getXML(Namespace ns) {
        Element us = new Element(XML_CONFIG, ns);
        XMLUtil.add(us, XML_NAME, getName());
        // if not a scalar add
        int dim = getDimension();
        // Scalars leave out the dimension element, and assertXMLElement checks it only when
        // dimension is nonzero.
        if (dim > 0) XMLUtil.add(us, XML_DIM, dim);
        XMLUtil.add(us, XML_VALUE, getValue());

        return us;
    }

    // superlike, overriding classes that extent us

    /** assertions that have to be true */
    @SuppressWarnings("unchecked")
    protected boolean assertXMLElement(Element us, Namespace ns) {
        String ourName = getName();
        String childName = us.getChildText(XML_NAME, ns);
        assert (ourName.equals(childName)); 
        if (dimension != 0)     assert (dimension == XMLUtil.getContentInteger(us, XML_DIM, false).intValue());
        return true;
    }

    public abstract void setXML(Element us, Namespace ns);

    Accessor getAccessor() {
        return accessor;
    }


    //
    // administrivia
    //

    private void setActorId(Integer id) {
        if (actor == null ||  CodeUtil.areEqual(id, actor.getId()))   this.actorId = id;
        else throw new IllegalArgumentException("attempt to set id " + id + " on Actor id: " + actor.getId());
    }

    protected void setActor(Actor actor, boolean dirty)  {
        // The first actor fixes actorId; a later actor with a different id is refused.
        if (actorId == null) this.actorId = actor.getId();
        else if (!actorId.equals(actor.getId()))  throw new IllegalArgumentException("attempt to set actor " + actor.getId() + " on Config with actor id: " + actorId);

        this.actor = actor;
        this.dirty = dirty;
    }

    // concerns activity logging, allow protected scope
    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected void setId(Integer id) {
        if (!dirty) this.dirty = CodeUtil.areDifferent(this.id, id);
        this.id = id;
    }

    
    //
    // enabling logic
    //

    // enabled method responds other things than just the value
    public boolean isEnabled() {
        // The disabled flag overrides enabledMethod.
        if (flaggedDisabled()) return false;
        if (enabledMethod == null) return true;
        else {
            // the method takes the same argument list as the getter
            try {
                // Scalars call the method with no arguments, array slots with their dimension.
                return (Boolean) enabledMethod.invoke(actor, accessor.methodArgs());
            } catch (Exception e) {
                throw new WorkflowBuilderProcessingException("Error invoking enabledMethod " + enabledMethod.getName() + "on actor " + ExecutionTrace.ident(actor), e );
            }
        }
    }

    public boolean flaggedDisabled() {
        // disabled flag bit
        return flagValue.isSet(128L);
    }

    public void setEnabledMethod(String methodName) {
        // Scalars need a public zero-argument method; array slots need one taking int or Integer.
        enabledMethod = accessor.findMethod(methodName, null); 
    }

    protected abstract Class<?> paramType();

    // find method given name and paramstypes
    public static Method findMethod(Object object, String name, Class<?>[]params) {

        assert object != null;
        assert name != null;
        assert params != null;

        int numArgs = params.length;

        // Searches declared methods, non-public ones included, from the actor's class upward, so a
        // subclass method wins; the first with a matching name, arity and assignable parameters is
        // returned.
        for(Class<?> clzz = object.getClass() ; clzz != null ; clzz = clzz.getSuperclass()) {
            Method [] methods = clzz.getDeclaredMethods();
            for (Method m : methods) {
                if (name.equals(m.getName())) {
                    Class<?>[] pt = m.getParameterTypes();
                    if (pt.length == numArgs) {
                        boolean matches = true;
                        for(int p = 0 ; p < numArgs ; p++) {
                            // if the parameter isn't assignable from it's not okay
                            if (!pt[p].isAssignableFrom(params[p])) {
                                matches = false;
                                break;
                            }
                        }
                        if (matches) return m;
                    }
                }
            }
        }
        return null;
    }

    //
    // inner types
    //

    protected abstract class Accessor {
        abstract Object getValue() throws Exception;
        abstract void setValue(Object value) throws Exception;
        /** place a value for this element into the actor instance field */
        abstract void directSet(Object value);	

        Object [] methodArgs() { return noArg; }
        /** fetch a method for the given name if queryType is not null use it for filtering as a single type argument (excluding dimension), if null look for 0 arg method */
        Method findMethod(String methodName, Class<?> queryType) {
            try {
                Class<?>[] args = nullArgs;
                if (queryType != null) {
                    args = new Class[1];
                    args[0] = queryType;
                }
                // getMethod sees only public methods; a missing one is reported as
                // WorkflowBuilderProcessingException.
                return actor.getClass().getMethod(methodName, args);
            } catch (Throwable e) {
                throw new WorkflowBuilderProcessingException("method " + methodName + " on " + ExecutionTrace.describe(Config.this.reflectionField) + " with null arguments not found" );
            }
        }

        ResultStatus validate(Object value) throws Exception {
            assert Config.this.validationMethod != null;
            assert Config.this.validationType == ValidationType.METHOD;

            // Scalar validators receive only the value.
            return (ResultStatus) Config.this.validationMethod.invoke(actor,  new Object[]{ value });
        }
    }




    private class Proxy extends Accessor {
        /**
         * Holds a value locally until a real accessor replaces this placeholder.
         */
        private Object value;

        private Proxy() { super(); }

        public Object getValue() { return value; }
        public void setValue(Object value) { this.value = value; }

        public void directSet(Object value) {
            this.value = value;
        }
    }


    private interface ArraySetter {
        void set(Object value) throws Exception;
    }

    private class SetThroughArray implements ArraySetter {
        public void set(Object value) throws Exception {
            // Beanutils indexed write, used when the actor has no setX(int, T) method.
            PropertyUtils.setIndexedProperty(actor, name, dimension-1, value);
        }
    }

    private class SetThroughMethod implements ArraySetter {
        final Method setMethod;

        SetThroughMethod(Method setMethod) {
            this.setMethod = setMethod;
        }

        public void set(Object value) throws Exception {
            setMethod.invoke(actor, dimension-1, value);
        }
    }


    protected class ArrayValue extends Accessor {

        protected ArrayValue() { super(); }

        private ArraySetter setter;

        private ArraySetter getSetter() {

            // Cached after the first lookup, e.g. name "gain" looks for setGain(int, paramType()).
            if (setter != null) return setter;
            // we seem to expect the setter to take a dimension index with the value

            Class<?>[] params = new Class[2];
            params[0] = Integer.TYPE;
            params[1] = paramType();
            String setterName = "set" + name.substring(0,1).toUpperCase()+name.substring(1);

            Method m = Config.findMethod(actor, setterName, params);
            if (m != null) setter = new SetThroughMethod(m);
            else  setter = new SetThroughArray();

            assert setter != null;
            return setter;
        }


        public Object getValue() throws Exception {
            return PropertyUtils.getIndexedProperty(actor,name,dimension-1);
        }
        public void setValue(Object value) throws Exception {

            // jakarta beanutils will marshall the value to the right setter somehow automatically
            if (value != null && value.equals(getValue())) return;

            // Reached only when the value differs or is null; an unchanged value leaves dirty and
            // the process state alone.
            getSetter().set(value);

            dirty =true;

            // A completed actor whose setting changed goes back to WAITING_START so it runs again.
            if (actor.getProcessState() == Actor.ProcessState.COMPLETE) actor.setProcessState(Actor.ProcessState.WAITING_START);

        }

        public void directSet(Object value) {
            assert reflectionField != null;

            // directSet writes the field itself, bypassing setters, the dirty flag and the process
            // state change; Checkpoint.rollback relies on this.
            reflectionField.setAccessible(true);

            Object whatItIs;
            try {
                whatItIs = reflectionField.get(actor);

                // The element is written into the existing array in place.
                Object []values = (Object [])whatItIs;

                assert reflectionField.getType().isArray();

                if (!reflectionField.getType().getComponentType().isEnum()) {
                    values[dimension - 1] = value;
                } else {
                    // get the enum options
                    Class<?> clz = reflectionField.getType().getComponentType();
                    Object[] consts = clz.getEnumConstants();

                    // see if we have a match from the enum itself or the enum's toString 
                    for(Object o : consts) {
                        // Array enum slots match the constant itself or its toString; null empties
                        // the slot, and any other value throws.
                        if (o == value || o.toString().equals(value)) { // OK at lower level than user
                            values[dimension - 1] = o;
                            return;
                        }
                    }
                    if (value != null) throw new WorkflowBuilderProcessingException("Unable to set value " + value + " on enum field " + reflectionField.getName());
                    values[dimension - 1] = null;
                }
            } catch (Exception e) {
                throw new WorkflowBuilderProcessingException ("Config.ArrayValue.directSet on " +  ExecutionTrace.describe(reflectionField)  + " " + value, e );
            }
        }

        /** fetch a method for the given name if queryType is not null use it for filtering as a single type argument (excluding dimension), if null look for 0 arg method */
        Method findMethod(String methodName, Class<?> queryType) {
            // With no query type, methodName(int) is tried first, then methodName(Integer).
            if (queryType == null) {
                // try an int and then an Integer then give up
                Class<?>[] singleParam = new Class[1];

                for(Class<?> iType : intTypes) {
                    singleParam[0] = iType;
                    Method m = Config.findMethod(actor, methodName, singleParam);
                    if (m != null) return m;
                }
                // no method found
                throw new WorkflowBuilderProcessingException("No method " + methodName + " on " + ExecutionTrace.describe(reflectionField)+ " which takes single argument of type int or Integer"); 
            }

            assert (queryType != null);

            // query type is the first arg and dimension the second
            Class<?>[] twoParam = new Class[2];
            // Here the query type comes first and the dimension second, e.g. m(String, int).
            twoParam[0] = queryType;
            for(Class<?> iType : intTypes) {
                twoParam[1] = iType;
                Method m = Config.findMethod(actor, methodName, twoParam);
                if (m != null) return m;
            }
            throw new WorkflowBuilderProcessingException("No method " + ExecutionTrace.justClassName(actor) + "." + methodName+ "(" + queryType.getName() + ", int or Integer) on" + ExecutionTrace.describe(reflectionField));           
        }

        ResultStatus validate(Object value) throws Exception {
            assert validationMethod != null;
            assert validationType == ValidationType.METHOD;

            // Array validators also receive the dimension as the second argument.
            return (ResultStatus) validationMethod.invoke(actor,  new Object[]{ value , dimension });
        }

        Object [] methodArgs() {
            Object [] rval =  new Object[1];
            rval[0] = dimension;
            return rval;
        }
    }


    protected class SingleValue extends Accessor {
        protected SingleValue() { super(); }

        public Object getValue() throws Exception {
            return PropertyUtils.getSimpleProperty(actor,name);
        }
        public void setValue(Object value) throws Exception {
            // jakarta beanutils will marshall the value to the right setter somehow automatically
            if (value != null && value.equals(getValue())) return;

            PropertyUtils.setSimpleProperty(actor,name,value);
            dirty =true;

            if (actor.getProcessState() == Actor.ProcessState.COMPLETE) actor.setProcessState(Actor.ProcessState.WAITING_START);
        }

        public void directSet(Object value) {

            try {
                assert reflectionField != null;
                reflectionField.setAccessible(true);

                // Field.set rejects a value of the wrong type, including null for a primitive; the
                // error is wrapped below.
                if (!reflectionField.getType().isEnum()) {
                    reflectionField.set(actor, value);
                } else {
                    // get the enum options
                    Class<?> clz = reflectionField.getType();
                    Object[] consts = clz.getEnumConstants();

                    boolean found = false;

                    // see if we have a match either from the enum itself, the enum's toString 
                    // or the enum value name
                    for(Object o : consts) {
                        Enum<?> e = (Enum <?>) o;
                        String display = e.toString();
                        String name  = e.name();
                        // Matches the constant itself, its toString or its name; no match throws.
                        if (e == value || display.equals(value) || name.equals(value)) { // OK at lower level than user
                            reflectionField.set(actor, o);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        throw new WorkflowBuilderProcessingException("Unable to set value " + value + " on enum field " + reflectionField.getName());
                    }
                }
            } catch (Exception e) {
                throw new WorkflowBuilderProcessingException ("Config.SingleValue.directSet on " +  ExecutionTrace.describe(reflectionField)  + " " + value, e );
            }

        }


    }

    //
    // utility classes
    //

    private static final Class<?>[] nullArgs = new Class[0];
    /**
     * isAssignableFrom does no boxing, so int and Integer parameters have to be queried
     * separately.
     */
    private static final Class<?>[] intTypes = { Integer.TYPE, Integer.class };
    private static final Object [] noArg = new Object[0];

    /**
     * Identity translator, used unless setTranslator installs another.
     */
    static final Translator defaultTranslator = new Translator() {        
        public Object userToInternal(Object value) { return value; }
        public Object internalToUser(Object value) { return value; }
    };

    // translator to translate internal to display and back
    public static interface Translator {
        Object userToInternal(Object value);
        Object internalToUser(Object value);
    }








}
