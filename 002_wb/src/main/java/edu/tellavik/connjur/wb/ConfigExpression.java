package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.Persistent;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.xml.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/** Manage an expression to control a configurable parameter 
 * @opt operations
 * @navassoc - 1 - ActorConfigNumeric
*/
public class ConfigExpression implements Configurable, NumericRange, ActorListener {

	/**
	 * Target parameter whose value this formula computes; equals and hashCode both depend on it,
	 * so it must stay non-null.
	 */
	private ActorConfigNumeric<?> supported;
	private JexlContext actorContext;
	@Persistent
	private String formula;
	private Expression currentExpression;
	private Object computedValue = new Integer(0);

	/**
	 * Base context exposes no variables: has() is false for every name and get/set throw, so a
	 * formula with any variable fails to evaluate.
	 */
	private class ActorContext implements JexlContext {
		public void set(String name, Object value) {
			throw new UnsupportedOperationException();
		}

		public Object get(String name) {
			throw new UnsupportedOperationException();
		}

		public boolean has(String name) {
			return false;
		}

	}
	
	public static final String XML_EXPRESSION = "expression";
	
	private class ActiveDimensionActorContext extends ActorContext  {
		ActiveDimensionActor actor;
		
		public ActiveDimensionActorContext(ActiveDimensionActor actor) {
			this.actor = actor;
		}

		/**
		 * Variables are read live from the actor's current input element at evaluation time, so
		 * the same formula can yield a new value after the input changes.
		 */
		@Override
		public Object get(String name) {
			SweepWidthDataElement swde = actor.getInputElement();
			// Takes the zero-indexed active dimension because getDataByDim is indexed that way.
			int dim = actor.getActiveZeroIndexed();
			DimData dd = swde.getDataByDim(dim);
			// Lookups ignore case, so "D", "SW" and "SF" match the same variables as "d", "sw" and
			// "sf".
			String lname = name.toLowerCase();
			if (lname.equals(DIMENSION_VAR)) {
				return dd.getSize();
			} else if (lname.equals(SPECTRAL_FREQUENCY_VAR)) {
				return dd.getSpectralFrequency();
			} else if (lname.equals(SWEEP_WIDTH_VAR)) {
				return dd.getSweepWidth();
			}
			throw new UnsupportedOperationException();
		}

		/**
		 * Only d and sf are reported as present here; get() also answers sw.
		 */
		@Override
		public boolean has(String name) {
			String lname = name.toLowerCase();
			if (lname.equals(DIMENSION_VAR) || lname.equals(SPECTRAL_FREQUENCY_VAR)) {
				return true;
			}
			return false;
		}
	}

	private boolean isInDB = false;
	private boolean deletePending; // true if this expression was saved, and the configuration has been changed since.
	private NodeForActor owner = null;
	
	/**
	 * One engine is shared by every expression; its function table is filled once in the static
	 * block below.
	 */
	private static final JexlEngine engine = new JexlEngine();
	
	static {
		Map<String, Object> fmap = new HashMap<String, Object>();
		// A null namespace key puts NMRMath's methods in the default namespace, so formulas call
		// them without a prefix.
		fmap.put(null, NMRMath.class);
		engine.setFunctions(fmap);
	}
	
	/**
	 * Two expressions are equal when they target the same parameter with the same formula text.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ConfigExpression) {
			ConfigExpression other = (ConfigExpression) obj;
			if (supported.equals(other.supported) && CodeUtil.areEqual(formula, other.formula)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Hashes the target alone, which stays consistent with equals because equal expressions share
	 * a target.
	 */
	@Override
	public int hashCode() {
		return supported.hashCode();
	}

	/** formula variable for the size of the active dimension */
	public static final String DIMENSION_VAR = "d";
	
	/** formula variable for the sweep width of the active dimension */
	public static final String SWEEP_WIDTH_VAR = "sw";

	/** formula variable for the spectral frequency of the active dimension */
	public static final String SPECTRAL_FREQUENCY_VAR = "sf";
	
	private static Logger lg = Logger.getLogger(ConfigExpression.class);
	/** Constructor for ConfigExpression */
	public ConfigExpression(ActorConfigNumeric<?> supported) {
		assert supported != null;
		this.supported = supported;
		Actor actor = supported.getActor();
		if (actor instanceof ActiveDimensionActor) {
			actorContext = new ActiveDimensionActorContext( (ActiveDimensionActor) actor);
		} else {
			actorContext = new ActorContext();
		}
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.Configurable#isExpression()
	 */
	public boolean isExpression() {
		return true;
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#dataType()
	 */
	public Class<?> dataType() {
		return supported.dataType();
	}

	/*
	 * @see edu.tellavik.connjur.wb.NumericRange#hasRange()
	 */
	@Override
	public boolean hasRange() {
		return supported.hasRange();
	}

	/*
	 * @see edu.tellavik.connjur.wb.NumericRange#getRange()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Actor.MinMax<?> getRange() throws IllegalStateException {
		return supported.getRange();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#supportsSet()
	 */
	@Override
	public boolean supportsSet() {
		return false;
	}

	public ActorConfigNumeric<?> getSupported() {
		return supported;
	}

	/** @return the current computed value.
	 *  May not yet have been verified by PR&V
	 */
	public Object getComputedValue() {
		return computedValue;
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getValue()
	 */
	@Override
	public Object getValue() {
		return formula;
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getDisplayValue()
	 */
	@Override
	public Object getDisplayValue() {
		return formula;
	}

	/** @return the formula */
	public String getFormula() {
		return formula;
	}
	
	/**
	 * @return true if the variable has been saved to the DB
	 */
	public boolean isInDB() {
		return isInDB;
	}

	/**
	 * @param isInDB the isInDB to set
	 */
	public void setInDB(boolean isInDB) {
		this.isInDB = isInDB;
	}
	
	/**
	 * @return the deletePending
	 */
	public boolean isDeletePending() {
		return deletePending;
	}

	/**
	 * @param deletePending the deletePending to set
	 */
	public void setDeletePending(boolean deletePending) {
		this.deletePending = deletePending;
	}
	
	/**
	 * Restores state without evaluating: the computed value is copied from the target's current
	 * value, and the target is not written.
	 */
	void directSetFormula(String formula) {  // used to restore from database
		this.formula = formula;
		computedValue = supported.getValue();
		currentExpression = engine.createExpression(formula);
	}
	
	
	/** sets the value of supported field to expression.
	 *  supported field is not modified if evaluation/setting vetoed by PR&V
	 * @param value  formula to set
	 * @return ResultStatus  indicates whether veto'd by prv
	 */
	public ResultStatus setFormula(String value){
		String formula = value.trim();
		// An input such as "=d/2" is parsed as "d/2".
		if (formula.indexOf('=') == 0) {
			formula = formula.substring(1); // remove leading '='
		}
		if (lg.isInfoEnabled()) {
			lg.info("parsing " + formula);
		}
		// A parse failure returns early, leaving formula, computedValue and the target unchanged;
		// currentExpression is only replaced when parsing succeeds.
		Expression previousExpression = currentExpression;
		try {
			currentExpression = engine.createExpression(formula);
		} catch (Exception e) {
			return new ResultStatus("Invalid expression", e);
		}
		// Previous values are kept so a veto or evaluation failure can restore the old formula and
		// computed value.
		String previousFormula = this.formula;
		Object previousComputed = computedValue;
		this.formula = formula;
		ResultStatus rs = setSupportedValue();
		// On failure the previous parse is restored as well, so the next re-evaluation from
		// actorChanged keeps using the formula in force.
		if (!rs.isGood()) {
			// revert
			this.formula = previousFormula;
			computedValue = previousComputed;
			currentExpression = previousExpression;
		}
		return rs;
	}
	/** @see edu.tellavik.connjur.wb.event.ActorListener#actorChanged(edu.tellavik.connjur.wb.event.ActorEvent) */
	public void actorChanged(ActorEvent event) {
		// Events must come from the upstream producer; an event from the target's own actor would
		// mean the listener loops on itself.
		assert event.getSource() != supported.getActor();
		if (event.getReason() == ActorEvent.Reason.DATA_HAS_CHANGED) {
			evaluate(true);
		}
	}

	/**
	 * Evaluates the formula on the actor's current input; a value the setting refuses throws.
	 * @param tell true to tell the actor's listeners of a new value
	 */
	void evaluate(boolean tell) {
		@SuppressWarnings("unchecked")
		Object before = supported.getValue();
		ResultStatus rs = setSupportedValue();
		if (!rs.isGood()) {
			String err = "Error setting " + ExecutionTrace.justClassName(supported.getActor()) + 
						" field " + supported.getName() +
						" using formula " + formula;
			// Failure here is thrown rather than returned, because a listener has no caller to
			// receive a ResultStatus.
			throw new WorkflowBuilderProcessingException(err);
		}
		// Listeners downstream are notified only when the value really changed, which keeps
		// change events from cycling through the workflow.
		if (tell && !supported.getValue().equals(before)) {
			supported.getActor().notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
		}
	}

	/** set the value of the supported instance with current formula.
	 * If target has a dimension associated with it, it is used to get
	 * information for variable in the formula.  
	 * <br/>
	 * Note that not all targets can be set in readonly mode.
	 * <br/>
	 * @return ResultStatus  true = good
	 */
	@SuppressWarnings("unchecked")
	private ResultStatus setSupportedValue() {
		// Requires a prior successful setFormula or directSetFormula.
		assert currentExpression != null;
		try {
			if (lg.isInfoEnabled()) {
				lg.info("evaluating " + currentExpression);
			}
			Object answer = currentExpression.evaluate(actorContext);
			if (lg.isInfoEnabled()) {
				lg.info("returned " + answer);
			}
			ActorConfigNumeric.SetResult sr = supported.trySet(answer);
			// Records the value trySet computed even when its status reports a veto.
			computedValue = sr.computed;
			return sr.status;
		} catch (Exception e) {	
			lg.info("invalid expression", e);
			return new ResultStatus("invalid expression");
		}
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#flags()
	 */
	@Override
	public Flag flags() {
		return supported.flags();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getList()
	 */
	@Override
	public Object[] getList() throws IllegalStateException {
		throw new IllegalStateException("Variable.getList");
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getValidationType()
	 */
	@Override
	public ValidationType getValidationType() {
		return supported.getValidationType();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getDimension()
	 */
	public int getDimension() {
		return supported.getDimension();
	}
	
	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getName()
	 */
	@Override
	public String getName() {
		return supported.getName();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getTranslator()
	 */
	@Override
	public Config.Translator getTranslator() {
		return null;
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getUnits()
	 */
	public String getUnits() {
		return supported.getUnits();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#isEnabled()
	 */
	public boolean isEnabled() {
		return supported.isEnabled();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#isRequired()
	 */
	@Override
	public boolean isRequired() {
		return supported.isRequired();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#isPrimitive()
	 */
	@Override
	public boolean isPrimitive() {
		return supported.isPrimitive();
	}

	/*
	 * @see edu.tellavik.connjur.wb.Configurable#getActor()
	 */
	public Actor getActor() {
		return supported.getActor();
	}
	
	public Integer getActorId() {
		return supported.getActorId();
	}


	public Element getXML(Namespace ns) {
		Element us = new Element(XML_EXPRESSION,ns);
		XMLUtil.add(us,Configurable.XML_NAME,getName());
		XMLUtil.add(us,Configurable.XML_VALUE,getValue());
		XMLUtil.add(us,Configurable.XML_DIMENSION,getDimension());
		return us;
	}

	/**
	 * Sets the formula text and parses it; nothing is evaluated.
	 */
	public void setXML(Element us, Namespace ns) {
		assert assertXMLElement(us, ns);
		formula = us.getChildText(Configurable.XML_VALUE,ns);
		currentExpression = engine.createExpression(formula);
	}

	/** @param us
	 * @param ns
	 * @return
	 */
	protected boolean assertXMLElement(Element us, Namespace ns) {
		String ourName=getName();
		String childName = us.getChildText(XML_NAME,ns);
		assert ourName.equals(childName);
		Integer xmlDim = XMLUtil.getContentInteger(us,Configurable.XML_DIMENSION,true);
		if (xmlDim != null) {
			assert supported.getDimension() == xmlDim;
		} else {
			assert supported.getDimension() == 0;
		}
		return true;
	}
	
	/** establish listener for formula.
	 * <br/>This requires the NodeFor actor owner to allow
	 * finding the predecessor NodeForPortfolio with the same dimension
	 * as the formula target.
	 * <br/>Once established, the listener is not removed.
	 * If owner already set, and not passed-in node, new node is ignored.
	 * &nbsp<nbsp>TBD: this is labor-intensive for tree.  probably record listener setup with node/owner, and remove
	 *  when formula changes and then change listener.
	 * 
	 */
	void setupListener(NodeForActor nfa) {
		assert nfa != null;
		assert owner == null || owner == nfa; // tbd: no support for multiple inputs 
		
		if (owner == null) {
			NodeForPortfolio nfp = nfa.getPredecessor(NodeForPortfolio.class);
			if (nfp != null) {
				owner = nfa;
				// Listens to the producer of the predecessor's data, so upstream changes trigger
				// re-evaluation.
				Actor producer = nfp.getPortfolio().getProducer();
				if (producer != null) {
					producer.addActorListener(this);
				}
			}
		}
	}

}
