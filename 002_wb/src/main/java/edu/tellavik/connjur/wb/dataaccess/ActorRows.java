package edu.tellavik.connjur.wb.dataaccess;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorConfigNumeric;
import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.Config;
import edu.tellavik.connjur.wb.ConfigExpression;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * The rows of an actor element (a Sequencer): one of its actor, one of each setting and one of
 * each formula. Restoring makes the actor of the stored class, the element around it (which
 * builds the settings from the actor's annotated fields), then puts back the stored values and
 * formulas. Values and formulas are put back without setters or evaluation
 * (ActorElement.restoreValue, restoreFormula).
 */
final class ActorRows {

	private static final String WB = "edu.tellavik.connjur.wb.";

	private ActorRows() {
	}

	static Table actorTable() {
		return Tables.named(WB + "Actor");
	}

	/** write the actor row, then the settings and formulas in place of those stored before */
	static void save(JdbcDataAccess da, ActorElement ae) throws Exception {
		Actor actor = ae.getActor();
		da.store(actorTable(), actor);
		List<Object> id = Collections.<Object>singletonList(actor.getId());
		da.execute("DELETE FROM config WHERE actor_id = ?", id);
		Table config = Tables.named(WB + "Config");
		for (Config c : ae.getConfigs()) {
			da.insert(config, c);
		}
		da.execute("DELETE FROM config_expression WHERE actor_id = ?", id);
		Table expression = Tables.named(WB + "ConfigExpression");
		for (ConfigExpression ce : ae.getVariables()) {
			if (!ce.isDeletePending()) {
				da.insert(expression, ce);
				ce.setInDB(true);
			}
		}
		actor.setPersistentDirty(false);
	}

	/** delete the rows of the actor, its settings and formulas */
	static void delete(JdbcDataAccess da, ActorElement ae) throws Exception {
		List<Object> id = Collections.<Object>singletonList(ae.getActor().getId());
		da.execute("DELETE FROM config WHERE actor_id = ?", id);
		da.execute("DELETE FROM config_expression WHERE actor_id = ?", id);
		da.execute("DELETE FROM actor WHERE id = ?", id);
	}

	/**
	 * An actor element of the given type around the restored actor, with the stored settings
	 * and formulas.
	 */
	static ActorElement restore(JdbcDataAccess da, Class<?> type, Actor actor) throws Exception {
		ActorElement ae = null;
		for (Constructor<?> c : type.getConstructors()) {
			if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(actor)) {
				ae = (ActorElement) c.newInstance(actor);
				break;
			}
		}
		if (ae == null) {
			throw new IllegalArgumentException(type.getName() + " can't hold a " + actor.getClass().getName());
		}
		List<Object> id = Collections.<Object>singletonList(actor.getId());
		ClassLoader cl = actor.getClass().getClassLoader();
		for (Object[] row : da.rows("SELECT name, dimension, value_type, value FROM config WHERE actor_id = ?", id)) {
			Config c = ae.getConfig((String) row[0], ((Number) row[1]).intValue());
			if (c != null && row[3] != null) {
				ae.restoreValue(c, parse(cl, (String) row[2], (String) row[3]));
			}
		}
		for (Object[] row : da.rows("SELECT name, dimension, formula FROM config_expression WHERE actor_id = ?", id)) {
			Config c = ae.getConfig((String) row[0], ((Number) row[1]).intValue());
			if (c instanceof ActorConfigNumeric) {
				ae.restoreFormula((ActorConfigNumeric<?>) c, (String) row[2]);
			}
		}
		actor.setPersistentDirty(false);
		return ae;
	}

	/** a setting's value from its stored class name and text */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object parse(ClassLoader cl, String type, String text) throws Exception {
		Class<?> c = Class.forName(type, true, cl);
		if (c.isEnum()) {
			return Enum.valueOf((Class<Enum>) c, text);
		}
		if (c == String.class) {
			return text;
		}
		if (c == Character.class) {
			return text.charAt(0);
		}
		try {
			Method valueOf = c.getMethod("valueOf", String.class);
			if (Modifier.isStatic(valueOf.getModifiers())) {
				return valueOf.invoke(null, text);
			}
		} catch (NoSuchMethodException e) {
			// no valueOf: try a constructor
		}
		return c.getConstructor(String.class).newInstance(text);
	}
}
