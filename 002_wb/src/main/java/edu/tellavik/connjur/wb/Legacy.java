/*
 * Records two things for an actor: a set of string tags, which enums enter by name, and a multimap
 * from a Function class to the instances recorded under it, in insertion order. copy and the copy
 * constructor rebuild both containers from another Legacy by replaying each entry through record.
 * equals compares the tags and, for each recorded class, the recorded instances. get and indexOf
 * cast each value collection to ArrayList, the collection a default MultiValueMap creates per key.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * Allows for the recording of actor/spectrum transforms to reconstruct
 * a solution.  This primarily supports casual advisory back patching.
 * 
 *
 */
public class Legacy implements Cloneable {

	/**
	 * Returned by indexOf when the class has no recordings or the target is absent.
	 */
	public static final int NOT_FOUND = -1;
	
	private HashSet<String> stringSet = new HashSet<String>();

	private MultiValueMap operations = new MultiValueMap();
	
	public Legacy() {
	}
	public Legacy(Legacy other) {
		this();
		copy(other);
	}

	/**
	 * Replaces this object's contents. Each value is replayed through record under its original
	 * key, so the type check runs again; the recorded instances are shared, not duplicated.
	 */
	public void copy(Legacy other) {
		stringSet.clear();
		stringSet.addAll(other.stringSet);
		operations.clear();
		@SuppressWarnings("rawtypes")
		Set es = other.operations.entrySet();
		@SuppressWarnings("rawtypes")
		Iterator iter = es.iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Class<? extends Function>, Collection<?>> entry = (Map.Entry<Class<? extends Function>, Collection<?>>) iter.next();
			Class<? extends Function> clzz = entry.getKey();
			Collection<?> c = entry.getValue();
			Iterator<?> iter2 = c.iterator();
			while (iter2.hasNext()) {
				Object value = iter2.next();
				record(clzz, value);
			}
		}
	}

	public void add(String value) {
		stringSet.add(value);
	}
	/**
	 * Stored by name(), so add(E.X) and add("X") record the same tag.
	 */
	public void add(Enum<?> value) {
		add(value.name());
	}

	public void remove(String value) {
		stringSet.remove(value);
	}
	public void remove(Enum<?> value) {
		remove(value.name());
	}
	public boolean isPresent(String value) {
		return stringSet.contains(value);	
	}
	public boolean isPresent(Enum<?> value) {
		return isPresent(value.name());	
	}
	
	/**
	 * Records an instance of type Function.
	 * 
	 * @param clzz the type under which the instance is recorded
	 * @param instance
	 */
	public void record(Class<? extends Function> clzz, Object instance) {
		// Rejects an instance not assignable to clzz with IllegalArgumentException; a null
		// instance fails at getClass.
		if (!clzz.isAssignableFrom(instance.getClass())) {
			String from = instance.getClass().getName();
			String to = clzz.getName();
			throw new IllegalArgumentException(from + " not instance of " + to + " in Legacy.record");
		}
		operations.put(clzz, instance);
	}
	public <T extends Function> void record(T instance) {
		/* The rule is that you probably have to
		 * specify the type at the call site (that is invoke
		 * record as record(type, instance).  The short version
		 * works but can be error prone, since it records the
		 * instance under its runtime class.
		 */
		record(instance.getClass(), instance);
	}

	/**
	 * Recalls all the operations of class clzz that were applied to the associated
	 * Actor.
	 * 
	 * @param clzz
	 * @return an iterator over all recorded instances of that type.
	 */
	public <T> Iterator<T> recall(final Class<T> clzz) {
		return operations.iterator(clzz);
	}

	public boolean wasApplied(Class<? extends Function> clzz) {
		return operations.containsKey(clzz);
	}
	
	/**
	 * Gives 0 for a class with no recordings.
	 */
	public int count(Class<?> clzz) {
		Collection<?> coll = operations.getCollection(clzz);
		if (coll != null) {
			return coll.size();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * The index must lie in 0..count-1: with two recordings, index 2 throws
	 * IllegalArgumentException.
	 */
	public <T> T get(Class<T> clzz, final int index) throws IllegalArgumentException {
		if (index < 0) {
			throw new IllegalArgumentException("Legacy.get received index " + index + " for " + clzz.getName() + "request");
		}
		Collection<?> coll = operations.getCollection(clzz);
		assert coll != null;
		if (coll == null || index >= coll.size()) {
			throw new IllegalArgumentException("Legacy.get received index " + index + " for " + clzz.getName() + "request, maximum allowed is " + count(clzz));
		}
		ArrayList<?> list = (ArrayList<?>) coll;
		Object obj = list.get(index);
		return (T) obj;
	}

	/**
	 * Compares by identity, not equals, and returns the first position, so an equal but distinct
	 * instance gives NOT_FOUND.
	 */
	public <T> int indexOf(Class<T> clzz, final T target) {
		Collection<T> coll = operations.getCollection(clzz);
		if (coll == null) {
			return NOT_FOUND;
		}
		ArrayList<T> list = (ArrayList<T>) coll;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == target) {
				return i;
			}
		}
		return NOT_FOUND;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((operations == null) ? 0 : operations.keySet().hashCode());
		result = prime * result
				+ ((stringSet == null) ? 0 : stringSet.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Legacy other = (Legacy) obj;
		if (!compareOps(other)) {
			return false;
		}
		return CodeUtil.areEqual(stringSet, other.stringSet);
	}
	/**
	 * Both must record the same classes, and for each the other must record the same number of
	 * instances and hold each of ours as many times, by equals.
	 */
	private boolean compareOps(Legacy other) {
		if (operations.size() != other.operations.size()) {
			return false;
		}
		for (Object key : operations.keySet()) {
			if (!other.operations.containsKey(key)) {
				return false;
			}
			Collection<?> us = operations.getCollection(key);
			Collection<?> them = other.operations.getCollection(key);
			if (us.size() != them.size()) {
				return false;
			}
			for (Object value : us) {
				if (CollectionUtils.cardinality(value, us) != CollectionUtils.cardinality(value, them)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Copies both containers, while the recorded instances stay shared with the original.
	 */
	public Legacy clone() {
		return new Legacy(this); 
	}
	/**
	 * Joins the tags with commas in HashSet iteration order, which is unspecified.
	 */
	public String toString() {
		return CodeUtil.join(stringSet, ',');
	}
}
