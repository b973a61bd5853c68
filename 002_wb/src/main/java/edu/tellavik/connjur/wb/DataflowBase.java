/*
 * Abstract base for persisted dataflows that holds the id, user, notes, keywords and model
 * version, with setters that mark the object dirty. It also keeps one class-wide list of recently
 * used entries: the static initializer deserializes the list from Java user Preferences, and
 * storeLastUsed writes it back after each removal. delete runs a per-type SQL script chosen
 * through the subclass's getType, then drops the matching recent entry and persists the list. The
 * recent list is shared by every instance, so changes made through one dataflow are seen by all.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.Persistent;
import edu.tellavik.connjur.wb.dataaccess.Factory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;

public abstract class DataflowBase {

	/**
	 * Stays null until assigned; delete does nothing while it is null.
	 */
	@Persistent protected Integer id;

	@Persistent protected String user = null;
	@Persistent protected String notes = "";
	@Persistent protected String keywords = "";
	/**
	 * Key for the serialized recent list, stored in the user Preferences node of Reconstruction's
	 * package by both storeLastUsed and retrieveLastSaved.
	 */
	final static String LAST_USED_PREF_KEY = "Workflow-LS";
	/**
	 * Shared by all instances and filled in by the static initializer, so it is never null once
	 * the class has loaded.
	 */
	@SuppressWarnings("unchecked")
	protected static LeastRecentlyUsedStack<RecentReconstruction> recentReconstructionStack = null;

	@Persistent protected Integer modelVersion = 1;

	/**
	 * Starts true, and every setter except setModelVersion sets it again; nothing in this class
	 * clears it.
	 */
	protected boolean isDirty = true;
	protected boolean lastCanSaveResult = false;

	protected static Logger lg = Logger.getLogger(DataflowBase.class);
	
	static protected SimpleDateFormat createdFormat = new SimpleDateFormat("yyyy-M-d");
	static protected SimpleDateFormat usedFormat = new SimpleDateFormat("yyyy-M-d HHmm");

	/**
	 * Entry in the recent list. Equality and hash use only id, so a probe built with null user and
	 * entity matches a stored entry with the same id, and pushing the same id again replaces the
	 * old entry.
	 */
	public static class RecentReconstruction implements Serializable {
		
		private static final long serialVersionUID = -630920486747407415L;
		
		public final int id;
		public final String user;
		public final String entity;
		
		public RecentReconstruction(int id, String user, String entity) {
			this.id = id;
			this.user = user;
			this.entity = entity;
		}
		@Override
		public boolean equals(Object obj) {
			if (! (obj instanceof RecentReconstruction))
				return false;
			RecentReconstruction other = (RecentReconstruction)obj;
			return id == other.id;
		}
		@Override
		public int hashCode() {
			return id;
		}
		@Override
		public String toString() {
			// Builds the id, then user and entity, each preceded by a space and skipped when null;
			// id 7 with null user and entity "x" gives "7 x".
			StringBuilder sb = new StringBuilder();
			sb.append(id);
			if (user != null) {
				sb.append(' ');
				sb.append(user);				
			}
			if (entity != null) {
				sb.append(' ');
				sb.append(entity);				
			}
			return sb.toString();
		}
	}
	static {
		// Any failure while reading or deserializing the stored list is ignored, and the finally
		// block ensures an empty stack of capacity 4 exists whenever nothing usable was loaded.
		recentReconstructionStack = null;
		try {
			retrieveLastSaved();
		} catch (Exception e) {
			;
		}
		finally {
			if (recentReconstructionStack == null) {
				recentReconstructionStack = new LeastRecentlyUsedStack<RecentReconstruction>(4);
			}
		}
	}

	public DataflowBase() {
		// set default user name
		user = System.getProperty("user.name");
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		isDirty = true;
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		isDirty = true;
		this.user = user;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		isDirty = true;
		this.notes = notes;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		isDirty = true;
		this.keywords = keywords;
	}

	public Integer getModelVersion() {
		return modelVersion;
	}

	/**
	 * Unlike the other setters, this one leaves isDirty unchanged.
	 */
	public void setModelVersion(Integer modelVersion) {
		this.modelVersion = modelVersion;
	}

	public void delete() {
		if (id != null) {
			// The script name comes from the type constant, so RECONSTRUCTION gives
			// "deleteReconstruction.sql" and WORKFLOW gives "deleteWorkflow.sql"; the script is
			// loaded through Actor's class loader.
			String scriptName = "delete" + WordUtils.capitalizeFully(getType().name()) + ".sql";
			DataAccess da = Factory.get();
			String[][] replacements = new String[][]{
				{"{DATAFLOW_ID}", id.toString()}
			};
			da.runScript(true, Actor.class.getClassLoader(), scriptName, replacements);
			// Only the id matters here because RecentReconstruction.equals compares ids alone.
			RecentReconstruction lastS = new RecentReconstruction(id, null, null);
			recentReconstructionStack.remove(lastS);
			storeLastUsed();
		}
	}
	
	protected abstract DataflowType getType();
	
	public static Iterator<RecentReconstruction> getLastSaved() {
		// Returns a live iterator over the shared deque, most recent first; removing through it
		// changes the stored list, which removeLastUsed relies on.
		return recentReconstructionStack.iterator();
	}

	/**
	 * Removes the first entry with this id and persists the list; does nothing when no entry
	 * matches.
	 */
	public static void removeLastUsed(int id) {
		Iterator<RecentReconstruction> iter = getLastSaved();
		while (iter.hasNext()) {
			RecentReconstruction rw = iter.next();
			if (rw.id == id) {
				iter.remove();
				storeLastUsed();
				return;
			}
		}
	}

	/**
	 * Serializes the whole stack into a byte array under LAST_USED_PREF_KEY. Exceptions are
	 * swallowed, so a failed write leaves only the in-memory list changed.
	 */
	protected static void storeLastUsed() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(recentReconstructionStack);
			Preferences pref = Preferences.userNodeForPackage(Reconstruction.class);
			pref.putByteArray(LAST_USED_PREF_KEY, baos.toByteArray());
		} catch (Exception e) {
			;
		}
	}
	/**
	 * Leaves the field unchanged when the key is absent; deserialization errors propagate to the
	 * static initializer, which catches them.
	 */
	protected static void retrieveLastSaved() throws Exception {
		Preferences pref = Preferences.userNodeForPackage(Reconstruction.class);
		byte[] ba = pref.getByteArray(LAST_USED_PREF_KEY, null);
		if (ba != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(ba);
			ObjectInputStream ois = new ObjectInputStream(bais);
			recentReconstructionStack = (LeastRecentlyUsedStack<RecentReconstruction>)ois.readObject();
		}
	}
}
