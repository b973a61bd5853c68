package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.event.PortfolioEvent;
import edu.tellavik.connjur.wb.event.PortfolioListener;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The data an actor produced, as one or more data elements, with the dimension that actors
 * working on one dimension use.
 */
public class Portfolio extends StorableAdapter<Portfolio> implements DataflowElement {

	/**
	 * How the data is kept: ANCHOR for the data a reconstruction starts from (always stored),
	 * PERSISTENT for data stored with the reconstruction, MEMORY for data only held while the
	 * program runs.
	 */
	public enum Type {
		ANCHOR,
		PERSISTENT,
		MEMORY
	}

	/* persistent properties */
	private Integer id;
	private Integer workflowId;
	private int seq;
	private int branch;
	private int parentBranch;
	private Type type = Type.MEMORY;
	private int activeDimension;

	private boolean deletePending = false;

	/** the actor whose result this portfolio holds; null for a restored portfolio */
	private Actor producer;

	private List<DataElement> dataElements = new ArrayList<DataElement>();

	/** the data element shown and handed on; -1 while there is none */
	private int dataElementIndex = -1;

	/** data elements kept by recordData until restoreData */
	private List<DataElement> recorded;

	private final List<PortfolioListener> listeners = new CopyOnWriteArrayList<PortfolioListener>();

	/** for restore from the database */
	public Portfolio() {
	}

	/**
	 * @param producer actor whose result the portfolio holds
	 * @param type how the data is kept
	 */
	public Portfolio(Actor producer, Type type) {
		this.producer = producer;
		this.type = type;
	}

	public Actor getProducer() {
		return producer;
	}

	/** @param producer actor whose result the portfolio holds */
	void setProducer(Actor producer) {
		this.producer = producer;
	}

	/**
	 * @return true when the producing actor is bypassed, so that the portfolio only repeats its
	 *  input
	 */
	public boolean isBypassed() {
		return producer instanceof FlowActor && ((FlowActor) producer).isBypassed();
	}

	public boolean isPersistent() {
		return type != Type.MEMORY;
	}

	public Type getTypeValue() {
		return type;
	}

	/**
	 * @param type new type
	 * @throws IllegalStateException on an attempt to change an anchor
	 */
	public void setType(Type type) throws IllegalStateException {
		if (this.type == Type.ANCHOR && type != Type.ANCHOR) {
			throw new IllegalStateException("the type of an anchor portfolio can't be changed");
		}
		if (this.type != type) {
			this.type = type;
			notifyListeners(PortfolioEvent.Reason.TYPE_CHANGE);
		}
	}

	public int getActiveDimension() {
		return activeDimension;
	}

	/**
	 * @return true when there is data with more than one dimension to choose from
	 */
	public boolean canSetActiveDimension() {
		return getNumberDimensions() > 1;
	}

	/**
	 * Sets the active dimension on the portfolio and on each of its data elements.
	 * @param activeDimension zero-based dimension
	 */
	public void setActiveDimension(int activeDimension) {
		if (activeDimension < 0 || (dataElementIndex >= 0 && activeDimension >= getNumberDimensions())) {
			throw new IllegalArgumentException("invalid active dimension " + activeDimension + " for " + getDescription());
		}
		this.activeDimension = activeDimension;
		for (DataElement de : dataElements) {
			de.setActiveDimension(activeDimension);
		}
		notifyListeners(PortfolioEvent.Reason.ACTIVE_DIMENSION_CHANGE);
	}

	public int getNumberDataElements() {
		return dataElements.size();
	}

	public DataElement getDataElement(int index) {
		return dataElements.get(index);
	}

	public int getDataElementIndex() {
		return dataElementIndex;
	}

	/**
	 * Makes the element the portfolio's only data element. A null element empties the
	 * portfolio.
	 * @param de new data element, or null
	 */
	public void setDataElement(DataElement de) {
		dataElements.clear();
		if (de == null) {
			dataElementIndex = -1;
		} else {
			attach(de);
			dataElements.add(de);
			dataElementIndex = 0;
		}
		notifyElementChange();
	}

	private void attach(DataElement de) {
		de.setPortfolio(this);
		if (de.getNumberDimensions() > activeDimension) {
			de.setActiveDimension(activeDimension);
		}
	}

	private void notifyElementChange() {
		if (dataElementIndex >= 0 && dataElements.get(dataElementIndex).isMetaDataOnly()) {
			notifyListeners(PortfolioEvent.Reason.METADATA_ONLY);
		} else {
			notifyListeners(PortfolioEvent.Reason.DATA_ELEMENT_CHANGE);
		}
	}

	/**
	 * @return data element handed on to the following actors, or null when there is none
	 */
	public DataElement outputs() {
		if (dataElementIndex < 0) {
			return null;
		}
		return dataElements.get(dataElementIndex);
	}

	/**
	 * @return number of dimensions of the current data element, 0 when there is none
	 */
	public int getNumberDimensions() {
		DataElement de = outputs();
		if (de == null) {
			return 0;
		}
		return de.getNumberDimensions();
	}

	/** keep the current data elements, for restoreData */
	void recordData() {
		recorded = new ArrayList<DataElement>(dataElements);
	}

	/** put back the data elements kept by recordData */
	void restoreData() {
		if (recorded == null) {
			return;
		}
		dataElements = recorded;
		recorded = null;
		dataElementIndex = dataElements.isEmpty() ? -1 : 0;
		notifyElementChange();
	}

	void clearVirtual() {
		for (DataElement de : dataElements) {
			de.clearVirtual();
		}
	}

	public void addListener(PortfolioListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PortfolioListener listener) {
		listeners.remove(listener);
	}

	protected void notifyListeners(PortfolioEvent.Reason reason) {
		PortfolioEvent event = new PortfolioEvent(this, reason);
		for (PortfolioListener pl : listeners) {
			pl.portfolioChanged(event);
		}
	}

	/**
	 * {@inheritDoc}
	 * <br/>The description of the current data element, or of the empty portfolio.
	 */
	public String getDescription() {
		DataElement de = outputs();
		if (de == null) {
			return "No data";
		}
		return de.getDescription();
	}

	/* DataflowElement */

	public Integer getDataflowId() {
		return workflowId;
	}

	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getBranch() {
		return branch;
	}

	public void setBranch(int branch) {
		this.branch = branch;
	}

	public int getParentBranch() {
		return parentBranch;
	}

	public void setParentBranch(int parentBranch) {
		this.parentBranch = parentBranch;
	}

	public boolean isDeletePending() {
		return deletePending;
	}

	public void setDelete(boolean delete, boolean problem) {
		deletePending = delete;
	}

	/**
	 * Stores the portfolio and its data elements; the fids only when the type is persistent.
	 */
	public void save(DataAccess da) {
		try {
			da.save(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("saving " + ExecutionTrace.ident(this), e);
		}
	}

	@Override
	public void postStore(DataAccess da) throws Exception {
		// the elements stored before go, those still held are stored again below
		for (DataElement old : da.getCollection(SweepWidthDataElement.class, id)) {
			da.delete(old);
		}
		for (DataElement de : dataElements) {
			de.setPortfolioId(id);
			de.setPersistentFid(isPersistent());
			da.save(de);
			de.setInDB(true);
		}
		super.postStore(da);
	}

	@Override
	public Portfolio postRestore(DataAccess da) throws Exception {
		Collection<SweepWidthDataElement> restored = da.getCollection(SweepWidthDataElement.class, id);
		dataElements = new ArrayList<DataElement>();
		for (DataElement de : restored) {
			attach(de);
			de.setInDB(true);
			dataElements.add(de);
		}
		dataElementIndex = dataElements.isEmpty() ? -1 : 0;
		return super.postRestore(da);
	}

	public void delete(DataAccess da) {
		try {
			da.delete(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("deleting " + ExecutionTrace.ident(this), e);
		}
	}

	@Override
	public void preDelete(DataAccess da) throws Exception {
		for (DataElement de : dataElements) {
			da.delete(de);
		}
	}

	/**
	 * A portfolio holds results, which are not exported.
	 * @return null
	 */
	public Element getXML(Namespace ns) {
		return null;
	}

	public void dumpDatabaseKeys(PrintStream out) {
		out.println("Portfolio id " + id + " dataflow " + workflowId + " branch " + branch + " seq " + seq + " parent branch " + parentBranch);
	}

	@Override
	public String toString() {
		return "Portfolio [id=" + id + ", branch=" + branch + ", seq=" + seq + ", type=" + type + ", " + getDescription() + "]";
	}
}
