package edu.tellavik.connjur.wb.dataaccess;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.Dataflow;
import edu.tellavik.connjur.wb.Storable;
import edu.tellavik.connjur.wb.dataaccess.Table.Column;
import edu.tellavik.connjur.wb.dataaccess.Table.FieldColumn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DataAccess on a MariaDB (or MySQL) database through plain JDBC. Each thread works on its own
 * connection; a transaction runs from beginTransaction to commit or rollback on the calling
 * thread's connection. The classes kept and their tables are listed in {@link Tables}.
 */
public class JdbcDataAccess implements DataAccess {

	private static Logger lg = Logger.getLogger(JdbcDataAccess.class);

	/** seconds to wait for the server to answer a connect */
	private static final int CONNECT_TIMEOUT = 5;

	private final String url;
	private final String user;
	private final String password;

	private final ThreadLocal<Connection> current = new ThreadLocal<Connection>();
	private final List<Connection> opened = new ArrayList<Connection>();

	/**
	 * Connect to a database.
	 * @param host server host
	 * @param port server port
	 * @param database database name, or null to connect to the server only
	 * @param user user id
	 * @param password password
	 * @throws SQLException when no database answers
	 */
	public JdbcDataAccess(String host, int port, String database, String user, String password) throws SQLException {
		this.url = "jdbc:mariadb://" + host + ":" + port + "/" + (database != null ? database : "")
				+ "?connectTimeout=" + (CONNECT_TIMEOUT * 1000);
		this.user = user;
		this.password = password;
		connection();
	}

	/** {@inheritDoc} */
	public String identify() {
		return "MariaDB " + url;
	}

	private Connection open() throws SQLException {
		Connection c = DriverManager.getConnection(url, user, password);
		synchronized (opened) {
			opened.add(c);
		}
		return c;
	}

	/** connection of the calling thread */
	private Connection connection() throws SQLException {
		Connection c = current.get();
		if (c == null || c.isClosed()) {
			c = open();
			current.set(c);
		}
		return c;
	}

	/** {@inheritDoc} */
	public void beginTransaction() {
		try {
			connection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new IllegalStateException("begin transaction on " + url, e);
		}
	}

	/** {@inheritDoc} */
	public void commit() {
		try {
			connection().commit();
		} catch (SQLException e) {
			throw new IllegalStateException("commit on " + url, e);
		}
	}

	/** Rolls back and ends the transaction. */
	public void rollback() {
		try {
			Connection c = connection();
			c.rollback();
			c.setAutoCommit(true);
		} catch (SQLException e) {
			throw new IllegalStateException("rollback on " + url, e);
		}
	}

	/** {@inheritDoc} */
	public void endTransaction() {
		try {
			connection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new IllegalStateException("end transaction on " + url, e);
		}
	}

	/** {@inheritDoc} The caller closes the connection. */
	public Connection getReadConnection() {
		try {
			Connection c = open();
			c.setReadOnly(true);
			return c;
		} catch (SQLException e) {
			throw new IllegalStateException("connect to " + url, e);
		}
	}

	/** {@inheritDoc} The caller closes the connection. */
	public Connection getWriteConnection() {
		try {
			return open();
		} catch (SQLException e) {
			throw new IllegalStateException("connect to " + url, e);
		}
	}

	/** {@inheritDoc} */
	public void shutdown() {
		synchronized (opened) {
			for (Connection c : opened) {
				try {
					c.close();
				} catch (SQLException e) {
					lg.warn("closing " + url, e);
				}
			}
			opened.clear();
		}
	}

	/** {@inheritDoc} */
	public boolean isNull() {
		return false;
	}

	//
	// writing
	//

	/** {@inheritDoc} */
	public <T> void save(Storable<T> object) throws Exception {
		if (object.preStore(this)) {
			if (object instanceof ActorElement) {
				ActorRows.save(this, (ActorElement) object);
			} else {
				store(Tables.of(object.getClass()), object);
			}
			object.postStore(this);
		}
	}

	/** insert the row when it has no id yet or is not there, else update it */
	void store(Table t, Object o) throws Exception {
		if ((t.generated != null && t.generated.get(o) == null) || update(t, o) == 0) {
			insert(t, o);
		}
	}

	/** {@inheritDoc} */
	public void insert(String object, Object id) throws Exception {
		insert(Tables.named(object), id);
	}

	/** {@inheritDoc} */
	public void insert(Object record) throws Exception {
		insert(Tables.of(record.getClass()), record);
	}

	/** {@inheritDoc} */
	public void update(Object object) throws Exception {
		update(Tables.of(object.getClass()), object);
	}

	/** {@inheritDoc} */
	public void update(String object, Object id) throws Exception {
		update(Tables.named(object), id);
	}

	/** {@inheritDoc} */
	public void delete(Object object) throws Exception {
		if (object instanceof ActorElement) {
			ActorRows.delete(this, (ActorElement) object);
			return;
		}
		Table t = Tables.of(object.getClass());
		execute("DELETE FROM " + t.name + where(t.keys, null), values(t.keys, object));
	}

	/** {@inheritDoc} */
	public void delete(String object, Object id) throws Exception {
		Table t = Tables.named(object);
		execute("DELETE FROM " + t.name + where(t.keys.subList(0, 1), null), Collections.singletonList(id));
	}

	/** {@inheritDoc} */
	public void delete(Storable<?> object) throws Exception {
		object.preDelete(this);
		delete((Object) object);
	}

	/**
	 * Deletes every element of a collection; given one object, deletes every row sharing its
	 * parent key.
	 */
	public void deleteCollection(Object collection) throws Exception {
		if (collection instanceof Collection) {
			for (Object o : (Collection<?>) collection) {
				delete(o);
			}
			return;
		}
		Table t = Tables.of(collection.getClass());
		execute("DELETE FROM " + t.name + where(t.parents, null), values(t.parents, collection));
	}

	void insert(Table t, Object o) throws Exception {
		List<Column> cols = new ArrayList<Column>(t.columns);
		boolean generate = t.generated != null && t.generated.get(o) == null;
		if (generate) {
			cols.remove(t.generated);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(t.name).append(" (");
		StringBuilder marks = new StringBuilder();
		for (Column c : cols) {
			if (marks.length() > 0) {
				sql.append(", ");
				marks.append(", ");
			}
			sql.append(c.name);
			marks.append('?');
		}
		sql.append(") VALUES (").append(marks).append(')');
		PreparedStatement ps = connection().prepareStatement(sql.toString(),
				generate ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		try {
			for (int i = 0; i < cols.size(); i++) {
				cols.get(i).bind(ps, i + 1, o);
			}
			ps.executeUpdate();
			if (generate) {
				ResultSet rs = ps.getGeneratedKeys();
				rs.next();
				t.generated.set(o, rs, 1);
			}
		} finally {
			ps.close();
		}
	}

	/** @return number of rows changed */
	private int update(Table t, Object o) throws Exception {
		List<Column> cols = new ArrayList<Column>(t.columns);
		cols.removeAll(t.keys);
		StringBuilder sql = new StringBuilder("UPDATE ").append(t.name).append(" SET ");
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(cols.get(i).name).append(" = ?");
		}
		sql.append(where(t.keys, null));
		PreparedStatement ps = connection().prepareStatement(sql.toString());
		try {
			int i = 1;
			for (Column c : cols) {
				c.bind(ps, i++, o);
			}
			for (Column c : t.keys) {
				c.bind(ps, i++, o);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	void execute(String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, Table.toColumn(values.get(i)));
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** the rows a query gives, each as an array of its column values */
	List<Object[]> rows(String sql, List<Object> values) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement ps = connection().prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, Table.toColumn(values.get(i)));
			}
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} finally {
			ps.close();
		}
		return rows;
	}

	private static String where(List<Column> cols, String alias) {
		StringBuilder sb = new StringBuilder();
		for (Column c : cols) {
			sb.append(sb.length() == 0 ? " WHERE " : " AND ");
			if (alias != null) {
				sb.append(alias).append('.');
			}
			sb.append(c.name).append(" = ?");
		}
		return sb.toString();
	}

	private static List<Object> values(List<Column> cols, Object o) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Column c : cols) {
			values.add(c.get(o));
		}
		return values;
	}

	//
	// reading
	//

	/** Reads the object again by its key and restores it. */
	@SuppressWarnings("unchecked")
	public <T> T get(T object) throws Exception {
		Table t = table(object.getClass());
		Object row = object instanceof ActorElement ? ((ActorElement) object).getActor() : object;
		return first(select((Class<T>) object.getClass(), t, t.keys, values(t.keys, row)));
	}

	/** {@inheritDoc} */
	public <T> T get(Class<T> type, Object id) throws Exception {
		return byKey(type, id);
	}

	/** {@inheritDoc} */
	public <T> T get(Class<T> type, Integer id) throws Exception {
		return byKey(type, id);
	}

	/** {@inheritDoc} */
	public <T> T get(Class<T> type, Object id1, Object id2) throws Exception {
		return byKey(type, id1, id2);
	}

	/** {@inheritDoc} */
	public <T> T get(Class<T> type, Object id1, Object id2, Object id3) throws Exception {
		return byKey(type, id1, id2, id3);
	}

	private <T> T byKey(Class<T> type, Object... ids) throws Exception {
		Table t = table(type);
		return first(select(type, t, t.keys.subList(0, ids.length), Arrays.asList(ids)));
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Objects whose parent key is the id; given an object of the type, those sharing its parent
	 * key.
	 */
	public <T> Collection<T> getCollection(Class<T> type, Object id) throws Exception {
		Table t = table(type);
		if (type.isInstance(id)) {
			return select(type, t, t.parents, values(t.parents, id));
		}
		return select(type, t, t.parents.subList(0, 1), Collections.singletonList(id));
	}

	/** {@inheritDoc} */
	public <T> Collection<T> getCollection(Class<T> type, Object id, Object characteristic) throws Exception {
		Table t = table(type);
		return select(type, t, t.parents.subList(0, 2), Arrays.asList(id, characteristic));
	}

	/**
	 * Query by example: the objects whose columns equal every field of the example that is set
	 * (not null; fields of primitive type are left out). Objects come back without their parts:
	 * get(object) restores one.
	 */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> search(Class<T> type, Object hql) throws Exception {
		Table t = table(type);
		List<Column> where = new ArrayList<Column>();
		List<Object> values = new ArrayList<Object>();
		for (Column c : t.columns) {
			if (c instanceof FieldColumn && !((FieldColumn) c).field(hql).getType().isPrimitive()) {
				Object v = c.get(hql);
				if (v != null) {
					where.add(c);
					values.add(v);
				}
			}
		}
		List<Object> rows = read(type, t, where, values);
		return (Collection<T>) rows;
	}

	/** Not offered: this DataAccess has no named queries. */
	public <S, R> Collection<R> namedSearch(Class<R> resultType, Class<S> criteriaType, String criteria) throws Exception {
		throw new UnsupportedOperationException("namedSearch " + criteria);
	}

	/** Not offered: this DataAccess has no stored methods. */
	public void execute(Object target, String method, Map<String, Object> args) {
		throw new UnsupportedOperationException("execute " + method);
	}

	/** the table of a type; actor elements are kept in the table of their actors */
	private static Table table(Class<?> type) {
		return ActorElement.class.isAssignableFrom(type) ? ActorRows.actorTable() : Tables.of(type);
	}

	/** read rows and run the restore hook of each */
	@SuppressWarnings("unchecked")
	private <T> List<T> select(Class<T> type, Table t, List<Column> where, List<Object> values) throws Exception {
		boolean element = ActorElement.class.isAssignableFrom(type);
		List<Object> rows = read(element ? Actor.class : type, t, where, values);
		List<T> result = new ArrayList<T>(rows.size());
		for (Object o : rows) {
			if (element) {
				o = ActorRows.restore(this, type, (Actor) o);
			}
			if (o instanceof Storable) {
				o = ((Storable<?>) o).postRestore(this);
			} else if (o instanceof Dataflow) {
				o = ((Dataflow) o).postRestore(this);
			}
			result.add((T) o);
		}
		return result;
	}

	/**
	 * Read the rows of table t (joined with the tables of its parent entities) whose where
	 * columns equal values, as new objects.
	 */
	private List<Object> read(Class<?> type, Table t, List<Column> where, List<Object> values) throws Exception {
		List<Table> chain = new ArrayList<Table>();
		for (Table k = t; k != null; k = k.parent != null ? Tables.named(k.parent) : null) {
			chain.add(k);
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		List<Column> cols = new ArrayList<Column>();
		Column classColumn = null;
		int classIndex = 0;
		for (int i = 0; i < chain.size(); i++) {
			for (Column c : chain.get(i).columns) {
				sql.append(cols.isEmpty() ? "" : ", ").append('t').append(i).append('.').append(c.name);
				cols.add(c);
				if (c == chain.get(i).classColumn && classColumn == null) {
					classColumn = c;
					classIndex = cols.size();
				}
			}
		}
		sql.append(" FROM ").append(t.name).append(" t0");
		for (int i = 1; i < chain.size(); i++) {
			Table k = chain.get(i);
			sql.append(" JOIN ").append(k.name).append(" t").append(i);
			for (int j = 0; j < k.keys.size(); j++) {
				sql.append(j == 0 ? " ON " : " AND ").append('t').append(i).append('.').append(k.keys.get(j).name)
						.append(" = t0.").append(t.keys.get(j).name);
			}
		}
		for (int i = 0; i < where.size(); i++) {
			Column c = where.get(i);
			int at = 0;
			while (!chain.get(at).columns.contains(c)) {
				at++;
			}
			sql.append(i == 0 ? " WHERE " : " AND ").append('t').append(at).append('.').append(c.name).append(" = ?");
		}
		if (t.order != null) {
			sql.append(" ORDER BY t0.").append(t.order);
		}
		List<Object> result = new ArrayList<Object>();
		PreparedStatement ps = connection().prepareStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, Table.toColumn(values.get(i)));
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Object o = instantiate(type, t, classColumn != null ? rs.getString(classIndex) : null);
				for (int i = 0; i < cols.size(); i++) {
					cols.get(i).set(o, rs, i + 1);
				}
				result.add(o);
			}
		} finally {
			ps.close();
		}
		return result;
	}

	/** new object of the stored class, or of the requested class when no class is stored */
	private static Object instantiate(Class<?> type, Table t, String stored) throws Exception {
		Class<?> c = type;
		if (stored != null) {
			c = Class.forName(stored, true, type.getClassLoader());
		} else if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
			c = Class.forName(t.entity, true, type.getClassLoader());
		}
		Constructor<?> ctor = c.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	//
	// scripts
	//

	/**
	 * Runs a script found on the class path, in one transaction (or in the transaction under
	 * way). Each replacement pair {text, value} replaces text everywhere in the script first.
	 * Lines starting with -- are comments; a statement ends with a semicolon at the end of a
	 * line. The mysql flag is true for scripts in MySQL / MariaDB dialect, which is all this
	 * DataAccess runs.
	 */
	public void runScript(boolean mysql, ClassLoader cl, String script, String[][] args) {
		InputStream in = cl.getResourceAsStream(script);
		if (in == null) {
			throw new IllegalArgumentException("script " + script + " not found");
		}
		String text;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			text = bytes.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("reading script " + script, e);
		}
		if (args != null) {
			for (String[] arg : args) {
				text = text.replace(arg[0], arg[1]);
			}
		}
		List<String> statements = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			String trimmed = line.trim();
			if (trimmed.startsWith("--") || trimmed.isEmpty()) {
				continue;
			}
			sb.append(line).append('\n');
			if (trimmed.endsWith(";")) {
				statements.add(sb.substring(0, sb.lastIndexOf(";")));
				sb.setLength(0);
			}
		}
		if (sb.toString().trim().length() > 0) {
			statements.add(sb.toString());
		}
		try {
			Connection c = connection();
			boolean own = c.getAutoCommit();
			c.setAutoCommit(false);
			Statement st = c.createStatement();
			try {
				for (String s : statements) {
					if (lg.isDebugEnabled()) {
						lg.debug(s);
					}
					st.execute(s);
				}
				if (own) {
					c.commit();
				}
			} catch (SQLException e) {
				if (own) {
					c.rollback();
				}
				throw e;
			} finally {
				st.close();
				if (own) {
					c.setAutoCommit(true);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("running script " + script, e);
		}
	}
}
