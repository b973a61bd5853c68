/*
 * Resolves an XML entity only when its system id contains the configured schema name, reading it
 * from a readable file of that name relative to the working directory, or otherwise from the
 * classpath resource of the same name. Any other system id raises an IllegalArgumentException.
 */
package edu.tellavik.connjur.wb.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * To resolve existing external xml schema.
 */
public class Resolver implements EntityResolver {
  private static final Logger lg = Logger.getLogger(Resolver.class);

  /**
   * Serves three roles: the substring matched against system ids, the file path, and the classpath
   * resource name.
   */
  private final String schemaName;

  public Resolver(String schemaName) {
    this.schemaName = schemaName;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    if (lg.isInfoEnabled()) {
      lg.info("resolving " + publicId + " , " + systemId);
    }
    // A plain substring test, so an id such as ".../schemas/strand.xsd" matches "strand.xsd".
    if (systemId.contains(schemaName)) {
      File strandXsd = new File(schemaName);
      InputStream is = null;
      if (strandXsd.exists() && strandXsd.canRead()) {
        is = new FileInputStream(schemaName);
      } else {
        // fall back to the copy bundled on the classpath
        lg.info("File strand.xsd not found, retrieving from jar");
        is = this.getClass().getClassLoader().getResourceAsStream(schemaName);
      }
      InputSource ips = new InputSource(is);
      // Carries the requested public id onto the returned source.
      ips.setPublicId(publicId);
      return ips;
    } else {
      throw new IllegalArgumentException(this.getClass().getName() + " can only be used to resolve " + schemaName);
    }
  }
}
