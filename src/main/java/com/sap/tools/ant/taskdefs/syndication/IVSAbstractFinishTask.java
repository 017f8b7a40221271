package com.sap.tools.ant.taskdefs.syndication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This is the abstract base class from which the finish tasks shall derive  
 */
abstract public class IVSAbstractFinishTask
extends AbstractSyndicationTask
{

/**	message format string for the file to be proceeded 
 */
protected static final String _m_strSourceFile = "--->Source File (original): {0}";


/**	message format string for the (copied) file to be work with (no parsing possible 
	without copying) 
 */
protected static final String _m_strWorkFile = "--->Work File: {0}";


/**	message format string for the translated file that will be copied to the destination directory  
 */
protected static final String _m_strDestFile = "--->Dest File: {0}";


/**	message format string for the file that contains only the info from the master XML file
 */
protected static final String _m_strInfoFile = "--->Info File: {0}";

		
/**	message format string for a parameter read out of the DOM document  
 */
protected static final String _m_strDOMParameter = "--->Parameter (DOM) for \"{0}\": {1}";

/**	message format string for the final value of a parameter  
 */
protected static final String _m_strInfoParameter = "--->Final value for parameter \"{0}\": {1}";	


/**	format string which indicates a found appropriate translation  
 */
protected static final String _m_strLocale =
	"--->found translation for locale \"{0}\"";


/**	format string which indicates that nothing has to be locally translated  
 */
protected static final String _m_strNoTranslate =
	"--->nothing to translate";


/**	format string which indicates a removed dependency during the finishing 
    process (appears rather during component development than at
    delivery; normally we do not except dependencies in our 
    vendor namespace to be removed 
 */
protected static final String _m_strDependency =
	"--->Removing dependency \"{0}\"";


/**	format string which indicates the NL initialization  
 */
protected static final String _m_strNLSRoot=
	"--->create NLS root element for \"{0}\"";




/**	the string to be written prior to the file content if it has no XML header,
    declaring the file as ISO-8859-1 encoded   
 */
private static final String _m_strXmlHeader =
	"<?xml version='1.0' encoding='ISO-8859-1' ?>\n";

	
/**	the string that indicates the master language
 */
private static final String _m_strDOMMasterLang = "master_language";


/**	the string value of the command line Ant parameter destdir
 */
private String _m_strParamDestDir = null; 


/**	the string value of the command line Ant parameter MasterLanguage
 */
private String _m_strParamMaster_Language = null; 


/**	the boolean value of the command line Ant parameter RemoveDependencies
 */
private boolean _m_bRemoveDependencies = false; 


/**	the boolean value of the command line Ant parameter ForceNeutral2En
 */
private boolean _m_bForceNeutral2EN = true; 


/**	a comma-separated list of locales that have to be encoded in UTF-8 (compared to the general ISO-8859-1)
 */
private String _m_strParamUTF8Locales = null; 


/**	a flag that indicates if the destination file has to be stored in UTF-8 
 */
private boolean _m_bUseUTF8 = false;



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property UTF8Locales into the Java environment. The parameter specifies a comma-separated
    list of locales which have to be stored in UTF-8 instead of the default iso-8859-1  
    @param p_str a comma-separated list of locale codes
 */
public void setUTF8Locales(String p_str) {
	// Lower-cased so that the locale lookup in _mergeTranslation can compare in lower case.
	_m_strParamUTF8Locales = new String(p_str).toLowerCase();
}



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property WorkDir into the Java environment. It sets the global variable WorkDir, the 
	directory where the temporary files have to be stored. (It ensures the platform's separator 
	character for this Java VM param) 
    @param p_str the name of the respective "Ant" property variable
 */
public void setWorkDir(String p_str) {
	// Forward slashes are replaced so that paths joined with File.separator use a single separator style.
	_m_strParamWorkDir = p_str.replace('/', File.separatorChar); 
}



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property RemoveDependencies into the Java environment. The parameter specifies 
    if movers (nested dependencies) have to removed out of the exported dependencies.
    Then set this parameter "true", all dependencies that are not located below the 
    assembly namespace are removed from the dependencies list.  
    @param p_bool the value of the command line "Ant" property
 */
public void setRemoveDependencies(boolean p_bool) {
	_m_bRemoveDependencies = p_bool; 
}



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property ForceNeutral2EN into the Java environment. The parameter specifies 
    if the master language is forced to "EN" instead of being read from the
    assembling data or the MasterLanguage parameter.
    @param p_bool the value of the command line "Ant" property
    @see setRemoveDependencies
 */
public void setForceNeutral2EN(boolean p_bool) {
	// The default is true, so the master language is read from the data only when this is set to
	// false.
	_m_bForceNeutral2EN = p_bool; 
}



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property destdir into the Java environment. It sets the global variable DestDir, the 
	directory where the final (finished) files have to be stored. (It ensures a "\" 
	separator character for this Java VM param) 
    @param p_str the name of the respective "Ant" property variable
 */
public void setDestDir(String p_str) {
	// Forward slashes are replaced so that the destination path uses the same separator style as
	// the work directory.
	_m_strParamDestDir = p_str.replace('/', File.separatorChar); 
}



/**	Method which is called by Ant in order to transport the command line parameter "Ant"
    property MasterLanguage into the Java environment. It is an optional parameter for the Finish
	module. It defines which is the master language  
    @param p_str the name of the respective "Ant" property variable
 */
public void setMaster_Language(String p_str) {
	_m_strParamMaster_Language = p_str; 
}




/**	Method which merges the translation into the DOM document (the "main" file). This merging
    depends only on the specific type of the file. The XML structure is different between 
    GUI's with their several languages and components (and their dependencies)  
    @param p_document the DOM document representing the current source file
	@param p_strLocale the locale to be merged into the file
	@param p_strMaster_Language a String representing the master language locale
	@param p_propTrans the (properties) file as a Java object representing all translations
		   for this file
 */
abstract protected void _doMerge( 	Document p_document,	
					   String p_strLocale,
	                               String p_strMaster_Language,
					   Properties p_propTrans );



/**	Method which merges the translation into the DOM document (the "main" file). 
    This method is the central processing method of this class, because the 
    algorithm where to merge into and how to build and write files is commonly
	shared between important file types (GUI, assembling, dependencies)   
    @param p_document the DOM document representing the current source file
	@param p_iPrefixLength the number of characters of the first part of the filename,
	       this part contains the name (and only the name) of the main file, but 
		   nothing of the language suffix
	@param p_strFileTrans the name of the current translation file
	@param p_strMaster_Language a String representing the master language locale
 */
final protected void _mergeTranslation( Document p_document,
                                        int p_iPrefixLength,
                                        String p_strFileTrans,
                                        String p_strMaster_Language )
	throws FileNotFoundException, IOException 
{
	// of the finilize phase the filename contains the appropriate locale -> 
	// split the filename into relevant parts
	String l_strLocale = p_strFileTrans.substring(p_iPrefixLength);
	// Keeps only the locale part of the file name, upper-cased. With a prefix length of 5,
	// "comp_de.properties" becomes "de.properties", then "de", then "DE".
	l_strLocale = l_strLocale.substring(0, l_strLocale.lastIndexOf('.'))
					   .toUpperCase();
	// check if this locale contains special codes for UTF-8 
	if ( ( _m_strParamUTF8Locales != null ) &&
		 ( _m_strParamUTF8Locales.indexOf(l_strLocale.toLowerCase()) != -1 ) ) {
		// The list was lower-cased in setUTF8Locales, so the locale is lower-cased here before the
		// lookup.
		_m_bUseUTF8 = true;
	}
	// locale is valid...
	Object[] l_ao = {l_strLocale};
	System.out.print(MessageFormat.format(_m_strLocale, l_ao));
	// The master language is still merged like any other locale; this branch only adds a note to
	// the log line.
	if ( ( p_strMaster_Language.compareToIgnoreCase(l_strLocale) == 0 ) ) {
		// ...but it anyhow is the master language 
		System.out.print(" (merging with neutral)");
	}			
	System.out.println();
	// load all translation values for this specific locale
	Properties l_propTrans = new Properties();
	// Translation files are always read from the work directory, and forward slashes are turned
	// into the platform separator to match the rest of the path handling.
	String l_strFileTrans = new String ( _m_strParamWorkDir + File.separator + 
	                                     p_strFileTrans ).replace('/',File.separatorChar);
	l_propTrans.load(new FileInputStream(l_strFileTrans));		
	// ... and do the merge
	this._doMerge( p_document, l_strLocale, p_strMaster_Language, l_propTrans );
}




/**	Method which removes those dependencies in the (assembly) data
    which are no dependencies of the current assembly, but indeed
	from a mover in the nested subassemblies (leads to recursive 
    structures). By default this method is not applied.   
    @param p_document the DOM document representing the current source file.
	@param p_strFile the name of the current source file (dependencies) 
 */
final protected void _removeDependencies( Document p_document, String p_strFile ) {

	String l_strPrefix;
	// The namespace is derived from the file name. For "com.sap.pct.foo.bar.xml" the remainder is
	// "foo.bar.xml", the project is "foo" and the namespace is "com.sap.pct.foo". The other two
	// prefixes have no trailing dot, so their remainder starts with "." and the namespace is the
	// prefix alone.
	if ( p_strFile.startsWith("com.sap.pct.") ) {
		l_strPrefix = new String("com.sap.pct.");
	} else if ( p_strFile.startsWith("com.torberel.pct") ) {
		l_strPrefix = new String("com.torberel.pct");
	} else if ( p_strFile.startsWith("com.sapmarkets.pct") ) {
		l_strPrefix = new String("com.sapmarkets.pct");
	} else {
		// Files outside these three prefixes are returned unchanged, with no dependency removed.
		return;
	}
	String l_strProject = p_strFile.substring( l_strPrefix.length() );
	l_strProject = l_strProject.substring( 0, l_strProject.indexOf(".") );
	String l_strNamespace = l_strPrefix.concat(l_strProject);

	// dependency allowed: l_strNamespace/dependency
	// ...we have to find all such "dependencies" tags and analyze if the
	// dependencies in there have to be removed
	NodeList l_nodeList = p_document.getElementsByTagName("dependencies");

	// there should be one entry		
	Node l_nodeDependency = l_nodeList.item(0); 

	// Only the first "dependencies" element is examined. Each of its children is expected to hold
	// one dependency as text child nodes.
	l_nodeList = l_nodeDependency.getChildNodes();
	for (int i=0; i<l_nodeList.getLength(); i++) {
		Node l_node = l_nodeList.item(i);
		Node l_nodeCurr = l_node.getFirstChild();
		// The successor is taken before removeChild, because a detached node no longer has a next
		// sibling.
		while (l_nodeCurr != null) {
			String l_strDependency = l_nodeCurr.getNodeValue().trim();
			// remember the successor before a possible removal
			Node l_nodeNext = l_nodeCurr.getNextSibling();
			// Whitespace-only text nodes are dropped as well, so only real entries remain.
			if (l_strDependency.length() == 0) {
				l_node.removeChild(l_nodeCurr); // get its parent correct
			} else {
				// a leading "/" is ignored for the namespace check
				if ( l_strDependency.startsWith("/") ) {
					// "/com.sap.pct.foo/x" and "com.sap.pct.foo/x" are treated alike.
					l_strDependency = l_strDependency.substring(1);
				}
				// The test is a plain prefix comparison against the namespace string.
				if ( !l_strDependency.startsWith(l_strNamespace) ) {
					// faulty dependency
					l_node.removeChild(l_nodeCurr); // get its parent correct
					Object[]l_ao = { l_strDependency };
					System.out.println(MessageFormat.format(_m_strDependency, l_ao));
				}
			}
			l_nodeCurr = l_nodeNext;
		}
	}
}



/**	Method which sets the text of a subtag into an existent Resource Tag. 
    If this tag does not exist (at least not with the specific language), 
	it is created here  
    @param p_document the DOM document representing the current source file
	@param p_strNLS the starting point tag (the "root" of this sub tree) that may
	       have an NLS definition (for this specific locale)
	@param p_strNeutral the neutral tag that shall be translated
	@param p_strMasterLang the master language code
	@param p_strText the text to be inserted
	@param p_strLang the specific language insert tag
 */
final protected void _setText( Document p_document, String p_strNLS, String p_strNeutral, 
					String p_strMasterLang, String p_strText, String p_strLang ) {

	Node l_node = null;
	Node l_nodeNLS;
	// load the NLS info/peer
	NodeList l_nodeList = p_document.getElementsByTagName(p_strNLS);	
	// Anything other than exactly one NLS element, whether none or several, leads to a fresh NLS
	// element.
	if ( l_nodeList.getLength() != 1 )  {

		Object[] l_ao = {p_strNLS};
		System.out.println(MessageFormat.format(_m_strNLSRoot, l_ao));
		Element l_element = p_document.createElement(p_strNLS);	
		// ensure that we also indicate the flag of multi-lingual existence
		l_element.setAttribute("multilingual","true");
		l_nodeNLS = l_element;
		l_node = p_document.getElementsByTagName(p_strNeutral).item(0);
		// The new NLS element becomes a sibling placed directly before the first neutral tag.
		l_node.getParentNode().insertBefore(l_nodeNLS,l_node);
	} else {
		l_nodeNLS = l_nodeList.item(0);
	}
	l_nodeList = l_nodeNLS.getChildNodes();
	int l_iNode = 0;
	boolean l_bExists = false;
	// On a match the loop breaks with l_iNode still pointing at the existing translation, which
	// the replaceChild below relies on.
	for ( ; l_iNode<l_nodeList.getLength(); l_iNode++) {
		l_node = l_nodeList.item(l_iNode);
		if ( l_node.hasAttributes() ) {
			Node l_attribute = l_node.getAttributes().getNamedItem("language");
			if ( l_attribute != null && l_attribute.getNodeValue().toString()
			     .compareToIgnoreCase(p_strLang) == 0 ) {
				// translation for this locale already exists
				l_bExists = true;
				break;
			}
		}
	}
	// The text is wrapped in CDATA, so markup characters in a translation stay literal.
	Element l_elementTrans = p_document.createElement("TRANSLATION");	
	l_elementTrans.setAttribute("language",p_strLang);	
	l_elementTrans.appendChild(
	        p_document.createCDATASection(p_strText)
	);
	if ( !l_bExists ) {					
		l_nodeNLS.appendChild(l_elementTrans);			
	} else {
		// Replacing in place keeps the position of an existing translation. Only the first node
		// with a matching language is replaced.
		l_node = l_nodeNLS.replaceChild(l_elementTrans, l_nodeList.item(l_iNode));
	}
	// ...and replace the neutral tag if a master language is provided
	if ( p_strMasterLang.compareToIgnoreCase(p_strLang) == 0 ) {
		l_node = p_document.getElementsByTagName(p_strNeutral)
					.item(0);
		// to set the new (translated) value care with possibly
		// an existing CDATA wrapper
		while ( l_node.hasChildNodes() ) { 				
			l_node.removeChild(l_node.getFirstChild());
		}
		l_node.appendChild(
	               p_document.createCDATASection(p_strText)
	        );				
	}
}





/**	method which copies the file (which is supposed to be XML) to the workdir (here)
 	this method is implemented here (in this class) in order to ensure
 	that a writable copy of the file exist, that the name does not differ from the 
 	original file, and that finally the XML file has a valid XML header information
    CAUTION: this method does *NOT* check if the filename contains a path
    @param p_strFileSrc the source file (XML file to be copied)
	@param p_strFileDest the destination file where the file is copied (and will work on)
 */
final protected void _m_copyXMLFile( String p_strFileSrc, String p_strFileDest ) 
	throws FileNotFoundException, IOException 
{
	// read file in one operation
	File l_fileSrc = new File(p_strFileSrc);	
	FileInputStream l_fis = new FileInputStream(l_fileSrc);
	// The whole file is read into one array sized from File.length().
	byte[] l_abSrc = new byte[(int)l_fileSrc.length()];
	l_fis.read(l_abSrc);
	l_fis.close();
	// write the copy into a file that is definitely under control
	Object[] l_ao = { p_strFileDest };
	System.out.println(MessageFormat.format(
		_m_strWorkFile, l_ao));
	// check if this file (which is not necessarily an XML file, indeed
	// cloned out of an archive) starts with a UTF-8 byte order mark
	if (( l_abSrc[0]==(byte)0xef ) && 
	    ( l_abSrc[1]==(byte)0xbb ) && 
	    ( l_abSrc[2]==(byte)0xbf ) ) {
		// UTF-8 byte order mark -> copy the bytes unchanged
		FileOutputStream l_fos = new FileOutputStream(p_strFileDest);		
		l_fos.write(l_abSrc);
		l_fos.flush();
		l_fos.close();
	} else {	
		// This decoding uses the platform default charset. A file that keeps its own declaration
		// is re-encoded with it, a file that receives the header is written in ISO-8859-1.
		String l_str = new String(l_abSrc);
		String l_strEnc = null;
		// file either is no XML file, or misses the header -> ensure that XML parsers
		// can open the file
		if ( l_str.indexOf("<?xml") == -1 ) {	
			// probably not a XML file, or some kind  of "old" XML file without header
			l_str = _m_strXmlHeader.concat(l_str); // ensuring some default exists (ISO-8859-1)
			l_strEnc = "ISO-8859-1";
		}
		// the dest file will always be parsed afterwards
		OutputStreamWriter l_fw = (l_strEnc == null)
				? new FileWriter(p_strFileDest)
				: new OutputStreamWriter(new FileOutputStream(p_strFileDest), l_strEnc);
		l_fw.write(l_str);
		l_fw.flush();
		l_fw.close();
	}
}



/**	method which retrieves the settings/parameters (a text) for a specified tag out
    of an DOM XML document  
    @param p_document the DOM document
	@param p_strTag the tag (name assuming as typical XML file for ComponentConfigs) 
	       for which the value shall be retrieved. This value gives no feedback, if
           the tag is not found AND if there are more than one such tag
 	@exceptions none
  */
protected final String _getParameterFromDOM( Document p_document, String p_strTag ) {
	String l_str = null;
	// Only a found value is logged; null is passed through to the caller.
	l_str = _getTagText(p_document,p_strTag);
	if ( l_str != null ) {
		// value retrieved
		Object[] l_ao = {p_strTag, l_str};
		System.out.println(MessageFormat.format(_m_strDOMParameter, l_ao));
	} 
	return l_str;
}




/**	method which is invoked for each source file which is treated by derived subclasses.
    this method does nothing but removal of invalid dependencies in the assembly data
    (if requested). Derived classes may override it.  
 	@param p_document	the parsed document in memory
 	@param p_strCurrFile	the currently processed file
  */	
protected void _finalizeObject( Document p_document, String p_strCurrFile ) throws Exception {

	// if requested by the flag, remove dependencies that are not 
	// located in a valid subdirectory 
	if ( _m_bRemoveDependencies ) {
		_removeDependencies(p_document,p_strCurrFile);
	}

}



/**	method which initializes the environment (directory, XML parser)
    and checks if the appropriate Ant parameters have been set.  
 	@exceptions the program execution ends with an exception if not all input parameters 
	    could be detected properly (this indicates already partial useless results)
  */	
protected void _prepareTask() 
		throws Exception 
{
	// The superclass preparation runs first, before the parameters checked here.
	super._prepareTask();	// ensure that superclass preparation also will work
	// check some not yet checked toplevel fails 
	_assertObj(_m_strParamDestDir,"_prepareTask()","DestDir");
	_assertFileW(_m_strParamDestDir,"_prepareTask()","DestDir");
	Object[] l_ao = { "DestDir", _m_strParamDestDir };
	System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));	
	// Master_Language is an optional parameter here
	if ( _m_strParamMaster_Language != null ) {
		l_ao = new Object[] { "Master_Language", _m_strParamMaster_Language };
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));	
	}
	// tell ForceNeutral2EN and RemoveDependencies value as an indicator for the user
	l_ao = new Object[] { "RemoveDependencies", new Boolean(_m_bRemoveDependencies).toString() };
	System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));		
	l_ao = new Object[] { "ForceNeutral2EN", new Boolean(_m_bForceNeutral2EN).toString() };
	System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));	
}




/**	method that is called for every component XML files in the given directory
 	@param p_strDirSrc the directory where the source files are contained
 	@param p_strFile the name of a source file to be finished
 	@exceptions this methods throws a standard Exception including the message if something went wrong */
public void _processFile( String p_strDirSrc, String p_strFile )
	throws Exception 
{
	String l_strFileMaster_Language = null;
	String l_strFileSrc = new String ( p_strDirSrc + File.separator + 
									   p_strFile );
	Object[] l_ao = {l_strFileSrc};
	System.out.println ( "\n" + MessageFormat.format(_m_strSourceFile, l_ao) );	
	String l_strFileDest = new String( _m_strParamWorkDir + File.separator + 
										p_strFile );			
	_m_copyXMLFile(l_strFileSrc, l_strFileDest);			
	// create a parser & load the file into memory
	DocumentBuilder l_builder = _m_factory.newDocumentBuilder();
	Document l_document = l_builder.parse(l_strFileDest);
	// get the Master_Language entry - get it as the oem locale
	String l_strUseMaster_Language;
	// The master language is chosen in this order. ForceNeutral2EN overrides everything. Otherwise
	// the file's own "master_language" wins, then the global definitions entry for this file, then
	// the MasterLanguage parameter.
	if ( _m_bForceNeutral2EN ) {
		// neutral elements are asserted to be in EN
		l_strUseMaster_Language = "EN";
		Object[] l_ao2 = {"Master_Language' (enforced)",l_strUseMaster_Language};
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao2 ));
	} else {
		String l_strDefMaster_Language = null;
		// we support a second "bypass" channel for transporting Master_Language 
		// (must override!)...
		if ( _m_propGlobalDefinitions != null ) {
			try {
				// errors while reading the global definitions are ignored
				String l_strXML = _m_propGlobalDefinitions.getProperty(p_strFile);
				if ( l_strXML != null ) {
					ByteArrayInputStream l_bais = 
								new ByteArrayInputStream(l_strXML.getBytes());
					Document l_documentSettings = l_builder.parse( l_bais );
					l_strDefMaster_Language = _getTagText(l_documentSettings,"Master_Language");
				}
			} catch (Exception e) {
				// Any failure here leaves l_strDefMaster_Language null, so the lookup falls back
				// to the other sources.
				;
			}
		}
		// the project wide default is used unless the global definitions or the
		// file itself provide a "master_language" value
		l_strUseMaster_Language = _m_strParamMaster_Language; 
		l_strFileMaster_Language = 
			_getParameterFromDOM( l_document, _m_strDOMMasterLang );
		if ( l_strDefMaster_Language != null ) {
			l_strUseMaster_Language = l_strDefMaster_Language; 
		} 
		if ( l_strFileMaster_Language != null ) {
			// ...the value of the file itself takes precedence
			l_strUseMaster_Language = l_strFileMaster_Language;
		} 
	}
	// check if this master language is valid
	String l_strCheckedValue = _checkMasterLanguage(l_strUseMaster_Language);
	// A null result from _checkMasterLanguage aborts this file with an exception. Otherwise the
	// checked value replaces the chosen one.
	if ( l_strCheckedValue == null ) {
		Object [] l_ao2 = { p_strFile, "Master_Language", l_strUseMaster_Language };
		System.out.println(MessageFormat.format(
		    "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", 
			l_ao2));
		throw new Exception(
			MessageFormat.format(
			"ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", 
			l_ao2
			));
	} else {
		l_strUseMaster_Language = l_strCheckedValue;
	}
	// name the text info file: cut the ".prt" -> add file family
	String l_strFileInfo = new StringBuffer(
		l_strFileDest.substring(0,l_strFileDest.length() - 3)
		).append("info").toString();
	Object[] l_ao2 = { l_strFileInfo };
	System.out.println(MessageFormat.format(
		_m_strInfoFile, l_ao2));
	// read the parts out of the directory
	File l_fWorkDir = new File(_m_strParamWorkDir);
	String l_astrFilesTrans[] = l_fWorkDir.list();
	// build a filter of allowed files
	String l_strFilePrefix  = new StringBuffer(
		p_strFile.substring(0,p_strFile.length() - 4)
	).append("_").toString();
	// work with this directory listing
	boolean l_bTranslated = false;
	// merge in each translation file
	for ( int k=0; k<l_astrFilesTrans.length; k++ ) {
		// Every entry of the work directory is tested, in the order File.list returns them.
		String l_strFileTrans = l_astrFilesTrans[k];
		// split filename and check it's integrity
		int l_iEnd = l_strFileTrans.lastIndexOf('.');
		// locale code consists of 2 alphabetic signs
		l_iEnd -= 2;
		// the filename without locale code has to be identical with the 
		// current main file (allow changes only in the "language" part)
		if ( l_iEnd >= 0 && l_strFileTrans.substring(0,l_iEnd).compareToIgnoreCase(l_strFilePrefix)== 0 ) {
			// merge into the "main", "neutral" file - merge information
			// comprises the common translation blocks plus the assembly data
			// entries
			if ( l_strFileTrans.endsWith(".properties") ) {
				// (the 2-letter locale code is not validated)
				l_bTranslated = true;				
				this._mergeTranslation ( l_document, 
										 l_strFilePrefix.length(),
										 l_strFileTrans,
										 l_strUseMaster_Language 	 );
			}
		}
	}
	// tell the user if no translation file was found for this component
	if ( !l_bTranslated ) {
		System.out.println(_m_strNoTranslate);	
	}
	// Finalizing runs after all merges, so dependency removal sees the merged document.
	_finalizeObject(l_document, p_strFile);
	// the only remaining thing that has to be done is
	// to write the XML document
	l_strFileDest = new String ( _m_strParamDestDir + File.separator + 
								 p_strFile ).replace('/',File.separatorChar);
	Object[] l_poDestFile = { l_strFileDest };
	System.out.println(MessageFormat.format(
		_m_strDestFile, l_poDestFile ));
	FileOutputStream l_fosInfoFile = new FileOutputStream(l_strFileDest);
	// write the destination file
	if ( _m_bUseUTF8 ) {
		// UTF-8 is used only if a merged locale was listed in UTF8Locales; otherwise ISO-8859-1,
		// the same encoding as the default header.
		_m_transformer.setOutputProperty("encoding","UTF-8");
	} else {
		_m_transformer.setOutputProperty("encoding","ISO-8859-1");
	}
	_m_transformer.transform(new DOMSource(l_document), new StreamResult(l_strFileDest));
	l_fosInfoFile.flush();
	l_fosInfoFile.close();				
}


}
