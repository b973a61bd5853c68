/*
 * Every lookup returns null, and every collection query returns a new empty ArrayList. Each write,
 * delete, script and transaction call returns without effect, and both connections are null.
 * isNull answers true, so a caller such as the SR pane's hasDatabase can disable database actions.
 */
package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.Storable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * DataAccess of the demo mode, used when no database answers: it stores nothing, finds
 * nothing and never fails. Inserts assign no id, and save runs none of the object's hooks.
 */
public class NullDatabase implements DataAccess {

	public String identify() {
		return "no database (demo mode)";
	}

	public void shutdown() {
	}

	/**
	 * Each get overload answers null, so callers must already treat a missing object as absent, as
	 * open does by dropping the id from the recent list.
	 */
	public <T> T get(T object) throws Exception {
		return null;
	}

	public <T> T get(Class<T> type, Object id) throws Exception {
		return null;
	}

	public <T> T get(Class<T> type, Integer id) throws Exception {
		return null;
	}

	public <T> T get(Class<T> type, Object id1, Object id2) throws Exception {
		return null;
	}

	public <T> T get(Class<T> type, Object id1, Object id2, Object id3) throws Exception {
		return null;
	}

	/**
	 * A new empty list on each call, so a caller that adds to it shares nothing with later calls.
	 */
	public <T> Collection<T> getCollection(Class<T> type, Object id) throws Exception {
		return new ArrayList<T>();
	}

	public <T> Collection<T> getCollection(Class<T> type, Object id, Object characteristic) throws Exception {
		return new ArrayList<T>();
	}

	public <T> Collection<T> search(Class<T> type, Object hql) throws Exception {
		return new ArrayList<T>();
	}

	public <S, R> Collection<R> namedSearch(Class<R> resultType, Class<S> criteriaType, String criteria) throws Exception {
		return new ArrayList<R>();
	}

	public <T> void save(Storable<T> object) throws Exception {
	}

	public void insert(String object, Object id) throws Exception {
	}

	public void insert(Object record) throws Exception {
	}

	public void update(Object object) throws Exception {
	}

	public void update(String object, Object id) throws Exception {
	}

	public void delete(Object object) throws Exception {
	}

	public void delete(String object, Object id) throws Exception {
	}

	public void delete(Storable<?> object) throws Exception {
	}

	public void deleteCollection(Object collection) throws Exception {
	}

	public void execute(Object target, String method, Map<String, Object> args) {
	}

	public void runScript(boolean mysql, ClassLoader cl, String script, String[][] args) {
	}

	/**
	 * Transaction calls do nothing, so begin, commit, rollback and end are accepted in any order.
	 */
	public void beginTransaction() {
	}

	public void commit() {
	}

	public void rollback() {
	}

	public void endTransaction() {
	}

	/**
	 * Callers that use a JDBC connection directly get null here.
	 */
	public Connection getReadConnection() {
		return null;
	}

	public Connection getWriteConnection() {
		return null;
	}

	/**
	 * Returning true is what makes hasDatabase false, which turns off Open, Recent and Save.
	 */
	public boolean isNull() {
		return true;
	}
}
