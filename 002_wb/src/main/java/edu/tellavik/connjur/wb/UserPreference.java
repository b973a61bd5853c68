/*
 * Saves Serializable objects into java.util.prefs user nodes as Java-serialized byte arrays and
 * reads them back. userPrefFor chooses the node, put writes under a key, and the get methods
 * decode it, the typed one also checking the class. Missing keys give null, and coding failures
 * become WorkflowBuilderProcessingException.
 */
package edu.tellavik.connjur.wb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.prefs.Preferences;

/**
 * A singleton for getting access to global user settings.
 * 
 */
public class UserPreference {

  /**
   * Created eagerly when the class initializes, so getPref always returns this one instance.
   */
  private static Holder holder = new Holder();

  private UserPreference() {

  }

  public static UserPreference getPref() {
    return holder.impl;
  }

  /**
   * Get access to user global java Preferences for the system.
   * 
   * @param clazz
   *          class which serves as standin for the 'module'
   * @return java user Preferences
   */
  public static Preferences userPrefFor(Class<?> clazz) {
    // Every class in the same package maps to the same node, which is why keys need a
    // distinguishing prefix.
    return Preferences.userNodeForPackage(clazz);
  }

  private static class Holder {
    public final UserPreference impl = new UserPreference();
  }

  /**
   * Serialize and put a java object into java Preferences
   * 
   * @param sink
   *          where to put the data
   * @param key
   *          which key to use. Should be prefixed with a class name to prevent
   *          typos and collisions
   * @param obj
   *          object to put into Preferences
   */
  public static void put(Preferences sink, String key, Serializable obj) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      byte [] ba = baos.toByteArray();
      // Preferences stores the bytes as Base64 text, so a large object can exceed the value length
      // limit and throw, which the catch also wraps.
      sink.putByteArray(key, ba);
    } catch (Exception e) {
      throw new WorkflowBuilderProcessingException("error encoding object " + obj, e);
    }
  }

  /**
   * Generic get from java Preferences. Returns null if non-existant
   * 
   * @param source
   *          where to get the data
   * @param key
   *          key to lookup
   * @return deserialized object
   */
  public static Object get(Preferences source, String key) {
    try {
      // The null default means both an absent key and a value that is not valid Base64 come back
      // as null here.
      byte [] ba = source.getByteArray(key, null);
      if (ba == null) {
        // item does not exist
        return null;
      }
      ByteArrayInputStream bais = new ByteArrayInputStream(ba);
      ObjectInputStream ois = new ObjectInputStream(bais);
      return ois.readObject();
    } catch (Exception e) {
      throw new WorkflowBuilderProcessingException("error deccoding object from key " + key, e);
    }
  }

  /**
   * Get an object from java Preferences and assign it to the class passed in.
   * If key points to null or to an object not compatible with class T, null is
   * returned. This frees the caller from having to do an instanceof check
   * 
   * @param <T>
   * @param clzz
   *          a class that the caller expects it's deserialized object to be
   * @param source
   *          where to get the data
   * @param key
   *          key used to find the data
   * @return original object, already downcast correctly
   */
  public static <T> T get(Class<T> clzz, Preferences source, String key) {
    Object obj = get(source, key);
    // Checks the runtime class, so a stored Integer is returned for Number.class but gives null
    // for String.class; undecodable data still throws instead of returning null.
    if (obj == null || !clzz.isAssignableFrom(obj.getClass())) {
      return null;
    }
    @SuppressWarnings("unchecked")
    T t = (T) obj;
    return t;
  }
}
