/*
 * Reads a schema-validated XML options file and applies its settings to a Converter: the source
 * and destination specs, the reader and writer options, the log level and flags, and the semantic
 * operations. setFromXml parses the file, keeps the document root, and then walks the source,
 * destination, control and semantic sections in that order. setDataSet reads the metadata section
 * from that same root, so setFromXml must run first. conditionalSet finds and calls a one-String
 * setter on the converter by its name. createDocFromXml serves "jar:" schema references from the
 * classpath, and dumpSchema copies the bundled schema out to disk.
 */
package edu.tellavik.connjur.spectrumtranslator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlProcessor {
    public static final String IN_JAR_PREFIX = "jar:";
    /**
     * Used to strip the prefix, so a system id of "jar:converterOptions.xsd" becomes the classpath
     * resource path "converterOptions.xsd".
     */
    public static final int IN_JAR_PREFIX_LENGTH =  IN_JAR_PREFIX.length();
    public static final String SCHEMA_FILE_NAME = "converterOptions.xsd";
    public static final String NAMESPACE = "http://connjur.tellavik.edu";
    private final static Logger lg = Logger.getLogger(XmlProcessor.class);
    private File xmlfile;
    private Document doc;
    /**
     * Only setFromXml assigns this; setDataSet dereferences it, so calling setDataSet first would
     * throw a NullPointerException.
     */
    private Element root;

    /**
     * Every child lookup passes this namespace, so an element with no namespace or another
     * namespace is not found and its setting is silently skipped.
     */
    private Namespace ns = Namespace.getNamespace(NAMESPACE);
    private Converter cvt;

    public XmlProcessor(Converter cvt) {
        this.cvt = cvt;
    }

    /**
     * Each section is optional; an absent source, destination, control or semantic element leaves
     * the converter's current settings untouched.
     */
    public void setFromXml(final File xml) throws Exception {
        this.xmlfile = xml;
        this.doc = createDocFromXml(xml);

        root = doc.getRootElement();

        Element source = root.getChild("source", ns);
        if (source != null) {
            processSource(source);
        }

        Element dest = root.getChild("destination", ns);
        if (dest != null) {
            processDest(dest);
        }

        Element control = root.getChild("control", ns);
        if (control != null) {
            Element logE = control.getChild("log", ns);
            if (logE != null) {
                String logStr = logE.getTextTrim();
                boolean match = false;
                // Each name from Converter.log4jlevels() is compared without regard to case, so
                // "debug" matches "DEBUG" and Level.toLevel maps the text. The loop does not stop
                // at the first match.
                for (String lvl: Converter.log4jlevels()) {
                    if (logStr.equalsIgnoreCase(lvl)) {
                        match = true;
                        cvt.setLevel(Level.toLevel(logStr));
                    }
                }
                // Text that matches no known level is rejected with the control file's name,
                // instead of letting Level.toLevel fall back to its default.
                if ( ! match) {
                    throw new IllegalArgumentException("invalid log level \"" + logStr + "\" in xml control file " + xml.getName());
                }
            }
            // The mere presence of the element turns the option on and its content is ignored. An
            // absent element never turns it back off.
            Element ied = control.getChild("ignoreextradata", ns);
            if (ied != null) {
                cvt.setIgnoreExtraData(true);
            }
            Element ow = control.getChild("overwrite", ns);
            if (ow != null) {
                cvt.setOverwrite(true);
            }
        }

        Element semantic = root.getChild("semantic", ns);
        if (semantic != null) {
            processSemantic(semantic);
        }


    }

    /**
     * Each op element becomes one addSemanticOp call in document order. Its name attribute is the
     * operation and its trimmed text, split on runs of whitespace, gives the parameters, so "1  2
     * 3" yields ["1","2","3"].
     */
    private void processSemantic(Element semantic) throws Exception {
        List<Element> ops = semantic.getChildren("op", ns);
        for (Element op: ops) {
            String name = op.getAttributeValue("name");
            String paramString = op.getTextTrim();
            String params[];

            // Without this branch, splitting an empty string would yield one empty parameter
            // instead of none.
            if (paramString.length() == 0) {
                params = new String[] {};
            } else {
                params = paramString.split("\\s+");

            }

            cvt.addSemanticOp(name, params);

        }

    }

    private void processDest(final Element dest) throws Exception {
        lg.info("processing destintation");

        Element destspec = dest.getChild("name", ns);
        if (destspec != null) {
            // Any type value other than "file" takes the directory branch; the assert checks for
            // "directory" only when assertions are enabled.
            Attribute type = destspec.getAttribute("type");
            assert (type != null);
            if (type.getValue().equals("file")) {
                cvt.setDest(destspec.getValue(), false);
            } else {
                assert type.getValue().equals("directory");
                cvt.setDest(destspec.getValue(), true);
            }
        }

        // Each call looks for the named child and, if it is present, passes its trimmed text to
        // the matching converter setter.
        conditionalSet("setDestpattern", dest, "pattern");
        conditionalSet("setDesttype", dest, "format");
        conditionalSet("setDimSequenceStr", dest, "dimseq");



        Element endian = dest.getChild("endian", ns);
        if (endian != null) {
            String endStr = endian.getTextTrim();
            if (lg.isInfoEnabled()) {
                lg.info("endian string " + endStr);
            }
            // The comparison is exact and case-sensitive, so "Little" is rejected along with any
            // other value.
            if (endStr.equals("little")) {
                cvt.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            } else if (endStr.equals("big")) {
                cvt.setByteOrder(ByteOrder.BIG_ENDIAN);
            } else {
                throw new IllegalArgumentException("unrecognized endian option " + endStr + " in xmlfile " + this.xmlfile.getName());
            }
        }

        Element dataType = dest.getChild("datatype", ns);
        if (dataType != null) {
            setOutputType(dataType);
        }

        // An option with no value attribute becomes a boolean writer flag. One with a value is
        // passed to setWriterOption with true as the third argument.
        List<Element> children = dest.getChildren("option", ns);

        for (Element e: children) {
            String name = e.getAttributeValue("name");
            assert name != null;
            String value = e.getAttributeValue("value");
            if (value == null) {
                if (lg.isInfoEnabled()) {
                    lg.info("set writer flag " + name);
                }
                cvt.setWriterFlag(name);
            } else {
                if (lg.isInfoEnabled()) {
                    lg.info("set writer option " + name + "=" + value);
                }
                cvt.setWriterOption(name, value, true);

            }
        }
    }

    /**
     * Mirrors processDest for the reader side, but handles only name, pattern, format and option
     * children.
     */
    private void processSource(final Element source) throws Exception {
        Element sourcespec = source.getChild("name", ns);
        if (sourcespec != null) {
            Attribute type = sourcespec.getAttribute("type");
            assert (type != null);
            if (type.getValue().equals("file")) {
                cvt.setSource(sourcespec.getValue(), false);
            } else {
                assert type.getValue().equals("directory");
                cvt.setSource(sourcespec.getValue(), true);
            }
        }

        conditionalSet("setSourcepattern", source, "pattern");
        conditionalSet("setSourcetype", source, "format");

        List<Element> children = source.getChildren("option", ns);

        for (Element e: children) {
            String name = e.getAttributeValue("name");
            assert name != null;
            String value = e.getAttributeValue("value");
            if (value == null) {
                if (lg.isInfoEnabled()) {
                    lg.info("set reader flag " + name);
                }
                cvt.setReaderFlag(name);
            } else {
                if (lg.isInfoEnabled()) {
                    lg.info("set reader option " + name + "=" + value);
                }
                cvt.setReaderOption(name, value, true);
            }
        }
    }

    /**
     * The builder validates against the DTD and also against the XML schema. External general and
     * parameter entities are switched off.
     */
    public Document createDocFromXml(final File xml) throws JDOMException, IOException {
              SAXBuilder builder = new SAXBuilder(true);
               builder.setFeature("http://apache.org/xml/features/validation/schema", true);
               // external entities are not expanded
               builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
               builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

               builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(final String publicId, final String systemId)
                        throws SAXException, IOException {
                    if (lg.isInfoEnabled()) {
                        lg.info("resolving " + publicId + ", " + systemId);
                    }
                    // Only system ids with the "jar:" prefix are served here. Returning null for
                    // any other id leaves resolution to the parser's default behaviour.
                    if (systemId.startsWith(IN_JAR_PREFIX)) {
                        String jarPath = systemId.substring(IN_JAR_PREFIX_LENGTH);
                        InputStream is = getClass().getClassLoader().getResourceAsStream(jarPath);
                        if (is == null) {
                            // This unchecked exception is thrown from inside the parser callback,
                            // so it can reach the caller of build in place of a JDOMException.
                            throw new IllegalArgumentException("schema resource " + systemId + " not found in systemPath or jar file");
                        }
                        InputSource src = new InputSource(is);
                        // The source keeps the id the parser asked for, so the parser reports this
                        // schema under the same identifier.
                        src.setSystemId(systemId);
                        return src;
                    }
                    return null;
                }});

               return builder.build(xml);
    }

    /**
     * With a null path the schema is written to the working directory. Otherwise pathName must be
     * a directory or not exist yet; for example, "out" yields "out/converterOptions.xsd" and the
     * directory is created as needed.
     */
    public File dumpSchema(final String pathName) throws IOException {
        File f;
        if (pathName != null) {
            File parent = new File(pathName);
            if (parent.exists() && ! parent.isDirectory()) {
                throw new IOException(pathName + " exists but is not directory");
            }
            f = new File(pathName  + "/" + SCHEMA_FILE_NAME);
            FileUtilities.createParentDirectory(f);
        } else {
            f = new File(SCHEMA_FILE_NAME);
        }

        OutputStream os = new FileOutputStream(f);
        InputStream is = getClass().getClassLoader().getResourceAsStream(SCHEMA_FILE_NAME);
        try {
            // Copies one byte at a time for as long as the stream reports bytes available. The
            // finally block closes both streams even if a write fails.
            while (is.available() > 0) {
                os.write(is.read());
            }
        } finally {
            os.close();
            is.close();
        }
        return f;
    }


    /**
     * Applies the metadata section, which sets the comment and the dimension labels, to an already
     * built data set.
     */
    public void setDataSet(final DataSet dataSet) throws DataConversionException {
        Element metaData = root.getChild("metadata", ns);
        if (metaData != null) {
            Element cmt = metaData.getChild("comment", ns);
            if (cmt != null) {
                String cmtString = cmt.getAttributeValue("value");
                assert cmtString != null;
                if (lg.isInfoEnabled() ) {
                    lg.info("setting data set comment " + cmtString);
                }
                dataSet.setComment(cmtString);
            }

            List<Element> nameList = metaData.getChildren("dimname", ns);
            for (Element dname : nameList) {
                // getIntValue throws DataConversionException when dim is not an integer. The XML
                // numbers dimensions from 1, so dim="2" labels index 1.
                int dim = dname.getAttribute("dim").getIntValue();
                String label = dname.getAttributeValue("name");
                assert (label != null);
                DimInfo di = dataSet.getDataByDim(dim - 1); // dims are 1 based in XML and 0 based in jdmc api code
                di.setName(label);
                if (lg.isInfoEnabled()) {
                    lg.info("setting (1 indexed) dimension " + dim + " label " + label);
                }
            }
        }
    }


    /**
     * The method is looked up before the child is checked. A misspelled setter name therefore
     * throws NoSuchMethodException even when the element is absent. An exception thrown by the
     * setter arrives wrapped in InvocationTargetException.
     */
    private void conditionalSet(final String functionName, final Element elmt, final String childName) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?>[] arg = new Class<?>[] {String.class};
        // getMethod finds only public methods with exactly one String parameter, declared or
        // inherited on the converter's runtime class.
        Method func = cvt.getClass().getMethod(functionName, arg);

        Element child = elmt.getChild(childName, ns);
        if (lg.isInfoEnabled()) {
            lg.info("searching " + elmt.getName() + " for child \"" + childName + '"');
        }
        if (child == null) {
            lg.info("child not found");
            return;
        }


        String sval = child.getTextTrim();
        func.invoke(cvt, sval);

        if (lg.isInfoEnabled()) {
            lg.info("child found and called function " + functionName + " with value \"" + sval + '"');
        }

    }

    /**
     * The trimmed text is upper-cased and compared with each NumericStorageType's toString. The
     * first equal constant is applied, and if none matches an exception names the text and the
     * file.
     */
    private void setOutputType(final Element dataType) {
       assert dataType != null;
       String typeString = dataType.getTextTrim().toUpperCase();
       for (NumericStorageType nst: NumericStorageType.values()) {
           if (nst.toString().equals(typeString)) {
               cvt.setOutputStorageType(nst);
               return;
           }
       }
       throw new IllegalArgumentException("Invalid datatype specified " + typeString + " in XML file " + this.xmlfile.getName());
    }





}
