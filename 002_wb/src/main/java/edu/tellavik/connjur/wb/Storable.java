package edu.tellavik.connjur.wb;

/**
 * Hooks a persisted object offers to {@link DataAccess}: they run around the writing, reading
 * and deleting of its own row, so that the object can store, load or remove what hangs off it.
 * @param <T> the type postRestore hands back
 */
public interface Storable<T> {

	/**
	 * Called before the row is written.
	 * @param da current database access
	 * @return true to go ahead and write the row
	 * @throws Exception
	 */
	public boolean preStore(DataAccess da) throws Exception;

	/**
	 * Called after the row is written, when its id is known.
	 * @param da current database access
	 * @throws Exception
	 */
	public void postStore(DataAccess da) throws Exception;

	/**
	 * Called after the row is read; loads what hangs off the object.
	 * @param da current database access
	 * @return the restored object
	 * @throws Exception
	 */
	public T postRestore(DataAccess da) throws Exception;

	/**
	 * Called before the row is deleted; deletes what hangs off the object.
	 * @param da current database access
	 * @throws Exception
	 */
	public void preDelete(DataAccess da) throws Exception;
}
