package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.EnabledMethod;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.annotation.TranslatorMethod;
import edu.tellavik.connjur.wb.annotation.Units;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An actor as an element of a dataflow, with its settings: one Config for each annotated field of
 * the actor (one per slot of an array field), and the formulas (ConfigExpressions) that compute
 * some of them.
 */
public abstract class ActorElement implements DataflowElement {

    private static Logger lg = Logger.getLogger(ActorElement.class);

    private final Actor actor;
    private final List<Config> configs;
    private final List<ConfigExpression> variables = new ArrayList<ConfigExpression>();
    private boolean deletePending = false;
    /** node the formulas take their input from, once known */
    private NodeForActor owner;

    protected ActorElement(Actor actor) {
        this.actor = actor;
        this.configs = buildConfigs(actor);
    }

    public Actor getActor() {
        return actor;
    }

    //
    // settings
    //

    /**
     * @return the settings, those of superclass fields first
     */
    public Collection<Config> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    /**
     * @param name field name
     * @param dimension 0 for a scalar field, k for slot k-1 of an array field
     * @return the setting, or null
     */
    public Config getConfig(String name, int dimension) {
        for (Config c : configs) {
            if (c.getName().equals(name) && c.getDimension() == dimension) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return the formulas, including those marked for deletion
     */
    public Collection<ConfigExpression> getVariables() {
        return Collections.unmodifiableList(variables);
    }

    /**
     * Compute a numeric setting from a formula such as "=d/2". A formula already on the setting is
     * replaced.
     *
     * @return GOOD, or why the formula was refused; a refused formula leaves the setting as it was
     */
    public ResultStatus setFormula(ActorConfigNumeric<?> config, String formula) {
        ConfigExpression ce = null;
        for (ConfigExpression v : variables) {
            if (v.getSupported() == config) {
                ce = v;
            }
        }
        boolean isNew = ce == null;
        if (isNew) {
            ce = new ConfigExpression(config);
        }
        ResultStatus rs = ce.setFormula(formula);
        if (rs.isGood()) {
            ce.setDeletePending(false);
            if (isNew) {
                variables.add(ce);
                if (owner != null) {
                    ce.setupListener(owner);
                }
            }
        }
        return rs;
    }

    /**
     * Put back a stored value straight into the actor's field, as Sequencer.copy puts values, so
     * that no setter acts on a half restored actor.
     */
    public void restoreValue(Config config, Object value) {
        config.getAccessor().directSet(value);
    }

    /**
     * Put back a stored formula without evaluating it.
     */
    public void restoreFormula(ActorConfigNumeric<?> config, String formula) {
        ConfigExpression ce = new ConfigExpression(config);
        ce.directSetFormula(formula);
        ce.setInDB(true);
        variables.add(ce);
    }

    /**
     * Let the formulas follow the data reaching the node, now and when added later.
     */
    void setupListeners(NodeForActor nfa) {
        owner = nfa;
        for (ConfigExpression ce : variables) {
            ce.setupListener(nfa);
        }
    }

    //
    // DataflowElement: identity and position are the actor's
    //

    @Override
    public Integer getDataflowId() {
        return actor.getWorkflowId();
    }

    @Override
    public Integer getId() {
        return actor.getId();
    }

    @Override
    public int getSeq() {
        return actor.getSeq();
    }

    @Override
    public void setSeq(int seq) {
        actor.setSeq(seq);
    }

    @Override
    public int getBranch() {
        return actor.getBranch();
    }

    @Override
    public void setBranch(int branch) {
        actor.setBranch(branch);
    }

    @Override
    public void setWorkflowId(Integer workflowId) {
        actor.setWorkflowId(workflowId);
    }

    @Override
    public int getParentBranch() {
        return actor.getParentBranch();
    }

    @Override
    public void setParentBranch(int parentBranch) {
        actor.setParentBranch(parentBranch);
    }

    @Override
    public String getDescription() {
        return actor.getCurrentDescription();
    }

    @Override
    public boolean isDeletePending() {
        return deletePending;
    }

    /**
     * @param delete true to mark the element for deletion, false to keep it
     * @param problem true if it is dropped because something went wrong
     */
    @Override
    public void setDelete(boolean delete, boolean problem) {
        if (delete && problem) {
            lg.warn("dropping " + ExecutionTrace.ident(actor) + " after a problem");
        }
        deletePending = delete;
    }

    @Override
    public String toString() {
        return ExecutionTrace.justClassName(this) + " " + actor;
    }

    //
    // building the Configs from the annotated fields
    //

    private static List<Config> buildConfigs(Actor actor) {
        LinkedList<Class<?>> classes = new LinkedList<Class<?>>();
        for (Class<?> c = actor.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.addFirst(c);
        }
        List<Config> rval = new ArrayList<Config>();
        List<Field> unitFields = new ArrayList<Field>();
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                if (addConfigs(actor, f, rval) && f.getAnnotation(Units.class) != null) {
                    unitFields.add(f);
                }
            }
        }
        for (Field f : unitFields) {
            setUnits(f, rval);
        }
        return rval;
    }

    /**
     * Add the Configs of one field, if it is annotated.
     *
     * @return true if it was
     */
    private static boolean addConfigs(Actor actor, Field f, List<Config> configs) {
        ConfigInteger ci = f.getAnnotation(ConfigInteger.class);
        ConfigFloat cf = f.getAnnotation(ConfigFloat.class);
        ConfigEnum ce = f.getAnnotation(ConfigEnum.class);
        ConfigBoolean cb = f.getAnnotation(ConfigBoolean.class);
        ConfigString cs = f.getAnnotation(ConfigString.class);
        if (ci == null && cf == null && ce == null && cb == null && cs == null) {
            return false;
        }
        int first = 0;
        int last = 0;
        if (f.getType().isArray()) {
            f.setAccessible(true);
            try {
                Object array = f.get(actor);
                first = 1;
                last = array == null ? 0 : Array.getLength(array);
            } catch (IllegalAccessException e) {
                throw new WorkflowBuilderProcessingException("reading " + ExecutionTrace.describe(f), e);
            }
        }
        for (int dim = first; dim <= last; dim++) {
            Config c;
            if (ci != null) {
                c = intConfig(actor, dim, f, ci);
            } else if (cf != null) {
                c = floatConfig(actor, dim, f, cf);
            } else if (ce != null) {
                c = enumConfig(actor, dim, f, ce);
            } else if (cb != null) {
                c = new ActorConfigBoolean(actor, dim, f, flags(cb.flags()));
                setEnabled(c, cb.enabled());
            } else {
                c = new ActorConfigString(actor, dim, f, flags(cs.flags()));
                setEnabled(c, cs.enabled());
            }
            setTranslator(actor, f, c);
            configs.add(c);
        }
        return true;
    }

    private static Config intConfig(Actor actor, int dim, Field f, ConfigInteger a) {
        ActorConfigInt c = new ActorConfigInt(actor, dim, f, flags(a.flags()));
        if (a.staticRange().length > 0) {
            ConfigInteger.IntegerRange r = a.staticRange()[0];
            c.setStaticRange(new Actor.MinMax<Integer>(
                    ActorConfigNumeric.UPPER_BOUND_ONLY.equals(r.validate()) ? null : r.min(),
                    ActorConfigNumeric.LOWER_BOUND_ONLY.equals(r.validate()) ? null : r.max()));
        } else if (a.rangeMethod().length > 0) {
            c.setRangeMethod(a.rangeMethod()[0].value());
        } else if (a.staticList().length > 0) {
            int[] values = a.staticList()[0].value();
            Integer[] list = new Integer[values.length];
            for (int i = 0; i < values.length; i++) {
                list[i] = values[i];
            }
            c.setStaticList(list);
        } else if (a.listMethod().length > 0) {
            c.setListMethod(a.listMethod()[0].value());
        }
        setEnabled(c, a.enabled());
        return c;
    }

    private static Config floatConfig(Actor actor, int dim, Field f, ConfigFloat a) {
        ActorConfigFloat c = new ActorConfigFloat(actor, dim, f, flags(a.flags()));
        if (a.staticRange().length > 0) {
            ConfigFloat.FloatRange r = a.staticRange()[0];
            c.setStaticRange(new Actor.MinMax<Float>(
                    ActorConfigNumeric.UPPER_BOUND_ONLY.equals(r.validate()) ? null : r.min(),
                    ActorConfigNumeric.LOWER_BOUND_ONLY.equals(r.validate()) ? null : r.max()));
        } else if (a.rangeMethod().length > 0) {
            c.setRangeMethod(a.rangeMethod()[0].value());
        } else if (a.method().length > 0) {
            c.setValidationMethod(a.method()[0].value());
        }
        setEnabled(c, a.enabled());
        return c;
    }

    private static Config enumConfig(Actor actor, int dim, Field f, ConfigEnum a) {
        ActorConfigEnum c = new ActorConfigEnum(actor, dim, f, flags(a.flags()));
        if (a.listMethod().length > 0) {
            c.setListMethod(a.listMethod()[0].value());
        }
        setEnabled(c, a.enabled());
        return c;
    }

    private static long flags(Flags[] flags) {
        return flags.length > 0 ? flags[0].value() : 0L;
    }

    private static void setEnabled(Config c, EnabledMethod[] enabled) {
        if (enabled.length > 0) {
            c.setEnabledMethod(enabled[0].value());
        }
    }

    private static void setTranslator(Actor actor, Field f, Config c) {
        TranslatorMethod tm = f.getAnnotation(TranslatorMethod.class);
        if (tm == null) {
            return;
        }
        Method m = Config.findMethod(actor, tm.value(), new Class<?>[0]);
        if (m == null) {
            throw new WorkflowBuilderProcessingException("No translator method " + tm.value() + " for " + ExecutionTrace.describe(f));
        }
        try {
            m.setAccessible(true);
            c.setTranslator((Config.Translator) m.invoke(actor));
        } catch (Exception e) {
            throw new WorkflowBuilderProcessingException("Error invoking " + tm.value() + " for " + ExecutionTrace.describe(f), e);
        }
    }

    /**
     * Units naming an enum setting of the actor show that setting's value (of the same dimension,
     * or the scalar one); any other text is shown as it is.
     */
    private static void setUnits(Field f, List<Config> configs) {
        String units = f.getAnnotation(Units.class).value();
        for (Config c : configs) {
            if (c.reflectionField != f) {
                continue;
            }
            ActorConfigEnum unitsConfig = null;
            for (Config u : configs) {
                if (u instanceof ActorConfigEnum && u.getName().equals(units)
                        && (u.getDimension() == 0 || u.getDimension() == c.getDimension())) {
                    unitsConfig = (ActorConfigEnum) u;
                }
            }
            if (unitsConfig != null) {
                c.setUnits(unitsConfig);
            } else {
                c.setUnits(units);
            }
        }
    }
}
