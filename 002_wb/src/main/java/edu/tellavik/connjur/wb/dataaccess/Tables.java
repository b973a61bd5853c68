/*
 * Keeps a static registry of the classes JdbcDataAccess stores, each mapped to a Table that
 * describes its columns, keys, parent links and row order. The registry is filled once in the
 * static initializer through chained builder calls on each Table that add returns. Lookups by
 * exact entity name go through named. Lookups by Java class go through of, which walks up the
 * superclass chain and then scans for a listed subtype. A third argument to add names another
 * entity whose table read joins onto this one's rows.
 */
package edu.tellavik.connjur.wb.dataaccess;

import edu.tellavik.connjur.wb.Config;
import edu.tellavik.connjur.wb.dataaccess.Table.ClassColumn;
import edu.tellavik.connjur.wb.dataaccess.Table.Column;
import edu.tellavik.connjur.wb.dataaccess.Table.PropertyColumn;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The classes {@link JdbcDataAccess} keeps, each with its table; the tables are those
 * installWB.sql creates. A class is kept in the table of its nearest superclass listed here.
 */
final class Tables {

	/**
	 * Insertion order matters here, because the subtype scan in of returns the first listed entity
	 * that matches.
	 */
	private static final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	private static final String WB = "edu.tellavik.connjur.wb.";

	private Tables() {
	}

	/**
	 * Registers the table under its entity name, replacing any earlier entry with that name, and
	 * returns it so the builder calls can chain.
	 */
	private static Table add(String entity, String table, String parent) {
		Table t = new Table(entity, table, parent);
		tables.put(entity, t);
		return t;
	}

	static {
		add(WB + "Dataflow", "dataflow", null)
			.generatedKey("id", "id")
			.column(new PropertyColumn("type_code", "getTypeCode", null))
			.column("user_name", "user")
			.column("notes", "notes")
			.column("keywords", "keywords")
			.column("model_version", "modelVersion");

		// With Dataflow as its parent, a read of Reconstruction joins the dataflow table on
		// dataflow.id = reconstruction.dataflow_id and fills both sets of columns into one object.
		add(WB + "Reconstruction", "reconstruction", WB + "Dataflow")
			.key("dataflow_id", "id");

		// The classname column lets read instantiate the actor class that was stored rather than
		// the requested one; rows come back ordered by id.
		add(WB + "Actor", "actor", null)
			.generatedKey("id", "id")
			.parent("dataflow_id", "workflowId")
			.column("seq", "seq")
			.column("branch", "branch")
			.column("parent_branch", "parentBranch")
			.classColumn(new PropertyColumn("classname", "getStorename", "setStoredClassname"))
			.column(new PropertyColumn("state_string", "getStateString", "setStateString"))
			.column(new PropertyColumn("bypassed", "isBypassed", "setBypassed"))
			.order("id");

		// settings are read back onto the settings of a new actor element, see ActorRows
		add(WB + "Config", "config", null)
			.generatedKey("id", "id")
			.parent(new PropertyColumn("actor_id", "getActorId", null))
			.column("name", "name")
			.column("dimension", "dimension")
			.column(new PropertyColumn("store_name", "storeName", null))
			.column(new Column("value_type") {
				// An enum constant with a body is an anonymous subclass, so getDeclaringClass is
				// needed to record the enum type itself, which ActorRows.parse passes to
				// Enum.valueOf.
				Object get(Object o) {
					Object v = ((Config) o).getValue();
					if (v == null) {
						return null;
					}
					return (v instanceof Enum ? ((Enum<?>) v).getDeclaringClass() : v.getClass()).getName();
				}

				// Left empty because ActorRows.restore reads value_type and value with its own
				// query and puts the value back onto the setting.
				void set(Object o, ResultSet rs, int i) {
				}
			})
			.column(new Column("value") {
				// The value is stored as the text of its column form; a null value stays null, and
				// restore skips those rows.
				Object get(Object o) {
					Object v = Table.toColumn(((Config) o).getValue());
					return v == null ? null : v.toString();
				}

				void set(Object o, ResultSet rs, int i) {
				}
			});

		// No generated key: a row is identified by actor, name and dimension together.
		add(WB + "ConfigExpression", "config_expression", null)
			.key(new PropertyColumn("actor_id", "getActorId", null))
			.key(new PropertyColumn("name", "getName", null))
			.key(new PropertyColumn("dimension", "getDimension", null))
			.column("formula", "formula");

		add(WB + "Portfolio", "portfolio", null)
			.generatedKey("id", "id")
			.parent("dataflow_id", "workflowId")
			.column("seq", "seq")
			.column("branch", "branch")
			.column("parent_branch", "parentBranch")
			.column("type", "type")
			.column("active_dimension", "activeDimension");

		add(WB + "SweepWidthDataElement", "data_element", null)
			.generatedKey("id", "id")
			.parent("portfolio_id", "portfolioId")
			.classColumn(new ClassColumn("classname"))
			.column(new PropertyColumn("format", "getFormat", null))
			.column("comment", "comment")
			.column("persistent_fid", "persistentFid")
			.order("id");

		add(WB + "DataDimension", "data_dimension", null)
			.parentKey("portfolio_id", "portfolioId")
			.parentKey("spectrum_id", "spectrumId")
			.key("dimension", "dimension")
			.column("size", "size")
			.column("mode", "mode")
			.column("domain", "domain")
			.column("sweep_width", "sweepWidth")
			.column("spectral_frequency", "spectralFrequency")
			.column("carrier_ppm", "carrierPPM")
			.column("name", "name")
			.column("zero_order_phase", "zeroOrderPhase")
			.column("first_order_phase", "firstOrderPhase")
			.column("first_scale_point", "firstScalePoint")
			.column("negate_imaginaries", "negateImaginaries")
			.column("sign_alternation", "signAlternation")
			.order("dimension");

		add("edu.tellavik.connjur.core.Fid", "fid", null)
			.parentKey("portfolio_id", "portfolioId")
			.parentKey("spectrum_id", "spectrumId")
			.key("id", "id")
			.column("index1", "index1")
			.column("index2", "index2")
			.column("index3", "index3")
			.column("quad0", "quad0")
			.column("quad1", "quad1")
			.column("quad2", "quad2")
			.column("quad3", "quad3")
			.column("sample_count", "sampleCount")
			.column("fid_values", "values")
			.order("id");

		add(WB + "strand.Strand", "strand", null)
			.generatedKey("id", "id")
			.column("name", "name")
			.column("user_name", "user")
			.column("description", "description");

		add(WB + "strand.StrandToActorLink", "strand_actor", null)
			.parentKey("strand_id", "strandId")
			.key("seq", "seq")
			.column("actor_id", "actorId")
			.order("seq");
	}

	/** table of an entity name */
	static Table named(String entity) {
		Table t = tables.get(entity);
		// An unknown name throws instead of returning null, so callers never receive a missing
		// table.
		if (t == null) {
			throw new IllegalArgumentException("no table for " + entity);
		}
		return t;
	}

	/** table of a class: that of its nearest listed superclass, else that of a listed subtype */
	static Table of(Class<?> type) {
		// Interfaces are not reached by this loop, since getSuperclass returns null for them, so
		// an interface matches here only if its own name is listed.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Table t = tables.get(c.getName());
			if (t != null) {
				return t;
			}
		}
		for (Table t : tables.values()) {
			try {
				// Each class is loaded without initialization through the caller's class loader; a
				// class that loader cannot see throws ClassNotFoundException and is counted as not
				// a subtype.
				if (type.isAssignableFrom(Class.forName(t.entity, false, type.getClassLoader()))) {
					return t;
				}
			} catch (ClassNotFoundException e) {
				// not a subtype
			}
		}
		throw new IllegalArgumentException("no table for " + type.getName());
	}
}
