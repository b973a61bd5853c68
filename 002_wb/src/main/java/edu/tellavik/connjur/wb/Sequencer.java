package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A step of a dataflow: a {@link FlowActor} with its settings and formulas. The rows of a stored
 * sequencer (the actor, its settings and formulas) are written and read by {@link DataAccess}.
 */
public class Sequencer extends ActorElement implements Storable<Sequencer> {

	/** XML element of a sequencer */
	public static final String XML_ELEMENT = "flowactor";
	/** XML element holding the actor's class */
	public static final String XML_CLASS = "classname";
	/** XML element holding whether the actor is bypassed */
	public static final String XML_BYPASSED = "bypassed";

	public Sequencer(FlowActor actor) {
		super(actor);
	}

	@Override
	public FlowActor getActor() {
		return (FlowActor) super.getActor();
	}

	/**
	 * @return true when the actor is skipped and its input passed on unchanged
	 */
	public boolean isBypassed() {
		return getActor().isBypassed();
	}

	/**
	 * @return a sequencer with a new actor of the same class, the same settings, formulas and
	 *  bypass, not part of any dataflow
	 */
	public Sequencer copy() {
		Sequencer copy = new Sequencer(getActor().createAnother());
		for (Config c : getConfigs()) {
			Config other = copy.getConfig(c.getName(), c.getDimension());
			if (other != null) {
				other.getAccessor().directSet(c.getValue());
			}
		}
		for (ConfigExpression ce : getVariables()) {
			if (!ce.isDeletePending()) {
				ActorConfigNumeric<?> supported = ce.getSupported();
				copy.addFormula(copy.getConfig(supported.getName(), supported.getDimension()), ce.getFormula());
			}
		}
		copy.getActor().setBypassed(isBypassed());
		return copy;
	}

	/**
	 * Makes an actor that works on one dimension work on the given one; other actors are left
	 * as they are.
	 * @param activeDimension zero-based dimension
	 */
	public void setActiveDimension(int activeDimension) {
		if (hasActiveConfig()) {
			((ActiveDimensionActor) getActor()).setDimension(activeDimension + 1);
		}
	}

	/**
	 * @return true when the actor has an active dimension setting
	 */
	public boolean hasActiveConfig() {
		return getActor() instanceof ActiveDimensionActor;
	}

	public DataElement outputs() {
		return getActor().outputs();
	}

	public void save(DataAccess da) {
		try {
			da.save(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("saving " + ExecutionTrace.ident(getActor()), e);
		}
	}

	public void delete(DataAccess da) {
		try {
			da.delete(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("deleting " + ExecutionTrace.ident(getActor()), e);
		}
	}

	public boolean preStore(DataAccess da) throws Exception {
		return true;
	}

	public void postStore(DataAccess da) throws Exception {
	}

	public Sequencer postRestore(DataAccess da) throws Exception {
		return this;
	}

	public void preDelete(DataAccess da) throws Exception {
	}

	/**
	 * @param da database access
	 * @param actorId id of the sequencer's actor
	 * @return the stored sequencer
	 */
	public static Sequencer databaseFetch(DataAccess da, int actorId) throws Exception {
		return da.get(Sequencer.class, actorId);
	}

	/**
	 * @param da database access
	 * @param dataflowId id of a dataflow
	 * @return the stored sequencers of the dataflow
	 */
	public static Collection<Sequencer> databaseFetchAll(DataAccess da, Integer dataflowId) throws Exception {
		return da.getCollection(Sequencer.class, dataflowId);
	}

	public Element getXML(Namespace ns) {
		return actorXML(this, ns);
	}

	/**
	 * @return the actor element as XML: the actor's class, whether it is bypassed, its settings
	 *  and formulas
	 */
	static Element actorXML(ActorElement ae, Namespace ns) {
		FlowActor actor = (FlowActor) ae.getActor();
		Element us = new Element(XML_ELEMENT, ns);
		XMLUtil.add(us, XML_CLASS, actor.getClass().getName());
		XMLUtil.add(us, XML_BYPASSED, actor.isBypassed());
		for (Config c : ae.getConfigs()) {
			us.addContent(c.getXML(ns));
		}
		for (ConfigExpression ce : ae.getVariables()) {
			if (!ce.isDeletePending()) {
				us.addContent(ce.getXML(ns));
			}
		}
		return us;
	}

	/**
	 * @param xml a flowactor element, as {@link #getXML(Namespace)} writes it
	 * @return a sequencer with a new actor set up as the XML says
	 */
	@SuppressWarnings("unchecked")
	public static Sequencer createFromXML(Element xml) {
		Namespace ns = xml.getNamespace();
		String className = XMLUtil.getContentString(xml, XML_CLASS, false);
		FlowActor actor;
		try {
			actor = (FlowActor) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("creating actor " + className, e);
		}
		Sequencer sqr = new Sequencer(actor);
		for (Element ce : (List<Element>) xml.getChildren(Config.XML_CONFIG, ns)) {
			sqr.configFor(ce, ns).setXML(ce, ns);
		}
		for (Element ee : (List<Element>) xml.getChildren(ConfigExpression.XML_EXPRESSION, ns)) {
			sqr.addFormula(sqr.configFor(ee, ns), ee.getChildText(Configurable.XML_VALUE, ns));
		}
		Boolean bypassed = XMLUtil.getContentBoolean(xml, XML_BYPASSED);
		actor.setBypassed(bypassed != null && bypassed);
		return sqr;
	}

	/**
	 * Puts a formula on a numeric setting without evaluating it: the setting's value comes with
	 * it, and the new actor has no input yet to evaluate it on.
	 */
	private void addFormula(Config config, String formula) {
		restoreFormula((ActorConfigNumeric<?>) config, formula);
	}

	/**
	 * @return the setting a config or expression element names
	 */
	private Config configFor(Element xml, Namespace ns) {
		String name = xml.getChildText(Configurable.XML_NAME, ns);
		Integer dimension = XMLUtil.getContentInteger(xml, Configurable.XML_DIMENSION, true);
		Config c = getConfig(name, dimension == null ? 0 : dimension);
		if (c == null) {
			throw new WorkflowBuilderProcessingException("no setting " + name + " on " + ExecutionTrace.justClassName(getActor()));
		}
		return c;
	}

	public void dumpDatabaseKeys(PrintStream out) {
		dumpKeys(this, out);
	}

	static void dumpKeys(ActorElement ae, PrintStream out) {
		out.println(ExecutionTrace.justClassName(ae) + " actor id " + ae.getId() + " dataflow " + ae.getDataflowId()
				+ " branch " + ae.getBranch() + " seq " + ae.getSeq() + " parent branch " + ae.getParentBranch());
	}
}
