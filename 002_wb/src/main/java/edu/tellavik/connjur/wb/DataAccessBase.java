package edu.tellavik.connjur.wb;

import java.util.Collection;
import java.util.Map;

/**
 * Interface for accessing relational database 
 *
 */

public interface DataAccessBase {
	
	/** identifies write or read-only connection */
	public enum AccessType {
		/** Write access */
		WRITE, 
		/** read-only access */
		READ
	} 
	// access keys
	/** access TCP or UDP port for the database */
    public static final String PORT_KEY = "dbPort";
    /** access host for the database */
    public static final String HOST_KEY = "dbHost";
    /** access user-id to read database */
    public static final String USER_KEY = "dbUser";
    /** access password to read database */
    public static final String PASSWORD_KEY = "dbPassword";
	
	/** identifiying string for implementation */
	public String identify();

	/** shut down database access */
	public void shutdown();
	
	/** retrieve an object by id */
	@SuppressWarnings("unchecked")
	public <T> T get(T object) throws Exception;
	
	/** retrieve and object by id */
	public <T> T get(Class<T> type, Object id) throws Exception;
	
	/** retrieve and object by id */
	public <T> T get(Class<T> type, Integer id) throws Exception;
	
	/** return an object with doubly qualified id.  (Also triply...), for criteria queries */
	public <T> T get(Class<T> type, Object id1, Object id2) throws Exception;
	/**
	 * Triply keyed form of the criteria lookup above.
	 */
	public <T> T get(Class<T> type, Object id1, Object id2, Object id3) throws Exception;
	
	/** return collection of objects by parent id */
	public <T> Collection<T> getCollection(Class<T> type, Object id) throws Exception;
	
	/** return collection of objects by parent id and other characteristic */
	public <T> Collection<T> getCollection(Class<T> type, Object id, Object characteristic) throws Exception;
	
	/** extract data from database using non-default mapping data 
	 * @param type: Class of data to be extracted 
	 * @param hql: Hibernate hql and parameters
	 */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> search(Class<T> type, Object hql) throws Exception;
	
	/** extract data from database using  named query defined in *.hbm  
	 * @param resultType: Class of data to be extracted 
	 * @param criteriaType: Class of parameters for criteria
	 * @param criteria: Hibernate name and criteria 
	 */
	public <S,R> Collection<R> namedSearch(Class<R> resultType, Class<S> criteriaType, String criteria) throws Exception;

	/** store record or collection to master database */
	public <T> void save(Storable<T> object) throws Exception;
	
	/** insert an object to master database.  id field is adjusted automatically */
	public void insert(String object, Object id) throws Exception;
	
	/** insert an object to master database.  Class is assumed to have "id" field */
	public void insert(Object record) throws Exception;
	
	/** store a modification of an object to master database */
	public void update(Object object) throws Exception;
	
	/** store a modification of an object to master database */
	public void update(String object, Object id) throws Exception;
	
	/** delete an object from the master database */
	public void delete(Object object) throws Exception;
	
	/** delete the specified object */
	public void delete(String object, Object id) throws Exception;
	
	/** delete the specified object */
	public void delete(Storable<?> object) throws Exception;
	
	/** delete all objects in the collection */
	public void deleteCollection(Object collection) throws Exception;
	
	/** execute a stored method */
	public void execute(Object target, String method, Map<String, Object> args);
	
	/** run a script passed to database as a string */
	public void runScript(boolean mysql, ClassLoader cl, String script, String args[][]);
}
