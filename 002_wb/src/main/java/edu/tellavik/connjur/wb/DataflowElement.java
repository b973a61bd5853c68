/*
 * Contract for one persisted step of a dataflow: its ids, a sequence number within a branch, its
 * own branch and the branch it came from, output access, XML export, and database save and delete.
 * DataflowElementNode reads these numbers and rewrites them when it stores a tree.
 */
package edu.tellavik.connjur.wb;

import java.io.PrintStream;

import org.jdom.Element;
import org.jdom.Namespace;

public interface DataflowElement {

	public Integer getDataflowId();

	public Integer getId();

	public int getSeq();

	public void setSeq(int seq);

	public int getBranch();

	public void setBranch(int branch);

	public void setWorkflowId(Integer workflowId);

	public int getParentBranch();

	public void setParentBranch(int parentBranch);

	public DataElement outputs();

	/**
	 * Token for use in logging, naming outputs, etc.
	 */
	public abstract String getDescription();
	
	public abstract void save(DataAccess da);

	public boolean isDeletePending();

	public abstract void delete(DataAccess da);

	public abstract void setDelete(boolean delete, boolean problem);

	public abstract Element getXML(Namespace ns);

	public abstract void dumpDatabaseKeys(PrintStream out);

}
