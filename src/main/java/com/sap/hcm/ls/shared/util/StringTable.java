package com.sap.hcm.ls.shared.util;

import com.sap.tc.logging.Location;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public abstract class StringTable {
    /**
     * The Class object is cached in stringTableClass on first use. That field has no initializer,
     * so the value stored here is not reset when its own declaration is reached later in static
     * initialization.
     */
    private final static Location loc = Location.getLocation(StringTable.stringTableClass == null
            ? (StringTable.stringTableClass = classForName("com.sap.hcm.ls.shared.util.StringTable")) : StringTable.stringTableClass);
            
    // the actual language
    private static String LANG = "en";
    
    // the default language
    private static String DEFAULTLANG = null;

    // language for this stringtable instance
    private String language;
    
    // array containing the languages found in the XML file of the last statically initialized StringTable
    private static String[] langs;
    
    // public document type
    private static final String DOCTYPE = "STRINGTABLE";      
    
    // old document type
    private static final String DOCTYPE_OLD = "L3_STRINGTABLE";      
    
    // general tag name
    protected static final String GENERAL = "GENERAL";        
    
    // string tag name 
    protected static final String STRING = "STRING";    
            
    // name tag name    
    protected static final String NAME = "NAME";        
        
    // label tag name
    protected static final String LABEL = "LABEL";      
    
    // icon tag name
    protected static final String ICON = "ICON";        
    
    // file data tag name
    protected static final String FILEDATA = "FILEDATA";        
    
    // encoding tag name
    protected static final String ENCODING = "ENCODING";        
    
    // language file tag name
    protected static final String LANGFILE = "LANGFILE";        
    
    // file tag name
    protected static final String FILE = "FILE";        
    
    // mnemonic tag name
    protected static final String MNEMONIC = "MNEMONIC";        
    
    // lang tag name
    protected static final String LANGTAG = "LANG";      
    
    // resource tag name
    protected static final String RESOURCE = "RESOURCE";      
    
    // this tag name
    protected static final String THIS = "this";      
    
    // label/mnemonic text tag name    
    protected static final String TEXT_MNEMONIC = "TEXT_MNEMONIC";
    
    // manager tag name    
    protected static final String MANAGER = "MANAGER";
    
    // method tag name    
    protected static final String METHOD = "METHOD";
    
    // language property
    protected static final String LANGPROP = "user.language";
    
    // binary type
    protected static final String BINARY = "BINARY";
    
    // default language property
    private static final String DEFLANGPROP = "user.language.default";

    // root elements declaration
    private static final String ROOTELEMENTS = "(GENERAL?,(STRING|ICON|FILEDATA|RESOURCE{0})*)";
    
    // default DTD
    private static final String DTD = 
             " <!ELEMENT GENERAL (UID,RESPONSIBLE,PACKAGE,DOMAIN,ORIGLANG,DESCRIPTION)>\n"
            +" <!ELEMENT UID (#PCDATA)>\n"
            +" <!ATTLIST UID\n"
            +"           DESCRIPTION CDATA #REQUIRED>\n"
            +" <!ELEMENT RESPONSIBLE (#PCDATA)>\n"
            +" <!ELEMENT PACKAGE (#PCDATA)>\n"
            +" <!ELEMENT DOMAIN (#PCDATA)>\n"
            +" <!ELEMENT ORIGLANG (#PCDATA)>\n"
            +" <!ELEMENT DESCRIPTION (#PCDATA)>\n"
            +" <!ELEMENT STRING (LABEL*)>\n"
            +" <!ATTLIST STRING\n"
            +"           NAME ID #REQUIRED\n"
            +"           TYPE NMTOKEN #IMPLIED\n"
            +"           MAXLEN NMTOKEN #IMPLIED\n"
            +"           COMMENT CDATA #IMPLIED>\n"
            +" <!ELEMENT LABEL (#PCDATA)>\n"
            +" <!ATTLIST LABEL\n"
            +"           MNEMONIC NMTOKEN #IMPLIED\n"
            +"           LANG NMTOKEN #IMPLIED>\n"
            +" <!ELEMENT FILEDATA (LANGFILE*)>\n"
            +" <!ATTLIST FILEDATA\n"
            +"           NAME ID #REQUIRED\n"
            +"           TYPE NMTOKEN #IMPLIED>\n"
            +" <!ELEMENT LANGFILE (#PCDATA)>\n"
            +" <!ATTLIST LANGFILE\n"
            +"           ENCODING NMTOKEN #IMPLIED\n"
            +"           LANG NMTOKEN #IMPLIED>\n"
            +" <!ELEMENT ICON (FILE)>\n"
            +" <!ATTLIST ICON\n"
            +"           NAME ID #REQUIRED>\n"
            +" <!ELEMENT FILE (#PCDATA)>\n"
            +" <!ELEMENT RESOURCE (STRING|TEXT_MNEMONIC)*>\n"
            +" <!ATTLIST RESOURCE\n"
            +"           MANAGER ID #REQUIRED\n"
            +"           METHOD NMTOKEN #REQUIRED>\n"
            +" <!ELEMENT TEXT_MNEMONIC (LABEL*)>\n"
            +" <!ATTLIST TEXT_MNEMONIC\n"
            +"           NAME ID #REQUIRED\n"
            +"           TYPE NMTOKEN #IMPLIED\n"
            +"           MAXLEN NMTOKEN #IMPLIED\n"
            +"           COMMENT CDATA #IMPLIED>\n";

	/**
	 * Loads nothing. Subclasses that fill their static fields through initializeStringTable use
	 * this constructor.
	 */
	protected StringTable() {
	}

	/**
	 * A null lang falls back to the current static LANG.
	 */
	public StringTable(String lang) throws Exception {
		this(lang, null);
	}

	public StringTable(String lang, InputStream is) throws Exception {
		this(lang, is, true);
	}

	/**
	 * Loads this instance's public fields from the table's XML. When no stream is given, the
	 * default language is loaded first and the requested language second. Labels missing in the
	 * requested language then keep their default-language value, because setValue ignores null
	 * values.
	 */
	public StringTable(String lang, InputStream is, boolean checkLangs) throws Exception {
		if (lang == null) {
			lang = StringTable.LANG;
		}
		this.language = lang;
		StringTableParseParams stpp = new StringTableParseParams(this.getClass(), this, lang, is);
		if (is == null) {
			try {
				// Failures in the default-language pass are swallowed; only the requested-language
				// pass may throw.
				if ((StringTable.DEFAULTLANG != null) && !StringTable.DEFAULTLANG.equalsIgnoreCase(lang)) {
					stpp.language = StringTable.DEFAULTLANG;
					StringTable.getXMLStrings(stpp);
				}
			} catch (Exception ex) {
			}
			// The language is restored before the second pass. Without this, the requested
			// language would never be loaded.
			stpp.language = lang;
		}
		StringTable.getXMLStrings(stpp);
		// checkReferences releases the parse tables, so it must stay after the last getXMLStrings
		// call. checkInstanceFields throws if any public field is still null.
		if (checkLangs == true) {
			StringTable.checkReferences(stpp);
			this.checkInstanceFields();
		}
	}

                                   
    /***
     *** Get the internal DTD in correct form of a <code>StringTable</code>.
     *** 
     *** @param cl <code>StringTable</code> class
     *** 
     *** @return the DTD string
     ***/ 
    public static String getDTD(Class cl) {
        // Each part is looked up by reflection as a public static method. Subclasses change it by
        // declaring their own static method of the same name. If a lookup or call fails, the
        // default is kept.
        String docType = StringTable.DOCTYPE; 
        String extDTD = "";
        String extRootEl = "";
        try {
            Method method = cl.getMethod("getDocumentType",null);
            if (method != null) docType = (String)method.invoke(null,null);
        } catch(Exception e) {
        }
        try {
            Method method = cl.getMethod("getExtendedRootElements",null);
            if (method != null) extRootEl = (String)method.invoke(null,null);
        } catch(Exception e) {
        }
        try {
            Method method = cl.getMethod("getExtendedDTD",null);
            if (method != null) extDTD = (String)method.invoke(null,null);
        } catch(Exception e) {
        }
        // extRootEl fills {0} directly after RESOURCE, so it must begin with "|". For example,
        // "|MYTAG" gives "(GENERAL?,(STRING|ICON|FILEDATA|RESOURCE|MYTAG)*)". An empty value gives
        // the base list.
        String rootEl = MessageFormat.format(StringTable.ROOTELEMENTS, new Object[] {extRootEl});
        return new StringBuffer()
            .append("<!ELEMENT ").append(docType).append(" ").append(rootEl).append(">\n")
            .append(StringTable.DTD)
            .append(extDTD)
            .toString();
    }
    
    /***
     *** Initialize the public fields of an inherited StringTable class with a string
     *** from the XML file according to the actual language.
     *** To be called from all subclasses of StringTable once to initialize the 
     *** language-dependent strings in a static constructor, for example:  
     ***
     ***     public class MyTable extends StringTable {
     *** 
     ***         public MyTable() throws Exception {}
     ***
     ***         static {
     ***             StringTable.initializeStringTable(MyTable.class);
     ***         }
     ***         
     ***         // define/declare language-dependent fields here
     ***         ...
     ***     }
     ***    
     ***/ 
    protected static void initializeStringTable(Class cl) {
        // The language properties must be read first, so that LANG and DEFAULTLANG are current
        // when the strings are loaded.
        getLanguageProperty();
        getStrings(cl, LANG);
    }
    
    
    /***
     *** Check if all static fields of the specified class are initialized 
     *** to a value different than <code>null</code>. This method should 
     *** be called after <code>initializeStringTable()</code> in all subclasses 
     *** of StringTable holding static fields to check if they are correctly
     *** initialized with values (the actual language).
     *** 
     *** @param cl <code>StringTable</code> class
     *** 
     *** @exception Error if any field was not initialized 
     ***/ 
    protected static void checkStringTable(Class cl) {
        checkFields(cl);
    }
    
    
    /***
     *** Get the actual language in which the StringTable object was created.
     *** This method should usually be used for static StringTable objects
     *** managing a singleton resource.
     *** 
     *** @return the actual language
     ***/ 
    public static String getLanguage() {
        // LANG is JVM-wide static state set by getLanguageProperty, not the language of any one
        // instance.
        return LANG;
    }


    /***
     *** Get the languages found in the XML file of the last statically
     *** initialized <code>StringTable</code>.
     *** 
     *** @return array containing each language found, in lower-case
     ***/ 
    public static String[] getAvailableLanguages() {
        // This is a shared array from the most recently loaded static table. It is null until
        // getStrings has run.
        return langs;
    }
    

    /***
     *** Get the languages available for the specified class. 
     *** The available languages are taken from the <code>.languages</code> 
     *** properties file resource. <code>null</code> is returned if 
     *** the properties resource cannot be loaded, otherwise each 
     *** available language is returned in lower-case.
     *** 
     *** @param cl <code>StringTable</code> class
     *** 
     *** @return array containing each available language in lower-case
     ***/ 
    public static String[] getAvailableLanguages(Class cl) {
        String[] langs = null;
        try {
            // Only the name after the last dot is used. For example, class a.b.MyTable reads
            // resource "MyTable.languages" relative to its class.
            String langsFile = cl.getName();
            int i = langsFile.lastIndexOf('.'); 
            if(i >= 0) {
                langsFile = langsFile.substring(i + 1);
            } 
            // On any failure the error is logged and null is returned.
            InputStream is = cl.getResourceAsStream(langsFile + ".languages");
            try {
                langs = getAvailableLanguages( is );
            } finally {
                if (is != null) is.close();
            }
        } catch (Exception e) {
            LogCategories.DATA.errorT(loc, "getAvailableLanguage", "Failed to load languages property for class: {0}\n{1})", new Object[] {cl.getName(), LogCategories.getStackTrace(e)});
        }
        return langs;
    }
    

    /***
     *** Get the languages available for the input stream. 
     *** The available languages are taken from the properties read from 
     *** the stream whose keys start with <code>language</code>. If the 
     *** stream cannot be loaded, <code>null</code> is returned. Each 
     *** available language returned is in lower-case.
     *** 
     *** @param is InputStream to get the languages from
     *** 
     *** @return array containing each available language in lower-case
     ***/ 
    public static String[] getAvailableLanguages(InputStream is) {
        String[] langs = null;
        try {            
            Properties langProps = new Properties();
            langProps.load(is);
            Vector vec = new Vector();            
            // Properties has no defined key order, so the order of the returned array is not
            // fixed. Only values are returned: "language1=DE" yields "de".
            for (Enumeration enumeration = langProps.keys(); enumeration.hasMoreElements() ; ) {
                String key = (String)enumeration.nextElement();
                if(key.startsWith("language") == false) continue;
                String lang = langProps.getProperty(key);
                vec.addElement(lang.toLowerCase());    
            }
            langs = new String[vec.size()];
            vec.copyInto(langs);
        } catch (Exception e) {
            LogCategories.DATA.errorT(loc, "getAvailableLanguage", "Failed to load languages property from input stream:\n{0})", new Object[] {LogCategories.getStackTrace(e)});
        }
        return langs;
    }


   /***
     *** Get the language for this <code>StringTable</code> instance.
     *** 
     *** @return the instance language
     ***/ 
    public String getInstanceLanguage() {
        return language;
    }
    

    /***
     *** Set the actual language property. The property is first taken from
     *** the system property <code>user.language</code> and defaults to 
     *** <code>LANG</code> if undefined. The default language is taken from
     *** <code>user.language.default</code>.
     ***/
    private static void getLanguageProperty() {
        try {
            // DEFAULTLANG is only overwritten by a non-empty property; otherwise its previous
            // value stays.
            String txt = System.getProperty(DEFLANGPROP);
            if(txt != null && txt.length() >  0) {
                DEFAULTLANG = txt.toLowerCase();
            }

            // If user.language is unset, the current LANG is returned as the default, so LANG
            // keeps its value.
            txt = System.getProperty(LANGPROP,LANG);
            if(txt != null && txt.length() >  0) {
                LANG = txt.toLowerCase();
            }

            String lang = LANG.toLowerCase();
            String country = "";
            // "zf" is mapped to zh with country TW for the Locale only; LANG itself stays "zf".
            if(lang.equals("zf")) {
                country = "TW";
                lang = "zh";
            }
            // This sets the JVM-wide default Locale, affecting all code in the process.
            java.util.Locale.setDefault(new java.util.Locale(lang,country));
        } catch (Exception e) {
            LogCategories.CONFIG.fatalT(loc, "getLanguageProperty", "failed to get language property: {0}", new Object[] {LogCategories.getStackTrace(e)});
        }
    }


    /**
     * Gets the strings from the XML file
     * 
     * @param cl  the class of the subclassing StringTable instance
     * @param lang  language to load XML strings for
     */  
    private static void getStrings(Class cl, String lang) {
        StringTableParseParams stpp = new StringTableParseParams(cl, lang);
        try {
            // The default-language pass is best effort. Its errors are dropped, and the requested
            // language then overwrites what it set.
            try {
                if( (StringTable.DEFAULTLANG != null) && !StringTable.DEFAULTLANG.equalsIgnoreCase(lang)) {
                    stpp.language = StringTable.DEFAULTLANG;
                    getXMLStrings(stpp);
                }
            } catch (Exception ex) {}
            stpp.language = lang;
            getXMLStrings(stpp);
        } catch (SAXParseException spe) {
            LogCategories.DATA.fatalT(loc, "getStrings", "Failed to load strings for class: {0} in language {1}\n{2}: ({3}, {4})", new Object[] {cl.getName(), lang, LogCategories.getStackTrace(spe), new Integer(spe.getLineNumber()), new Integer(spe.getColumnNumber())});
            // An Error thrown here from a subclass static initializer makes that class fail to
            // initialize.
            throw new Error( "Failed to load strings for class: " + cl.getName() + " in language " + lang );
        } catch (Exception e) {
            LogCategories.DATA.fatalT(loc, "getStrings", "Failed to load strings for class: {0} in language {1}\n{2}", new Object[] {cl.getName(), lang, LogCategories.getStackTrace(e)});
            throw new Error( "Failed to load strings for class: " + cl.getName() + " in language " + lang );
        }
        // This overwrites the shared langs array with the languages found in this table's labels.
        langs = (String[]) stpp.langHash.toArray(new String[stpp.langHash.size()]);
        StringTable.checkReferences(stpp);
   }
    

    /***
     *** Checks if there are elements with a name attribute not correctly referred from the java class.
     *** @param stpp parse parameters
     ***/
    private static void checkReferences(StringTableParseParams stpp) {
        // refHash holds every name set through setValue, and useHash only those that matched a
        // field or were marked used. The difference is logged as unreferenced.
        for (Enumeration enumeration = stpp.refHash.keys(); enumeration.hasMoreElements(); ) {
            Object obj = enumeration.nextElement();
            if(stpp.useHash.contains(obj) == false) {
                LogCategories.DATA.warningT(loc, "checkReferences", "in {0} element {1} from XML file is never referenced", new Object[] {stpp.tableClass.getName(), obj});
            }
        }
        // The tables are released after checking. Any further parsing with this stpp would hit
        // null tables, so this must be the last step.
        stpp.refHash = null;
        stpp.useHash = null;
        stpp.parseHash = null;
        stpp.langHash = null;
    }
    
    /**
     * Checks if there are public static fields not correctly initialized
     */
    private static void checkFields(Class cl) {
   	 	boolean initerror = false;
        try {
            // getFields returns public fields only, including inherited ones. Primitive fields
            // read as boxed values and are never null here.
            Field[] field = cl.getFields();
            for (int i = 0; i < field.length; i++) {
                if ((field[i].getModifiers() & Modifier.STATIC) != 0 && field[i].get(null) == null) {
                    LogCategories.DATA.errorT(loc, "checkFields", "{0}: static field {1} is not initialized", new Object[] {cl.getName(), field[i].getName()});
                    initerror = true;
               }
            }
   	 	} catch(Exception e) {
			// Reflection failures and uninitialized fields are both reported as Error, not as a
			// checked exception.
			throw new Error( "fatal error checking fields: " 
                + e.getMessage() + "\nReason: " + LogCategories.getStackTrace(e).toString() );
        }
        if(initerror) {
			throw new Error( "not initialize field in: " + cl.getName() );
        }
    }

    
    // Checks if there are public fields not correctly initialized instance-wise
    private void checkInstanceFields() throws Exception {
   	 	boolean initerror = false;
   	 	String errorMsg = "";     
		// Static public fields are included as well, since get(this) also reads static fields.
		Field[] field = getClass().getFields();
		for (int i = 0; i < field.length; i++) {
			if (field[i].get(this) == null) {
				errorMsg = errorMsg + getClass().getName() + ": " + "field " + field[i].getName() + " is not initialized\n";
				initerror = true;
          	}
		}
		if (initerror == true) {
		   throw new Exception(errorMsg);
		}	               	    
    }
    
                                        
    /***
     *** Build up the strings from the XML file.
     *** @param stpp parse parameters
     ***/
    private static void getXMLStrings(StringTableParseParams stpp) throws Exception {
        String docType = null;
        Document xdoc = null;
        // An explicit stream is parsed as given. Otherwise resources are tried in this order:
        // Name_lang.xml in lower case, Name_LANG.xml in upper case, then Name.xml. For MyTable
        // with "de", that is MyTable_de.xml, MyTable_DE.xml, then MyTable.xml.
        if(stpp.inputStream != null) {
            xdoc = DOMReader.parse(stpp.inputStream, true, true);
        } else {
            // first try language-specific file
            String xmlFile = stpp.tableClass.getName();
            int i = xmlFile.lastIndexOf('.'); 
            if(i >= 0) {
                xmlFile = xmlFile.substring(i + 1);
            } 
            
            // Parse failures of the language-specific files are swallowed, so a missing or broken
            // file falls through to the next candidate.
            InputStream is = null;
            try {
                is = stpp.tableClass.getResourceAsStream(xmlFile + "_" + stpp.language.toLowerCase() + ".xml");
                xdoc = DOMReader.parse(is, true, true);
            } catch (Exception ex) {
                xdoc = null;
            }

            // if not found this way, try uppercase version
            if(xdoc == null) {
                try {
                    is = stpp.tableClass.getResourceAsStream(xmlFile + "_" + stpp.language.toUpperCase() + ".xml");
                    xdoc = DOMReader.parse(is, true, true);
                } catch (Exception ex) {
                    xdoc = null;
                }
            }
            
            // the default file for our language is the general language file
            if(xdoc == null) {
                is = stpp.tableClass.getResourceAsStream(xmlFile + ".xml");
                // The fallback file is not guarded, so its failure propagates to the caller.
                xdoc = DOMReader.parse(is, true, true);
            }
        }
        Element elx = xdoc.getDocumentElement();

        // getDocumentType is always found, because StringTable declares it as public static. It
        // returns DOCTYPE unless a subclass hides it.
        try {
            Method method = stpp.tableClass.getMethod("getDocumentType", null);
            if (method != null) docType = (String) method.invoke(stpp.tableInstance, null);
        } catch (Exception e) {
            docType = null;
        }

        // A non-null document type must match the root element exactly. Only a null or failed
        // lookup accepts either DOCTYPE or DOCTYPE_OLD.
        if(docType != null) {
        	// if there is an overloaded document type
        	if(elx.getNodeName().equals(docType) == false) {
        		throw new Exception("illegal document type: " + elx.getNodeName());
        	}
        } else {
	        // try standard
    	    if(elx.getNodeName().equals(StringTable.DOCTYPE) == false && elx.getNodeName().equals(StringTable.DOCTYPE_OLD) == false) {
        		throw new Exception("illegal document type: " + elx.getNodeName());
        	}
        }
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Every child node is cast to Element, so the parsed document must contain only
            // element children at this level.
            Element el = (Element) nl.item(i);
            parseElement(stpp, el);
        }
    }
    

    /***
     *** Parse an element. Tags are normally parsed in the order they occur in, 
     *** unless reference from e.g. RESOURCE is done.
     *** @param stpp parse parameters
     *** @param el element to parse
     ***/
    private static void parseElement(StringTableParseParams stpp, Element el) throws Exception {
        // parseHash keeps an element from being parsed twice. getRefObject may parse a referenced
        // element before its turn in document order.
        if(stpp.parseHash.contains(el) == false) {
        
            if(GENERAL.equals(el.getTagName())) {
    
                /* ignore general element content */
                
            } else if(STRING.equals(el.getTagName())) {
                
                parseXMLString(stpp, el);
                
            } else if(ICON.equals(el.getTagName())) {
                
                parseXMLIcon(stpp, el);
                
            } else if(FILEDATA.equals(el.getTagName())) {
                
                parseXMLFileData(stpp, el);
                
            } else if(RESOURCE.equals(el.getTagName())) {
                
                parseXMLResource(stpp, el);
                
            } else {
                // Unknown tags go to the subclass parse method, if one was found. Tags it does not
                // accept make the whole load fail.
                boolean parsed = false;
                if(stpp.extParseMethod != null) {
                    parsed = ((Boolean)stpp.extParseMethod.invoke(stpp.tableInstance, new Object[] {stpp, el})).booleanValue();
                }
                if(parsed == false) {
                    throw new Exception("illegal tag name: " + el.getNodeName());
                }
            }
            // The element is marked only after a successful parse; a throw leaves it unmarked.
            stpp.parseHash.add(el);
        }
    }

    
    /***
     *** Get extended DTD declaration.
     *** Must be overloaded to get some extended DTD code into the 
     *** specific DTD declaration.
     *** @return the extended DTD
     ***/ 
    public static String getExtendedDTD() {
        return "";
    }
    
    
    /***
     *** Get extended root elements declarations.
     *** Must be overloaded to get some extended root elements into the 
     *** specific DTD declaration.
     *** @return the extended root elements, must be in the right declaration syntax
     ***/ 
    public static String getExtendedRootElements() {
        return "";
    }

    
    /***
     *** Get the document type identifier. 
     *** Must be overloaded to return a different document type.
     *** @return the document type for the XML file
     ***/ 
    public static String getDocumentType() {
        return StringTable.DOCTYPE;
    }
    

    
    /***
     *** Parse an extended object element. Must be overloaded to enable 
     *** parsing of extended objects in the StringTable class implementation.
     *** @param stpp parse parameters
     *** @param el element containing the extended object
     *** @return true if parsed, otherwise the default parsing will be done.
     ***/ 
    public static boolean parseExtendedXMLObject(StringTableParseParams stpp, Element el) throws Exception {
        return false;
    }

    
    /**
     * Gets a String from a node element and write it to the field of that name. If 
     * more than one language is available, the correct language-string on the
     * node element will be taken.
     * 
     * @param stpp            parse parameters   
     * @param elx 
     * @exception Exception
     */   
    private static void parseXMLString(StringTableParseParams stpp, Element elx) throws Exception {
        String label = null;
        String mnemonic = null;
        String name = elx.getAttribute(NAME);
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if(LABEL.equals(lex.getTagName())) {
                // Language codes are compared in lower case. stpp.language is compared as is, so
                // it must be lower case to match.
                String lg = lex.getAttribute(LANGTAG).toLowerCase();
                if(lg.length() > 0) stpp.langHash.add(lg);
                // A LABEL without LANG applies to every language. When several match, the last one
                // in document order wins.
                if( (lg.length() <= 0) || lg.equals(stpp.language)) {
                    mnemonic = lex.getAttribute(MNEMONIC);
                    label = DOMReader.getElementText(lex);
                }
            } else {
                throw new Exception( "illegal tag name: " + lex.getNodeName() );
            }
        }
        // If no label matched, label is null and setValue leaves the field unchanged.
        StringTable.setValue(stpp, name, label, mnemonic);
    }
    
            
    /**
     * Gets a FileResource from a node element and writes it to the 
     * field of that name.
     * @param stpp            parse parameters
     * @param elx 
     * @exception Exception
     */   
    private static void parseXMLFileData(StringTableParseParams stpp, Element elx) throws Exception {
        FileResource fr = null;
        String filename = null;
        String encoding = null;
		String name = elx.getAttribute(NAME);
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if(LANGFILE.equals(lex.getTagName())) {
                String lg = lex.getAttribute(LANGTAG).toLowerCase();
                if(lg.length() > 0) stpp.langHash.add(lg);
                // This uses the same language rule as labels: the last matching LANGFILE wins, and
                // no match leaves fr null, so the field is not set.
                if( (lg.length() <= 0) || lg.equals(stpp.language)) {
                    filename = DOMReader.getElementText(lex);
                    encoding = lex.getAttribute(ENCODING);
                    // An empty ENCODING attribute is passed as null.
                    if(encoding != null && encoding.length() <= 0) encoding = null;
                    fr = new FileResource(stpp.tableClass, filename, encoding);   
                }
            } else {
                throw new Exception("illegal tag name: " + lex.getNodeName());
            }
        }
        try {
            StringTable.setValue(stpp, name, fr);
        }catch (Exception e) {
            LogCategories.DATA.errorT(loc, "parseXMLFileData", "failed to load: {0}\n{1}", new Object[] {filename, LogCategories.getStackTrace(e)} );
        }
    }

    
    /**
     * Gets an icon reference from a node element and writes an ImageIcon to the 
     * field of that name. If no icon file is set, an empty ImageIcon is written.
     * @param stpp            parse parameters
     * @param elx 
     * @exception Exception
     */   
    private static void parseXMLIcon(StringTableParseParams stpp, Element elx) throws Exception {
        ImageIcon icon = null;
        String filename = null;
		String name = elx.getAttribute(NAME);
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if(FILE.equals(lex.getTagName())) {
                filename = DOMReader.getElementText(lex);
            } else {
                throw new Exception("illegal tag name: " + lex.getNodeName());
            }
        }
        // An empty or missing FILE gives an empty ImageIcon. A failed load is logged, and the
        // field is left untouched.
        if(filename != null && filename.length() > 0) {
            try {
                icon = new ImageIcon(stpp.tableClass.getResource(filename));
            }catch (Exception e) {
                LogCategories.DATA.errorT(loc, "parseXMLIcon", "failed to load: {0}\n{1}", new Object[] {filename, LogCategories.getStackTrace(e)} );
            }
        } else {
            icon = new ImageIcon();
        }
        if(icon != null) StringTable.setValue(stpp, name, icon);
    }

        
    /**
     * Gets a resource from a node element and writes it to a getter/setter method
     * managed by another manager object.
     * @param stpp            parse parameters  
     * @exception Exception
     */   
    private static void parseXMLResource(StringTableParseParams stpp, Element elx) throws Exception {
        Object instance = null;
        String manager = elx.getAttribute(MANAGER);
        Method method = getManagerMethod(stpp, manager, elx.getAttribute(METHOD));
        // Any manager other than "this" gets a null target, so its method must be static.
        if(manager.equals(StringTable.THIS)) instance = stpp.tableInstance;
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if(TEXT_MNEMONIC.equals(lex.getTagName())) {
                parseXMLResourceString( stpp, instance, method, lex, false );
            } else if(STRING.equals(lex.getTagName())) {
                parseXMLResourceString( stpp, instance, method, lex, true );
            } else {
                throw new Exception( "illegal tag name: " + lex.getNodeName() );
            }
        }
    }

    /**
     * Gets a String from a node element and passes it to the method of the
     * resource manager. If more than one language is available, the correct 
     * language - string on the node element will be taken.
     * 
     * @param stpp            parse parameters
     * @param instance      resource manager object
     * @param method        method on resource manager object
     * @param elx
     * @param isString      true if a normal string to copy, otherwise Mnemonic process...
     * @exception Exception
     */   
    private static void parseXMLResourceString(StringTableParseParams stpp, Object instance, Method method, Element elx, boolean isString) throws Exception {
        String label = null;
        String mnemonic = null;
        Integer mnInt = null;
        String name = elx.getAttribute(NAME);
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Element lex = (Element) nl.item(i);
            if(LABEL.equals(lex.getTagName())) {
                String lg = lex.getAttribute(LANGTAG).toLowerCase();
                if(lg.length() > 0) stpp.langHash.add(lg);
                if( (lg.length() <= 0) || lg.equals(stpp.language)) {
                    mnemonic = lex.getAttribute(MNEMONIC);
                    label = DOMReader.getElementText(lex);
                }
            } else {
                throw new Exception( "illegal tag name: " + lex.getNodeName() );
            }
        }
        // A one-character mnemonic becomes its character code: "F" gives 70. Longer values are
        // read as decimal: "70" gives 70. Unparsable values become null.
        if(mnemonic != null){
            if(mnemonic.length() == 1) {
                mnInt = new Integer((int)mnemonic.charAt(0));
            } else if(mnemonic.length() > 0) {
                try {
                    mnInt = new Integer(mnemonic);
                } catch (Exception ex) {
                    mnInt = null;
                }
            }
        }
        // STRING passes (name, label). TEXT_MNEMONIC calls the method twice, with name+"Text" and
        // name+"Mnemonic". label and mnInt may be null.
        if(isString) {
            method.invoke(instance, new Object[]{ name, label });
        } else {
            method.invoke(instance, new Object[]{ name + "Text", label });
            method.invoke(instance, new Object[]{ name + "Mnemonic", mnInt });
        }
    }
    
    
    /***
     *** get reflected method from managerClass
     *** @param stpp parse parameters
     *** @param managerClass name of the manager class, or "this" for the table class
     *** @param managerMethod name of a method taking two Object parameters
     *** @return the method
     *** 
     *** @exception Exception
     ***/ 
    private static Method getManagerMethod(StringTableParseParams stpp, String managerClass, String managerMethod) throws Exception {
        Class mCl;
        // "this" selects the table class itself; any other value is loaded as a fully qualified
        // class name.
        if(managerClass.equals(StringTable.THIS)) {
            mCl = stpp.tableClass;
        } else {
            mCl = Class.forName(managerClass);
        }
        // The method must be public and declare exactly two Object parameters.
        return mCl.getMethod(managerMethod, new Class[]{  objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass  ,  objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass  });
    }
    

    /***
     *** Set a public <code>Object</code> field in the instance class copy 
     * of a <code>StringTable</code> object.
     *** @param stpp parse parameters
     *** @param name name of the field
     *** @param value field value
     ***/ 
    public static void setValue(StringTableParseParams stpp, String name, Object value) {
        if(value == null) return;
        try {
            // The raw value is recorded even when no field matches. Such names stay out of useHash
            // and are reported by checkReferences.
            stpp.refHash.put(name, value);
            Field field = stpp.tableClass.getField(name);
            Object val = convertValueToType(stpp.tableClass, value, field.getType());
            field.set(stpp.tableInstance, val);
            // After conversion, refHash holds the value actually stored in the field.
            if(val != value) stpp.refHash.put(name, val);
		    stpp.useHash.add(name);
        } catch (java.lang.NoSuchFieldException ne) {
            // elements without a matching public field are ignored
        } catch (Exception e) {
           LogCategories.DATA.errorT(loc, "setValue", "failed to set value {0}\n{1}", new Object[] {name, LogCategories.getStackTrace(e)} );
        }
    }


    /***
     *** Mark an object as used. 
     *** @param stpp parse parameters
     *** @param name name of the element
     ***/ 
    public static void setObjectUsed(StringTableParseParams stpp, String name) {
        stpp.useHash.add(name);
    }


    /***
     *** Get an <code>Object</code> from the instance class copy 
     * of a <code>StringTable</code> object.
     *** @param stpp parse parameters
     *** @param refName name of the field
     *** @return the object
     ***/ 
    public static Object getRefObject(StringTableParseParams stpp, String refName, Document doc) throws Exception {
        // Lookup order: values already set, then the element with this ID parsed on demand, then
        // the current field value. A name with no field makes getField throw.
        Object obj = stpp.refHash.get(refName);
        if(obj == null) {
            // not parsed yet: parse the referenced element now
            Element el = doc.getElementById(refName);
            if(el != null) {
                StringTable.parseElement(stpp, el);
            }
            obj = stpp.refHash.get(refName);
        }
        if(obj == null) {
            // try instance
            obj = stpp.tableClass.getField(refName).get(stpp.tableInstance);
        }
        if(obj != null) stpp.useHash.add(refName);
        return obj;
    }


    /***
     *** Get an <code>Object</code> field value from the instance class copy 
     * of a <code>StringTable</code> object during parsing of the class. Current
     * values are held in a table, before the object is actually set with 
     * <code>setValue</code>.
     *** @param stpp parse parameters
     *** @param refName name of the field
     *** @return the object
     ***/ 
    public static Object getValue(StringTableParseParams stpp, String refName) {
        return stpp.refHash.get(refName);
    }


    /***
     *** Get an <code>Object</code> field value from the instance class copy 
     * of a <code>StringTable</code> object.
     *** @param stpp parse parameters
     *** @param fieldName name of the field to get the value from
     *** @return the object
     ***/ 
    public static Object getFieldValue(StringTableParseParams stpp, String fieldName) {
        try {
            Field field = stpp.tableClass.getField(fieldName);
            return field.get(stpp.tableInstance);
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Sets a public field in the sub-class to a value
     * 
     * @param stpp            parse parameters
     * @param name            name of the field
     * @param value           field value
     * @param mnemonic        mnemonic char (or null)
     */
    private static void setValue(StringTableParseParams stpp, String name, Object value, String mnemonic) {
        if(value == null) return;
        try {
            stpp.refHash.put(name, value);
            Field field = stpp.tableClass.getField(name);
            Object val = convertValueToType(stpp.tableClass, value, field.getType());
            field.set(stpp.tableInstance, val);
            if(val != value) stpp.refHash.put(name, val);
		    stpp.useHash.add(name);
            // Only the first character of the mnemonic is stored, into field name+"_MNEMONIC". A
            // missing field is silently ignored.
            if(mnemonic != null && mnemonic.length() > 0) {
                char c = mnemonic.charAt(0);
                name = name + "_MNEMONIC";
                field = stpp.tableClass.getField(name);
                field.setChar(stpp.tableInstance, c);
            } 
        } catch (java.lang.NoSuchFieldException ne) {
            // elements without a matching public field are ignored
        } catch (Exception e) {
           LogCategories.DATA.errorT(loc, "setValue", "failed to set value {0}\n{1}", new Object[] {name, LogCategories.getStackTrace(e)} );
        }
    }
    
    
    /***
     *** Convert an object to a different type.
     *** @param tableClass class of stringtable
     *** @param val value
     *** @param type type to convert val to
     *** @return converted object
     *** 
     *** @exception Exception
     ***/ 
    private static Object convertValueToType(Class tableClass, Object val, Class type) throws Exception { 
        Method method = null;
        Constructor constr = null;
        // Primitive targets are swapped for their wrapper class. This lets isInstance match and
        // lets Field.set unwrap the result.
        if(type.isPrimitive()) {
            if( type.equals(Boolean.TYPE) ) {
                type = booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            } else if( type.equals(Byte.TYPE) ) {
                type = byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass;
            } else if( type.equals(Character.TYPE) ) {
                type = characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass;
            } else if( type.equals(Short.TYPE) ) {
                type = shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass;
            } else if( type.equals(Integer.TYPE) ) {
                type = integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
            } else if( type.equals(Long.TYPE) ) {
                type = longClass == null ? (longClass = classForName("java.lang.Long")) : longClass;
            } else if( type.equals(Float.TYPE) ) {
                type = floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass;
            } else if( type.equals(Double.TYPE) ) {
                type = doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass;
            }
            if(val == null) {
    			return type.newInstance();
            }
        }
       	if(val == null || type.isInstance(val)) {
        	return val;
        } else {
            try {
                // The converter name comes from the target type name. java.lang.String gives
                // "_To_java_lang_String", and byte[] ("[B") gives "_To_AB".
                String methodName = "_To_"+type.getName(); 
                methodName = methodName.replace('.', '_');
                methodName = methodName.replace('[', 'A');
                // Converters are looked up on the table class, so subclasses can add their own.
                // The parameter type must equal val's runtime class exactly.
                method = tableClass.getMethod(methodName, new Class[] {val.getClass()});
            } catch(Exception e) {
                method = null;
            }
            if(method != null) {
                return method.invoke(null, new Object[] { val });
            } else {
                // As a fallback, a constructor taking val's class is used. For example, an int
                // field with label "42" gets new Integer("42").
                try {
                    constr = type.getConstructor(new Class[] { val.getClass() });
                } catch(Exception e) {
                    constr = null;
                }
                if(constr != null) {
                    return constr.newInstance(new Object[] { val });
                }
            }
            throw new Exception("no conversion from "+val.getClass().getName()+" to "+type.getName()+" available");
        }
    }

 
    /**
     * Gets a label string from a node element and checks if it fits the actual 
     * user language. If the label is in another language, the input string is 
     * not changed.
     * 
     * @param stpp            parse parameters
     * @param label           the actual label string (to change eventually)
     * @param elx 
     * @return the (eventually changed) label
     */   
    private static String getLabel(StringTableParseParams stpp, String label, Element elx) {
        String lg = elx.getAttribute(LANGTAG).toLowerCase();
        if(lg.equals(stpp.language)) label = DOMReader.getElementText(elx);
        return label;
    }
    
    
    // Conversion methods
        
    
	public static String _To_java_lang_String(FileResource fr) throws java.io.FileNotFoundException, java.io.IOException {
        return fr.getString();
    }
    
	public static byte[] _To_AB(FileResource fr) throws java.io.FileNotFoundException, java.io.IOException {
        return fr.getData();
    }
    
	public static java.net.URL _To_java_net_URL(FileResource fr) throws java.io.FileNotFoundException, java.net.MalformedURLException {
        return fr.getURL();
    }
    
	/**
	 * These fields cache Class objects for classForName. They have no initializer, so values
	 * stored during earlier static initialization are kept.
	 */
	static private Class stringTableClass;
	static private Class objectClass;
	static private Class booleanClass;
	static private Class byteClass;
	static private Class characterClass;
	static private Class shortClass;
	static private Class integerClass;
	static private Class longClass;
	static private Class floatClass;
	static private Class doubleClass;
	
	/**
	 * Wraps the checked ClassNotFoundException in an unchecked error, so the method can be used in
	 * field initializers.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
