/*
 * Reads and writes a package descriptor, an XML document whose root carries a version attribute, a
 * head of key/value property elements and a body of transport object elements. Writing builds a
 * fresh DOM from the properties and the entry list, then serializes it. Reading parses a stream
 * and appends what it finds to that same list and property set without clearing them, so reading
 * twice or reading after adding entries merges the results. Both paths share the document field,
 * which holds the last built or parsed document.
 */
package com.torberel.portal.transport.app;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PackageDescriptorHandler {
  /**
   * Prefix for exception messages so they show which class raised them.
   */
  private static final String CLASSNAME = "[" + PackageDescriptorHandler.class.getName() + "]";
  
  public static final String E_PACKAGE = "package";
  public static final String E_HEAD = "head";
  public static final String E_PROPERTY = "property";
  public static final String E_BODY = "body";
  public static final String E_TRANSPORTOBJECT = "transportObject";
  public static final String E_OBJECTURL = "objectURL";
  public static final String E_OBJECTTYPE = "objectType";
  public static final String E_IMPORTHANDLERFACTORY = "importHandlerFactory";
  public static final String E_TRANSPORTFILE = "transportFile";
  public static final String E_DEPENDENCIES = "dependencies";
  public static final String E_DEPENDENCY = "dependency";
  public static final String A_NAME = "name";
  public static final String A_FORMAT = "format";
  public static final String A_OBJECTTYPE = "objectType";
  public static final String A_VERSION = "version";
  public static final String A_KEY = "key";
  public static final String A_VALUE = "value";
  

  public static final String DEFAULT_ENCODING = "UTF-8";
  public static final String LATIN1_ENCODING = "ISO-8859-1"; 

  public static final String VERSION_10 = "1.0";
  public static final String VERSION_20 = "2.0";
  public static final String VERSION_21 = "2.1";
  /**
   * Every descriptor written by this class carries this version; reading accepts any value and
   * only fills in a default when it is absent.
   */
  public static final String CURRENT_VERSION = VERSION_21;

  private static final int INITIAL_LIST_CAPACITY = 100;
  
  /**
   * Entries in insertion order; write emits them in this order and read appends parsed entries
   * after any already present.
   */
  protected List objectList = null;
  protected Properties properties = new Properties();
  protected String version;
  // the XML document
  protected org.w3c.dom.Document document;  
  
  private DocumentBuilderFactory documentBuilderFactory;
  private TransformerFactory transformerFactory;

  /**
   * The factories are created once here and reused by every read and write on this instance.
   */
  public PackageDescriptorHandler() {
    objectList = new ArrayList(INITIAL_LIST_CAPACITY);
        
    // The caller's context class loader is saved so the finally block can restore it even when
    // factory lookup throws.
    ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      // set context ClassLoader, so that the XML factories are looked up
      // through the ClassLoader of this class
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
      documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs when reading descriptors
      disableFeature("http://xml.org/sax/features/external-general-entities");
      disableFeature("http://xml.org/sax/features/external-parameter-entities");
      disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
      transformerFactory = TransformerFactory.newInstance();
    } finally {
      // set back the old ContextClassLoader
      Thread.currentThread().setContextClassLoader(oldClassLoader);
    }
  }

  /**
   * Turns off one parser feature; a parser that does not know the feature rejects it, and that
   * rejection is ignored so construction still succeeds on other parsers.
   */
  private void disableFeature(String feature) {
    try {
      documentBuilderFactory.setFeature(feature, false);
    } catch (ParserConfigurationException ex) {
      // feature not supported by this parser
    }
  }

  public void addEntry(IPackageEntry anEntry) {
    objectList.add(anEntry);
  }

  /**
   * Recreates the property set when setPackageProperties was given null, so adding a property
   * never fails on a missing set.
   */
  public void setPackageProperty(String aKey, String aValue) {
    if (properties == null) {
      properties = new Properties();
    }
    properties.setProperty(aKey, aValue);
  }

  /**
   * Returns the held instance itself, so changes made by the caller show up in the next write.
   */
  public Properties getPackageProperties() {
    return properties;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List getEntries() {
    return objectList;
  }

  /**
   * Each call builds a new document, so repeated writes do not stack package elements; any
   * failure, including a transformer error, surfaces as an EpaException.
   */
  public void write(OutputStream os) throws EpaException {
    try {
      this.createDocument();
      Element packageElement = document.createElement(E_PACKAGE);

      // set XML version
      packageElement.setAttribute(A_VERSION, CURRENT_VERSION);
      document.appendChild(packageElement);

      // add head
      packageElement.appendChild(createHeadElement());

      // add body
      packageElement.appendChild(createBodyElement());

      // write the content into xml file
      this.writeDocument(os, DEFAULT_ENCODING);
    } catch (Exception ex) {
      throw new EpaException("Failed to create package descriptor.", ex);
    }
  }

  /**
   * An EpaException from the parse steps is rethrown as is; every other exception, such as a
   * parser error or a missing element, is wrapped.
   */
  public void read(InputStream is) throws EpaException {
    try {
      // parse the XML document
      DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
      document = builder.parse(is);
      // The version is read first, then the head, then the body.
      this.parseVersion();
      this.parseDocumentHead();
      this.parseDocumentBody();
    } catch(EpaException tEx) {
        throw tEx;
    } catch (Exception ex) {
      throw new EpaException("Failed to read package descriptor.", ex);
    }
  }

  protected void createDocument() throws ParserConfigurationException {
    DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
    document = builder.newDocument();
  }

  protected Element createHeadElement() {
    Element el = document.createElement(E_HEAD);

    // add package properties
    if (properties != null) {
      String key = null;
      Element propertyEl = null;
      
      // Keys are sorted so the written head has a stable order regardless of hash order; for keys
      // "b" and "a" the output lists "a" first, then "b". Every key must be a String, as the cast
      // below requires.
      SortedSet sortedKeySet = new TreeSet();
      for (Enumeration enumeration = properties.keys(); enumeration.hasMoreElements(); ) {
        sortedKeySet.add(enumeration.nextElement());
      } 
     
		  for ( Iterator it = sortedKeySet.iterator(); it.hasNext(); ) {
		    key = (String) it.next();
		    propertyEl = document.createElement(E_PROPERTY);
		    propertyEl.setAttribute(A_KEY, key);
		    propertyEl.setAttribute(A_VALUE, properties.getProperty(key));
		    el.appendChild(propertyEl);
      }
    }
    return el;
  }

  /**
   * One transportObject element per entry, in list order.
   */
  protected Element createBodyElement() {
    // add transport objects
    Element bodyEl = document.createElement(E_BODY);
    // iterate all objects in the list
    for (Iterator it = objectList.iterator(); it.hasNext();) {
      IPackageEntry entry = (IPackageEntry) it.next();
      Element entryElement = createEntryElement(entry);
      bodyEl.appendChild(entryElement);
    }
    return bodyEl;
  }

  /**
   * Children are always emitted in the fixed order objectURL, objectType, importHandlerFactory,
   * transportFile.
   */
  protected Element createEntryElement(IPackageEntry anEntry) {
    Element transportObjectEl = document.createElement(E_TRANSPORTOBJECT);
    Element el = null;

    // set the objectUrl
    el = createSingleValueElement(E_OBJECTURL, anEntry.getObjectUrl());
    transportObjectEl.appendChild(el);

    // set objectType
    el = createSingleValueElement(E_OBJECTTYPE, anEntry.getObjectType());
    transportObjectEl.appendChild(el);
    
    // set importHandlerFactory
    el = createSingleValueElement(E_IMPORTHANDLERFACTORY, anEntry.getImportHandlerFactoryName());
    transportObjectEl.appendChild(el);

    // set transportFile
    el = createSingleValueElement(E_TRANSPORTFILE, anEntry.getFileName());
    transportObjectEl.appendChild(el);
    
    return transportObjectEl;
  }

  /**
   * Requires createDocument or read to have run first; otherwise it throws IllegalStateException.
   * Output is indented, and a null encoding leaves the transformer's default in place.
   */
  protected void writeDocument(OutputStream os, String encoding) throws TransformerException {
    if (document != null) {
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      if (encoding != null) {
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      }

      // create DOM source for transformation
      DOMSource domSource = new DOMSource(document);
      StreamResult streamResult = new StreamResult(os);

      // write the XML to the stream
      transformer.transform(domSource, streamResult);
    } else {
      throw new IllegalStateException(CLASSNAME + " writeDocument: document is null.");
    }
  }

  /**
   * Wraps the value in a single text node, which parseSingleValueElement reads back as the first
   * child.
   */
  protected Element createSingleValueElement(String elementName, String value) {
    Element el = document.createElement(elementName);
    Text textNode = document.createTextNode(value);
    el.appendChild(textNode);
    return el;
  }
  
  /**
   * A DOM element returns an empty string for an absent attribute, so the length check is what
   * catches a descriptor without a version.
   */
  protected void parseVersion() {
    version = document.getDocumentElement().getAttribute(A_VERSION);
    // if we don't have a version, then this is an old package in version 1.0
    if(version==null || version.length()==0) {
      version = VERSION_10;
    }
  }

  protected void parseDocumentHead() throws PackageDescriptorParseException {
    // getElementsByTagName searches all descendants, not only direct children, and only the first
    // head found is used.
    NodeList headNodes = document.getDocumentElement().getElementsByTagName(E_HEAD);
    // A descriptor without a head is accepted and leaves the existing properties unchanged.
    if(headNodes == null || headNodes.getLength() == 0)
      return;
    Element headEl = (Element)headNodes.item(0);

    // get all properties
    NodeList propertyNodes = headEl.getElementsByTagName(E_PROPERTY);
    if (propertyNodes != null) {
      Element propertyEl = null;
      int propertiesCount = propertyNodes.getLength();
      for (int i = 0; i < propertiesCount; i++) {
        propertyEl = (Element) propertyNodes.item(i);
        // Goes through setPackageProperty so a null property set is recreated and properties
        // already held are kept or overwritten by key.
        setPackageProperty(propertyEl.getAttribute(A_KEY), propertyEl
            .getAttribute(A_VALUE));
      }
    }
  }

  protected void parseDocumentBody() throws PackageDescriptorParseException {
    // Only the first body is used; if there is none, bodyEl is null and the next call throws,
    // which read reports as a failed read.
    NodeList nodeList = document.getDocumentElement().getElementsByTagName(E_BODY);
    Element bodyEl = (Element) nodeList.item(0);
    
    // get all objects
    nodeList = bodyEl.getElementsByTagName(E_TRANSPORTOBJECT);
    if (nodeList != null) {
      int objectCount = nodeList.getLength();
      for (int i = 0; i < objectCount; i++) {
        Element entryEl = (Element) nodeList.item(i);
        IPackageEntry entry = this.parseEntryElement(entryEl);
        objectList.add(entry);
      }
    }
  }
  
  /**
   * objectURL, objectType and transportFile are taken from the first matching element; if one of
   * them is missing, the null element makes parseSingleValueElement throw.
   */
  protected IPackageEntry parseEntryElement(Element entryEl) throws PackageDescriptorParseException {
    Element el =  (Element)entryEl.getElementsByTagName(E_OBJECTURL).item(0);
    String objectUrl = this.parseSingleValueElement(el);

    el =  (Element)entryEl.getElementsByTagName(E_OBJECTTYPE).item(0);
    String objectType = this.parseSingleValueElement(el);

    String importHandlerFactoryName = null;
    NodeList nodeList = entryEl.getElementsByTagName(E_IMPORTHANDLERFACTORY);
    // Descriptors may omit importHandlerFactory, in which case the factory name is derived from
    // the object type below.
    if(nodeList!=null && nodeList.getLength()>0) {
    el =  (Element)nodeList.item(0);
      importHandlerFactoryName = this.parseSingleValueElement(el);
    } else {
      // determine importHandlerFactoryName from objectType
      importHandlerFactoryName = getImportHandlerFactoryByObjectType(objectType);
    }

    el =  (Element)entryEl.getElementsByTagName(E_TRANSPORTFILE).item(0);
    String fileName = this.parseSingleValueElement(el);
    // Backslashes become forward slashes and surrounding blanks are dropped, so " dir\obj.xml " is
    // stored as "dir/obj.xml"; an empty element gives null and is left as it is.
    if(fileName!=null) { // posix file name
      fileName = fileName.trim().replace('\\', '/');
    }
    
    return new Entry(objectUrl, objectType, importHandlerFactoryName, fileName);
  }

  /**
   * Returns only the value of the first child node, so an empty element yields null and text split
   * across several nodes yields only its first part.
   */
  private String parseSingleValueElement(Element element) {
    String value = null;
    if (element.hasChildNodes()) {
      value = element.getFirstChild().getNodeValue();
    }
    return value;
  }
  
  /**
   * Maps exactly one object type, the archive class named below, to the application repository
   * handler factory; every other type, including unknown ones, maps to the generic layer factory.
   * A null type throws because equals is called on it.
   */
  protected String getImportHandlerFactoryByObjectType(String aObjectType) {
    //install handler factories for instance of com.torberel.portal.application.applicationrepository.Archive
    String ocArchive = "com.torberel.portal.application.applicationrepository.Archive";
    
    String importHandlerArchive = "com.sap.portal.runtime.system.repository.application_repository";
    String importHandlerPcdGl = "com.sap.portal.pcd.glservice.generic_layer";

    if(aObjectType.equals(ocArchive))
      return importHandlerArchive;
    else
      return importHandlerPcdGl;
  }

  /**
   * Replaces the held set by reference; a null argument makes createHeadElement write an empty
   * head until setPackageProperty creates a new set.
   */
  public void setPackageProperties(Properties pProperties) {
    this.properties = pProperties;
  }

  /**
   * Value holder created by parseEntryElement; its fields are set once in the constructor and have
   * no setters.
   */
  public static class Entry implements IPackageEntry {
    
    private String objectUrl;
    private String objectType;
    private String importHandlerFactoryName;
    private String fileName;
    
    public Entry(String aObjectUrl, String aObjectType, String aImportHandlerFactoryName, String aFileName) {
      this.objectUrl = aObjectUrl;
      this.objectType = aObjectType;
      this.importHandlerFactoryName = aImportHandlerFactoryName;
      // Already trimmed and converted to forward slashes when built by parseEntryElement.
      this.fileName = aFileName;
    }

    /**
     * @return Returns the objectUrl.
     */
    public String getObjectUrl() {
      return objectUrl;
    }
    /**
     * @return Returns the objectType.
     */
    public String getObjectType() {
      return objectType;
    }
    
  	/**
  	 * @return the filename which contains the object content relative to the package
  	 */
  	public String getFileName() {
  		return fileName;
  	}

  	/**
  	 * @return the importHandlerFactoryName
  	 */
  	public String getImportHandlerFactoryName() {
  		return importHandlerFactoryName;
  	}
  }
}
