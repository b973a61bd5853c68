package edu.tellavik.connjur.wb.xml;

import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * static utilities to help with XML 
 */
public class XMLUtil {

  /**
   * attribute name used to indicate Null
   */
  public static final String NULL_ATTR = "null";

  /**
   * Name of version in XMLElement for WB
   */
  public static final String XML_WB_VERSION = "workflowBuilderVersion";

  private XMLUtil() {
    // has only static methods
  }

  /**
   * @param destination where to add string 
   * @param name name of new element (within destination.namespace) to create and add 
   * @param content of new subelement
   */
  public static void add(Element destination, String name, String content) {
    assert (destination != null);
    // The child takes the parent's namespace so that getContentString, which looks up in the
    // parent's namespace, finds it again.
    Namespace ns = destination.getNamespace();
    Element e = new Element(name, ns);
    e.addContent(content);
    destination.addContent(e);
  }

  /**
   * @param destination where to add string 
   * @param name name of new element (within destination.namespace) to create and add 
   * @param content of new subelement
   */
  public static void add(Element destination, String name, boolean content) {
    add(destination, name, Boolean.toString(content));
  }

  /**
   * @param destination where to add string 
   * @param name name of new element (within destination.namespace) to create and add 
   * @param content of new subelement
   */
  public static void add(Element destination, String name, int content) {
    add(destination, name, Integer.toString(content));
  }

  /**
   * @param destination where to add string 
   * @param name name of new element (within destination.namespace) to create and add 
   * @param content of new subelement
   */
  public static void add(Element destination, String name, Enum<?> content) {
    // Stored by constant name; getEnum reads it back with Enum.valueOf, so renaming a constant
    // breaks files already written.
    add(destination, name, content.name());
  }

  /**
   * @param destination where to add string 
   * @param name name of new element (within destination.namespace) to create and add 
   * @param content of new subelement
   */
  public static void add(Element destination, String name, Object content) {
    assert (destination != null);
    // A null is written as an empty element carrying null="true". Readers can then tell null apart
    // from an empty string.
    if (content != null) {
      add(destination, name, content.toString());
    } else {
      Namespace ns = destination.getNamespace();
      Element e = new Element(name, ns);
      e.setAttribute(new Attribute(NULL_ATTR, "true", ns));
      destination.addContent(e);
    }
  }

  /**
   * get text as string from element
   * @param parent where to look
   * @param childElementName to look for 
   * @param optional true if lack of element is OK
   * @return text content of particular element in parent or null if optional and item is not there
   */
  public static String getContentString(Element parent, String childElementName, boolean optional) {
    assert (parent != null);
    assert (childElementName != null);
    Namespace ns = parent.getNamespace();
    // Only direct children in the parent's own namespace are found.
    Element child = parent.getChild(childElementName, ns);
    if (child == null) {
      if (optional) {
        return null;
      } else {
        throw new WorkflowBuilderProcessingException("Required xml element " + childElementName + " not found in element " + parent.getName());
      }
    }
    // The null marker wins over any text, so even a required element may return null.
    Attribute nullAttr = child.getAttribute(NULL_ATTR, ns);
    if (nullAttr == null) {
      return child.getText();
    } else {
      return null;
    }
  }

  /**
   * get all text as string from element
   * @param parent where to look
   * @param childElementName to look for 
   * @return text contents of all matching elements in parent, skipping those marked null
   */
  public static List<String> getAllContentStrings(Element parent, String childElementName) {
    List<String> strings = new ArrayList<String>();
    assert (parent != null);
    assert (childElementName != null);
    Namespace ns = parent.getNamespace();
    List<Element> children = parent.getChildren(childElementName, ns);
    for (Element child : children) {
      if (child == null) {
        throw new WorkflowBuilderProcessingException("Required xml element " + childElementName + " not found in element " + parent.getName());
      }
      // Null-marked entries are dropped, so the list can be shorter than the number of matching
      // children. It is empty, not null, when there are none.
      Attribute nullAttr = child.getAttribute(NULL_ATTR, ns);
      if (nullAttr == null) {
        String value = child.getText();
        strings.add(value);
      }
    }
    return strings;
  }

  /**
   * @param parent where to look
   * @param childElementName to look for 
   * @return boolean content of particular element in parent
   */
  public static Boolean getContentBoolean(Element parent, String childElementName) {
    String value = getContentString(parent, childElementName, false);
    // Only "true", ignoring case, gives true. "yes", "1" and a null-marked element all give false,
    // so this never returns null.
    return Boolean.parseBoolean(value);
  }

  /**
   * @param parent where to look
   * @param childElementName to look for 
   * @param optional true if lack of element is OK
   * @return int content of particular element in parent or null if optional and item is not there
   */
  public static Integer getContentInteger(Element parent, String childElementName, boolean optional) {
    String value = getContentString(parent, childElementName, optional);
    if (value != null) {
      try {
        // The text is not trimmed, so " 5" fails here. Values beyond the int range also fail, and
        // both are rethrown with the element name.
        return Integer.parseInt(value);
      } catch (NumberFormatException nfe) {
        throw new WorkflowBuilderProcessingException("String " + value + " not integer for XML element " + childElementName, nfe);
      }
    } else {
      return null;
    }
  }

  /**
   * @param parent where to look
   * @param childElementName to look for 
   * @return float content of particular element in parent or null if the element is marked null
   */
  public static Float getContentFloat(Element parent, String childElementName) {
    // Unlike the integer reader this one is always required. A missing element throws, and a
    // null-marked one returns null.
    String value = getContentString(parent, childElementName, false);
    if (value != null) {
      try {
        return Float.parseFloat(value);
      } catch (NumberFormatException nfe) {
        throw new WorkflowBuilderProcessingException("String " + value + " not float for XML element " + childElementName, nfe);
      }
    } else {
      return null;
    }
  }

  /**
   * @param e used to specify type for template
   * @param parent where to look
   * @param childElementName to look for 
   * @param <E> template type to create
   * @return Enum content of particular element in parent or null if the element is marked null
   */
  public static <E extends Enum<E>> E getEnum(Enum<E> e, Element parent, String childElementName) {
    String enumString = getContentString(parent, childElementName, false);
    if (enumString != null) {
      // An unknown name throws IllegalArgumentException, which is not wrapped.
      Enum<?> value = Enum.valueOf(e.getDeclaringClass(), enumString);
      return (E) value;
    } else {
      return null;
    }
  }

  /**
   * @param document to save
   * @param file to save to
   * @throws IOException if can't save
   */
  public static void save(Document document, File file) throws IOException {
    // The stream is closed even if output fails. An existing file is overwritten.
    try (FileOutputStream fos = new FileOutputStream(file)) {
      XMLOutputter outputter = new XMLOutputter(org.jdom.output.Format.getPrettyFormat());
      outputter.output(document, fos);
    }
  }

  /**
   * @param document to add declarations to
   */
  public static void addNamespaceDeclaration(Document document) {
    assert (document != null);
    Element root = document.getRootElement();
    Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    root.addNamespaceDeclaration(xsiNS);
    // xsi:schemaLocation takes a namespace URI and a location separated by a space. The location
    // here is relative.
    root.setAttribute(new Attribute("schemaLocation", "http://connjur.com strand.xsd", xsiNS));
  }

  /**
   * @return namespace we use
   */
  public static Namespace connjurNamespace() {
    return Namespace.getNamespace("connjur", "http://connjur.com");
  }
}
