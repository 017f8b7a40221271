/*
 * Loads taxonomy datatypes from an XML resource whose root is DATATYPES and turns each DATATYPE
 * element into a tree of DataValue nodes with a DataType at its root. getDataTypes picks a
 * language-specific resource, and readXMLTypes parses it with a validating DOM parser whose error
 * handler turns every warning or error into an exception. parseXMLElement then builds nodes
 * bottom-up, recording each finished element in a table so that VALUEREF elements can copy an
 * already built value by ID. Each DataType keeps a pre-order flat list of its descendants for
 * lookups by token or number, plus a per-type map of labels keyed by token and language. If a
 * default language is set as a system property, types loaded in that language fill in labels that
 * are empty in the requested language.
 */
package com.sap.hcm.ls.shared.util.taxonomy.xml;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class DataType represent datatype xml data.
 * 
 * DataTypes are trees of DataValue objects, which represent the nodes of the tree.
 * 
 *
 */
public class DataType extends DataValue implements com.sap.hcm.ls.shared.util.taxonomy.DataType
{
    private final static String DOCTYPE = "DATATYPES";
    private final static String GENERAL = "GENERAL";
    private final static String DATATYPE = "DATATYPE";
    private final static String VALUE = "VALUE";
    private final static String LABEL = "LABEL";
    private final static String LANG = "LANG";
    private final static String TOKEN = "TOKEN";
    private final static String TYPE = "TYPE";
    private final static String COLOR = "COLOR";
    private final static String NUMBER = "NUMBER";
    private final static String REFTYPE = "REFTYPE";
    private final static String VALUEREF = "VALUEREF";
    private final static String REFVAL = "REFVAL";
    private final static String SUBDATATYPE = "SUBDATATYPE";
    /**
     * System property naming the default language whose resource supplies fallback labels.
     */
    private final static String DEFLANGPROP = "user.language.default";
    private final static String ROOTELEMENTS = "("+GENERAL+"?,"+DATATYPE+"*)";
    private final static String DTD = 
		" <!ELEMENT "+GENERAL+" (UID,RESPONSIBLE,PACKAGE,DOMAIN,ORIGLANG,DESCRIPTION)>\n"+
		" <!ELEMENT UID (#PCDATA)>\n"+
		" <!ATTLIST UID\n"+
		"           DESCRIPTION CDATA #REQUIRED>\n"+
		" <!ELEMENT RESPONSIBLE (#PCDATA)>\n"+
		" <!ELEMENT PACKAGE (#PCDATA)>\n"+
		" <!ELEMENT DOMAIN (#PCDATA)>\n"+
		" <!ELEMENT ORIGLANG (#PCDATA)>\n"+
		" <!ELEMENT DESCRIPTION (#PCDATA)>\n"+
		" <!ELEMENT "+DATATYPE+" ("+LABEL+"*,"+VALUE+"*, "+VALUEREF+"*)>\n"+
		" <!ATTLIST "+DATATYPE+"\n"+
		"           "+TYPE+" NMTOKEN #IMPLIED\n"+
		"           MAXLEN NMTOKEN #IMPLIED\n"+
		"           COMMENT CDATA #IMPLIED\n"+
		"           "+TOKEN+" ID #REQUIRED>\n"+
		" <!ELEMENT "+LABEL+" (#PCDATA)>\n"+
		" <!ATTLIST "+LABEL+"\n"+
		"           "+LANG+" NMTOKEN #IMPLIED>\n"+
		" <!ELEMENT "+VALUE+" ("+LABEL+"*,"+VALUE+"*,"+VALUEREF+"*)>\n"+
		" <!ATTLIST "+VALUE+"\n"+
		"           "+TYPE+" NMTOKEN #IMPLIED\n"+
		"           MAXLEN NMTOKEN #IMPLIED\n"+
		"           COMMENT CDATA #IMPLIED\n"+
		"           "+NUMBER+" NMTOKEN #IMPLIED\n"+
		"           "+COLOR+" NMTOKEN #IMPLIED\n"+
		"           "+TOKEN+" ID #REQUIRED>\n"+
		" <!ELEMENT "+VALUEREF+" EMPTY>\n"+
		" <!ATTLIST "+VALUEREF+"\n"+
		"           "+REFVAL+" IDREF #REQUIRED>\n";

    /**
     * Every descendant value in pre-order, including copies made for VALUEREF. The DataType itself
     * is not in this list.
     */
    private DataValue[] allChilds;
    /**
     * Labels in every language for the values of this type, keyed by getDVLangKey. Filled while
     * the type's elements are parsed.
     */
    private java.util.Hashtable langLabels;

    /**
     * Runs after all child values are already built, because parseXMLElement constructs children
     * before their parent.
     */
    protected DataType( String token, String label, Hashtable langLabels, DataValue[] childs, Object data, int number ) {
    	super( 0, token, label, childs, data, number );
    	setDataType( this );
    	this.langLabels = langLabels;
        // get a flat list of all child in all levels and set their datatype
        java.util.Vector vect = new java.util.Vector();
        // Flattens the tree in pre-order: children A (with child A1) and B give [A, A1, B]. It
        // also marks every descendant as belonging to this type.
        int i;
        for (i=0;i< getNumberOfChilds();i++) {
        	addChilds( vect, getChild(i));
        }
        allChilds = new DataValue[vect.size()];
        for (i=0;i<vect.size();i++) {
            allChilds[i] = (DataValue)vect.elementAt(i);
            allChilds[i].setDataType(this);
        }
    }
    
    /**
     * Returns null when no LABEL for that token and language was parsed into this type's map.
     */
    protected String getLangLabel( DataValue dv, String lang )
    {
    	return (String)langLabels.get(getDVLangKey(dv.getToken(), lang));
    }
    
    /**
     * The language part is lower-cased, so "RED" with "DE" gives the key "RED#$%de". A LABEL
     * without a LANG attribute is stored under "RED#$%".
     */
    private static String getDVLangKey( String token, String lang )
    {
	return new StringBuffer().append(token).append("#$%").append(lang.toLowerCase()).toString();
    }
    
    /**
     * Retrieves the DTD for one XML datatype
     * 
     * @return 
     *      DTD as String
     */
    public static String getDTD()
    {
	// Prepends the root element declaration, DATATYPES holding an optional GENERAL followed by any
	// number of DATATYPE elements, to the shared declarations.
	return "<!ELEMENT "+DOCTYPE+" "+ROOTELEMENTS+">\n"+DTD;
    }
    
    /**
     * Document Rootelementname
     * 
     * @return
     *      rootelementname
     */
    public static String getDocumentType()
    {
	return DOCTYPE;
    }	
    
    /**
     * Pre-order walk: each node is appended before its children. Null nodes are skipped.
     */
    private void addChilds(java.util.Vector vect, DataValue dv)
    {
	if (dv!=null) {
	    vect.addElement(dv);
	    for (int i=0;i<dv.getNumberOfChilds();i++) {
		addChilds(vect, dv.getChild(i));
	    }
	}
    }
    
    public com.sap.hcm.ls.shared.util.taxonomy.DataValue [] getAllDataValues() {
	return allChilds;
    }
    
    public com.sap.hcm.ls.shared.util.taxonomy.DataValue getDefaultValue() {
	// Returns the first value in pre-order, which is the first child of the type. It throws
	// ArrayIndexOutOfBoundsException when the type has no values.
	return allChilds[0];
    }
    
    public String getDefaultToken() {
	return getDefaultValue().getToken();
    }
    
    public com.sap.hcm.ls.shared.util.taxonomy.DataValue findValue(String token) {
	return findValue(token, getDefaultValue());
    }
    
    public DataValue findValue(String token, DataValue defaultValue) {
	    DataValue dv = null;
	    // Linear scan in pre-order, so the first value with a matching token wins. The type's own
	    // token never matches because the type is not in allChilds. A null token matches nothing
	    // and yields defaultValue.
	    for (int i=0;i<allChilds.length;i++) {
		if (allChilds[i].getToken().equals(token)) {
		    dv = allChilds[i];
		    break;
		}
	    }
	    if (dv == null) dv = defaultValue;
	    return dv;
    }

    public com.sap.hcm.ls.shared.util.taxonomy.DataValue findValue(int number) {
	return findValue(number, getDefaultValue());
    }
    
    public com.sap.hcm.ls.shared.util.taxonomy.DataValue findValue( int number, com.sap.hcm.ls.shared.util.taxonomy.DataValue defaultValue) {
    	com.sap.hcm.ls.shared.util.taxonomy.DataValue dv = null;
    	// Values without a NUMBER attribute have number 0, so findValue(0) returns the first of
    	// them in pre-order.
    	for (int i=0;i<allChilds.length;i++) {
    	    if (allChilds[i].getNumber() == number) {
    		dv = allChilds[i];
    		break;
    	    }
    	}
    	if (dv == null) dv = defaultValue;
    	return dv;
        }

    public static DataType [] getDataTypes( java.lang.Class cl, String resource, String lang) throws java.lang.Exception
    {
    	DataType defTypes[] = null;
    	try {
    	    String defLang = null;
    	    // Failures while loading the default-language types are swallowed, so they only
    	    // disable the label fallback. The requested-language load below still runs.
    	    String txt = System.getProperty( DEFLANGPROP );
    	    if (txt!=null && txt.length()>0) defLang = txt.toLowerCase();
    	    if (defLang != null) defTypes = DataType.getDataTypes( cl, resource, defLang, null );
    	} catch (Exception e)
    	{
    	    defTypes = null;
    	}
    	return DataType.getDataTypes( cl, resource, lang, defTypes );
    }       
    
    private static DataType [] getDataTypes( java.lang.Class cl, String resource, String lang, DataType defTypes[] ) throws java.lang.Exception
    {
		// find suitable resource in the language
		java.io.InputStream is;
		// Tries language variants before the plain name: for "types.xml" and "DE" it tries
		// "types_de.xml", then "types_DE.xml", then "types.xml". A name without a dot gets the
		// suffix at its end.
		int i = resource.lastIndexOf('.');
		String base;
		String ext;
		if (i>=0) {
		    base = resource.substring(0,i);
		    ext = resource.substring(i);
		} else {
		    base = resource;
		    ext = "";
		}
		try {
		    is = cl.getResourceAsStream( base+"_"+lang.toLowerCase()+ext );
		} catch (Exception e)
		{
		    is = null;
		}
		if (is==null) {
		    try {
			is = cl.getResourceAsStream( base+"_"+lang.toUpperCase()+ext );
		    } catch (Exception e)
		    {
			is = null;
		    }
		}
		if (is==null) is = cl.getResourceAsStream( resource );
		return readXMLTypes(is, lang, defTypes);
    }
    
    public static DataType [] readXMLTypes( java.io.InputStream is, String lang ) throws java.lang.Exception
    {
	return readXMLTypes(is, lang, null);
    }

    private static DataType [] readXMLTypes( java.io.InputStream is, String lang, DataType defTypes[] ) throws java.lang.Exception
    {
    	// get list of datatypes
    	java.util.Vector dataTypes = new java.util.Vector();
    	DataType dts[] = null;
    	java.util.Hashtable elementTable = new java.util.Hashtable();
    	
    	// load document
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// Validation against the document's DTD, together with dropping comments and element-content
	// whitespace, lets the loops below cast every child node to Element.
	dbf.setValidating(true);
	dbf.setIgnoringComments(true);
	dbf.setIgnoringElementContentWhitespace(true);
	dbf.setCoalescing(true);
	dbf.setExpandEntityReferences(true);
	// do not resolve external general entities
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	DocumentBuilder db = dbf.newDocumentBuilder();
    	// The handler throws on warnings too, so any DTD violation aborts parsing with a
    	// SAXException.
    	db.setErrorHandler(new MyErrorHandler());
    	Document xdoc =	db.parse( is );
    	
    	// validate root
    	Element elx = xdoc.getDocumentElement();
    	// Any root other than DATATYPES is rejected, even after a successful parse.
    	if( ! elx.getNodeName().equals(DOCTYPE)) {
    	    throw new Exception( "illegal document type: " + elx.getNodeName() );
    	}
    	// validate datatypes
        org.w3c.dom.NodeList nl = elx.getChildNodes();
        int i;
        for( i = 0; i < nl.getLength( ); i++ ) {
            Element el = (Element) nl.item(i);
            if( DATATYPE.equals(el.getTagName()) ) {
           	// The element table is shared across all DATATYPE elements, so a VALUEREF can
           	// reference a value from an earlier type. Each type gets its own label map.
           	dataTypes.addElement(parseXMLElement( elementTable, new Hashtable(), (Element)nl.item(i), 0, lang) );
   	   } else if( ! GENERAL.equals(el.getTagName()) ) {
           throw new Exception ("illegal tag name: " + ((Element)nl.item(i)).getNodeName() );
   	   }
        }
        // With no DATATYPE elements dts stays null, and null is returned.
        if (dataTypes.size()>0) {
            dts = new DataType[dataTypes.size()];
            for (i=0;i<dataTypes.size();i++) dts[i] = (DataType)dataTypes.elementAt(i);
        }
        // Default types are matched to the loaded ones by token. Types with no default counterpart
        // are left unchanged.
        if (defTypes != null && dts != null) {
        	java.util.Hashtable hTab = new Hashtable();
        	for (i=0;i<defTypes.length;i++) hTab.put( defTypes[i].getToken(), defTypes[i]);
        	for (i=0;i<dts.length;i++) updateDataTypeFromDefault( dts[i], (DataType)hTab.get(dts[i].getToken()));
        }
        return dts;
    }

    private static void updateDataTypeFromDefault( DataType dt, DataType defDt )
    {
	    if (dt != null && defDt != null) dt.updateWithDefaultLabel( defDt );
    }
    
    /**
     * Recursive builder. Level 0 produces a DataType, and deeper levels produce plain DataValues
     * whose level equals their depth.
     */
    private static DataValue parseXMLElement( java.util.Hashtable hTab, java.util.Hashtable langLabels, Element elx, int level,  String lang ) throws java.lang.Exception
    {
	DataValue dvs[] = null;
	DataValue value;
	Object data = null;
	String txt;
	String label = null;
	String lg;
	Element lel;
	java.util.Vector childs = new java.util.Vector();
	int number = 0;
	String token = elx.getAttribute( TOKEN );
	txt = elx.getAttribute( COLOR );
	if (txt!=null && txt.length()>0) 
	{
	    // COLOR is read as hexadecimal, so "FF0000" becomes 16711680. A non-hex value throws
	    // NumberFormatException.
	    data = new Integer( Integer.parseInt( txt, 16 ));
	}
    txt = elx.getAttribute( NUMBER );
    if (txt!=null && txt.length()>0) 
    {
        number = Integer.parseInt(txt);
    }
	// read informations and child values
    org.w3c.dom.NodeList nl = elx.getChildNodes();
    for( int i = 0; i < nl.getLength( ); i++ ) 
    {
        if(VALUE.equals(((Element) nl.item(i)).getTagName())) 
        {
       		childs.addElement( parseXMLElement( hTab, langLabels, (Element)nl.item(i), level + 1, lang));
        } 
        else if( VALUEREF.equals(((Element) nl.item(i)).getTagName())) 
        {
		    Document xdoc = ((Element)nl.item(i)).getOwnerDocument();
		    // REFVAL is resolved to its element through the DTD ID attribute, then to the built
		    // value through the table. Only elements whose parsing has finished are in the table,
		    // so a reference to a later value or to an ancestor throws.
		    DataValue dv = (DataValue)hTab.get(xdoc.getElementById(((Element)nl.item(i)).getAttribute( REFVAL )));
		    if (dv==null) throw new Exception( "no ref datavalue with token: " + ((Element)nl.item(i)).getAttribute( REFVAL ));
		   	// A copy is made at level+1 so that the levels and the parent link fit the new
		   	// position. The referenced node keeps its own parent.
		   	childs.addElement( cloneDataValue(dv, level + 1 ));
        } 
        else if( LABEL.equals(((Element) nl.item(i)).getTagName())) 
        {   
            lel = (Element)nl.item(i);
            // An absent LANG attribute yields "", which marks a language-neutral label.
            lg = lel.getAttribute(LANG).toLowerCase();
            txt = getElementText(lel);
            // A neutral label or one matching the requested language becomes the label. Because
            // later matches overwrite earlier ones, the last such LABEL in document order wins.
            if( lg.length()<=0 || lg.equalsIgnoreCase(lang)) 
            {
               	label = txt;
           	}
            // Every label is stored under its own language, whether chosen or not, so
            // getLabel(lang) can reach the others.
            langLabels.put( getDVLangKey(token,lg), txt);
        } 
        else 
        {
           	throw new Exception ("illegal tag name: " + ((Element)nl.item(i)).getNodeName() );
       	}
    }

	if (childs.size()>0) {
	    dvs = new DataValue[childs.size()];
	    for (int i=0;i<childs.size();i++) dvs[i] = (DataValue)childs.elementAt(i);
	}
	if (level<=0) {
	   value = new DataType( token, label, langLabels, dvs, data, number);
	} else {
	   value = new DataValue( level, token, label, dvs, data, number);
	}
	// The value is registered only after its subtree is built, which is what makes the reference
	// rule above hold.
	hTab.put(elx, value);
	if (dvs!=null) {
	    // Parent links are set here because the children had to exist before their parent could be
	    // constructed.
	    for (int i=0;i<dvs.length;i++) dvs[i].setParent(value);
	}
	return value;
    }

    /**
     * Deep copy with levels renumbered from the given level. The data object is shared, not
     * copied. Parent links inside the copy point to the new nodes, and the DataType constructor
     * later sets the owning type.
     */
    private static DataValue cloneDataValue( DataValue test_dv, int level ) {
    	DataValue dv = null;
    	DataValue[] dvs = null;
    	if (test_dv.getNumberOfChilds()>0) {
    		dvs = new DataValue[test_dv.getNumberOfChilds()];
    		for (int i=0;i<test_dv.getNumberOfChilds();i++) {
    			dvs[i] = cloneDataValue(test_dv.getChild(i), level + 1 );
    		}
    	}
    	dv = new DataValue( level, test_dv.getToken(), test_dv.getLabel(), dvs, test_dv.getData(), test_dv.getNumber());
    	if (dvs!=null) {
    		for (int i=0;i<dvs.length;i++) dvs[i].setParent(dv);
    	}
    	return dv;
    }

    
    private static String getElementText(Element elx)
    {
	// Joins all text and CDATA children, so a LABEL split by the parser still yields one string.
	// An empty LABEL yields "".
	String txt = "";
	Node nd;
	NodeList nl = elx.getChildNodes();
	for (int i=0;i<nl.getLength();i++) {
	    nd = nl.item(i);
	    if (nd instanceof CharacterData) {
		txt+=((CharacterData)nd).getData();
	    }
	}
	return txt;
    }
    
    private static class MyErrorHandler implements ErrorHandler {
    	/** Error handler to report errors and warnings */
    	
    	/** Formats location and message of a parse exception */
    	private String getParseExceptionInfo(SAXParseException spe) {
    		// The message carries the system ID and the line number of the problem.
    		return "URI="+spe.getSystemId()+
    		" Line="+spe.getLineNumber()+": " +spe.getMessage();
    	}
    	
    	// The following methods are standard SAX ErrorHandler methods.
    	// See SAX documentation for more info.
    	
    	public void warning(SAXParseException spe) throws SAXException {
    	throw new SAXException("Warning: " + getParseExceptionInfo(spe));
    	}
    	
    	public void error(SAXParseException spe) throws SAXException {
    	throw new SAXException("Error: " + getParseExceptionInfo(spe));
    	}
    	
    	public void fatalError(SAXParseException spe) throws SAXException {
    	throw new SAXException("Fatal Error: "+ getParseExceptionInfo(spe) );
    	}
    }

	/**
	 * Bridges the interface signature to the concrete overload. Passing a value of another
	 * implementation causes a ClassCastException.
	 */
	public com.sap.hcm.ls.shared.util.taxonomy.DataValue findValue(String token, com.sap.hcm.ls.shared.util.taxonomy.DataValue value) {
	return findValue(token, (DataValue)value);
	}
	
}
