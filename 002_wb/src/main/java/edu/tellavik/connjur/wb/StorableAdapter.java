package edu.tellavik.connjur.wb;

/**
 * {@link Storable} with hooks that do nothing: preStore goes ahead and postRestore returns this
 * object.
 * @param <T> the type postRestore hands back
 */
public abstract class StorableAdapter<T> implements Storable<T> {

	/** {@inheritDoc} */
	public boolean preStore(DataAccess da) throws Exception {
		return true;
	}

	/** {@inheritDoc} */
	public void postStore(DataAccess da) throws Exception {
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public T postRestore(DataAccess da) throws Exception {
		return (T) this;
	}

	/** {@inheritDoc} */
	public void preDelete(DataAccess da) throws Exception {
	}
}
