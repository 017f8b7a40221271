package com.sap.tools.ant.taskdefs.syndication;

import com.sap.engine.lib.xml.dom.xpath.XPathEvaluatorImpl;
import com.sap.engine.lib.xml.dom.xpath.XPathExpressionImpl;
import com.sap.engine.lib.xml.dom.xpath.XPathResultImpl;
import com.sap.engine.lib.xml.dom.xpath.XPathSetSnapshotImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.mail.MailMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains commonly used methods and constants for syndication tasks 
 */
public abstract class AbstractSyndicationTask extends Task {

	/** Compiled XML 'Collection' max length */
	protected final static int		_m_iMaxCollection = 32;
	/** Compiled XML 'Domain' length */
	protected final static int		_m_iMaxDomain = 2;
	/** Compiled XML 'Master Language' length */
	protected final static int		_m_iMaxLanguage = 2;
	
	/** Common display format string for task parameters */
	protected final static String 	_m_strParameter ="--->Parameter for \"{0}\": {1}";
	/** Common error format string for translation */
	protected final static String 	_m_strErrParam = "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"";	
	/** Common error format string for parameter check */
	protected final static String	_m_strAssertObj		= "{0} : \"{1}\" == null";
	/** Common error format string for parameter check */
	protected final static String	_m_strAssertFileE	= "{0} : \"{1}\" does not exist";
	/** Common error format string for parameter check */
	protected final static String	_m_strAssertFileR	= "{0} : \"{1}\" can not be read from";
	/** Common error format string for parameter check */
	protected final static String	_m_strAssertFileW	= "{0} : \"{1}\" can not be written to";
	
	/** Checked Namespace text for errors */
	protected final static String 	_m_strErrNameSpace = "{0} : File \"{1}\" is not in valid namespace";
	
	/** Element name for domain in export file */
	protected final static String 	_m_strInfoDomain = "DOMAIN";
	/** Element name for collection in export file */
	protected final static String 	_m_strInfoCollection  = "PACKAGE";
	/** Element name for master language in export file */
	protected final static String 	_m_strInfoMasterLang  = "ORIGLANG";

	/** Checked namespace name for "com.sap." */
	protected final static String 	_m_strSAP = "com.sap.pct.";
	/** Checked namespace name for "com.torberel." */
	protected final static String 	_m_strTorbeRel = "com.torberel.pct";
	/** Checked namespace name for "com.sapmarkets." */
	protected final static String 	_m_strSAPMarkets = "com.sapmarkets.pct";

	/////////////////////////////////////////////////////////////////////////////////////
	//// -----------------------  TASK PARAMETERS: ---------------------------------- ////
	/////////////////////////////////////////////////////////////////////////////////////
	// * Incoming directory for export files to work with 
	protected String			_m_strParamWorkDir = null;
	// * Processed file set
	protected Vector			_m_fileVec = new Vector();
	// * Current properties global definitions (can not be empty) 
	protected String			_m_strParamGlobalDefinitions = null;
	// * Optional target name for "update" or "sync" 
	protected String			_m_strTargetName = null;	
	// * Optional notification.xml file absolute path 
	protected String			_m_strNotificationFile = null;	
	// * Optional info file absolute path
	protected String			_m_strInfoFile = null;

	/////////////////////////////////////////////////////////////////////////////////////
	//// --------------------------- COMMON METHODS: ------------------------------- ////
	/////////////////////////////////////////////////////////////////////////////////////
	//// --------------- PARAMETER ACCEPTING: ------------------- ////
	/**
	 * Accepts given global definitions file
	 * @param p_str		String global definitions file
	 */
	public void setGlobalDefinitions(String p_str) { 
		// Separators are normalized to the platform's before storage, so later checks and messages use that
		// form.
		_m_strParamGlobalDefinitions = p_str.replace('/',File.separatorChar); 
	}
	
	/**
	 * Accepts given working directory
	 * @param p_str		String work directory
	 */
	public void setWorkDir(String p_str) {
		// Normalized the same way as the global definitions path.
		_m_strParamWorkDir = p_str.replace('/',File.separatorChar);
	}

	/**
	 * Accepts given prominent target name (needed for "update" or "sync" operations)
	 * @param p_str		String target name
	 */
	public void setTargetName(String p_str) {
		_m_strTargetName = new String(p_str);
	}

	/**
	 * Accepts given notification file (needed for "update" or "sync" operations)
	 * @param p_str		String notification file
	 */
	public void setNotificationFile(String p_str) {
		_m_strNotificationFile = new String(p_str);
	}

	/**
	 * Accepts given info file (needed for "update" or "sync" operations)
	 * @param p_str		String info file
	 */
	public void setInfoFile(String p_str) {
		_m_strInfoFile = new String(p_str);
	}
			
	
	/**
	 * Accepts input file set
	 * @param pFset		File set to translate file
	 */
	public void addFileset(FileSet pFset) {
		// Filesets are scanned in execute() in the order they were added.
		_m_fileVec.addElement(pFset);
	}

	//// --------------- UTILITIES: ------------------- ////
	/**
	 * Check if given object has correct value
	 * @param p_obj			Object to check
	 * @param p_strMethod	String method name to print
	 * @param p_strVar		String variable name to print
	 * @throws BuildException if given object is null
	 */
	protected final void _assertObj(Object p_obj,String p_strMethod,String p_strVar) 
	throws BuildException {
		if(p_obj==null) {
			// The message reads "<task>.<method> : "<var>" == null".
			Object[] l_ao = {getTaskName() + "." + p_strMethod,p_strVar};
			throw new BuildException(MessageFormat.format(_m_strAssertObj,l_ao));
		}
	}
	
	/**
	 * Check if given filename is correct file name and is readabble
	 * @param p_strFile		String file to check
	 * @param p_strMethod	String method name to print
	 * @param p_strVar		String variable name to print
	 * @throws BuildException if given filename is null or not a file or not readable
	 */
	protected final void _assertFileR(String p_strFile,String p_strMethod,String p_strVar)
	throws BuildException {
		_assertObj(p_strFile,p_strMethod,p_strVar);
		File fTmp = new File(p_strFile); 	
		// Existence is tested before readability so the message tells a missing path apart from an
		// unreadable one. Directories pass too, which is what WorkDir relies on.
		if(!fTmp.exists()) {
			Object[] l_ao = {getTaskName() + "." + p_strMethod,p_strVar};
			throw new BuildException(MessageFormat.format(_m_strAssertFileE,l_ao));			
		}
		if(!fTmp.canRead()) {
			Object[] l_ao = {getTaskName() + "." + p_strMethod,p_strVar};
			throw new BuildException(MessageFormat.format(_m_strAssertFileR,l_ao));			
		}
	}

	/**
	 * Check if given filename is correct file name and is readable and writable
	 * @param p_strFile		String file to check
	 * @param p_strMethod	String method name to print
	 * @param p_strVar		String variable name to print
	 * @throws BuildException if given filename is null or not a file or not readable or not writable
	 */
	protected final void _assertFileW(String p_strFile,String p_strMethod,String p_strVar)
	throws BuildException {
		// Writability is only tested once the path is known to exist and be readable.
		_assertFileR(p_strFile,p_strMethod,p_strVar);
		File fTmp = new File(p_strFile); 	
		if(!fTmp.canWrite()) {
			Object[] l_ao = {getTaskName() + "." + p_strMethod,p_strVar};
			throw new BuildException(MessageFormat.format(_m_strAssertFileW,l_ao));			
		}
	}
		
	/**
	 * Check if given full source name (scanned export file) is 
	 * in correct namespace, which is the namespace PREFIX
	 * @param p_str			String export file relative name 
	 * @throws BuildException if given file namespace is not correct
	 */
	protected final void _checkNamespace(String p_str)
	throws BuildException {
	// delete path information:
	int l_i = p_str.lastIndexOf('/');
	// Falls back to '\' only when there is no '/' at all. If neither is found, l_i stays -1 and
	// the whole string is kept, e.g. "dir\com.sap.pct.x.xlf" gives "com.sap.pct.x.xlf".
	if (l_i == -1) 
		l_i = p_str.lastIndexOf('\\');
	String l_str = p_str.substring(l_i+1);
	// check namespace name:
	if(l_str.startsWith(_m_strSAP))
		return;
	if(l_str.startsWith(_m_strTorbeRel))
		return;	
	if(l_str.startsWith(_m_strSAPMarkets))
		return;	
	// incorect namespace:	
	Object[] l_ao = {getTaskName(),p_str};
	throw new BuildException(MessageFormat.format(_m_strErrNameSpace,l_ao));	
	}	

	/**
	 * Check for correct collection: it is in global definitions and not longer than 32 characters
	 * @param p_strCollection	String collection to check
	 * @param p_strFile			String source file to check
	 * @return String collection // NULL if given collection is invalid
	 */
	protected final String _checkCollection(String p_strCollection, String p_strFile) {
		// is the collection null? 
		if(p_strCollection==null) 
			return null;
		// the length of the value for 'Collection' exceeds a maximum of 32 characters
		if(p_strCollection.length()>_m_iMaxCollection) 
			return null;		
		// check if the collection is defined in the global property file
		if(_m_propGlobalDefinitions!=null) {
			int l_iCurrIndex = 0;
			// first three '.' :
			l_iCurrIndex = p_strFile.indexOf('.',0);
			// The project key is the file name up to its fourth '.', so "com.sap.pct.abc.file.xlf"
			// gives "com.sap.pct.abc". The name must hold at least four dots for the substring
			// below to succeed.
			l_iCurrIndex = p_strFile.indexOf('.',l_iCurrIndex+1);
			l_iCurrIndex = p_strFile.indexOf('.',l_iCurrIndex+1);
			// the forth '.' :
			l_iCurrIndex = p_strFile.indexOf('.',l_iCurrIndex+1);			
			// Project name is as is:
			String l_strProject = p_strFile.substring(0,l_iCurrIndex);				
			// The key is the project prefix; its value holds the allowed collections.
			String l_strValidCollections = _m_propGlobalDefinitions.getProperty(l_strProject);
			// The match is substring containment in the property value, not lookup of a separate
			// list entry. Any collection whose text appears anywhere in the value is accepted.
			if(l_strValidCollections==null || l_strValidCollections.indexOf(p_strCollection)==-1)
				return null;
		}
		else
		// globals not loaded: nothing to check against
			return null;
		// the collection is valid for the current project and maximum length
		return p_strCollection;
	}

	/**
	 * Check for correct domain: it is in global definitions and has two letters
	 * @param p_strDomain	String domain to check
	 * @return String domain // NULL if given domain is invalid
	 */
	protected final String _checkDomain(String p_strDomain) {
		// is the domain null? 
		if(p_strDomain==null) 
			return null;
		// the length of the value for 'Domain' must be '2' characters
		if(p_strDomain.length()!=_m_iMaxDomain) 
			return null;
		// check if the domain is defined in the global property file
		if(_m_propGlobalDefinitions!=null) {
			// The "Domains" value must contain the two-letter domain. Without loaded globals every
			// domain is rejected.
			String l_strValidDomains = _m_propGlobalDefinitions.getProperty("Domains");
			if(l_strValidDomains==null || l_strValidDomains.indexOf(p_strDomain)==-1)
				return null;
		}
		else
		// globals not loaded: nothing to check against
			return null;
		// the domain is valid for the current project
		return p_strDomain;
	}

	/**
	 * Check for correct master language: it is in global definitions and has two letters
	 * @param p_strMasterLanguage	String master language to check
	 * @return String master language // NULL if given master language is invalid
	 */
	protected final String _checkMasterLanguage(String p_strMasterLanguage) {
		// is the language null? 
		if(p_strMasterLanguage==null) 
			return null;
		// the length of the value for 'Master Language' must be '2' characters
		if(p_strMasterLanguage.length()!=_m_iMaxLanguage) 
			return null;
		// check if the language is defined in the global property file
		if(_m_propGlobalDefinitions!=null) {
			// The "Languages" value must contain the two-letter language. Without loaded globals
			// every language is rejected.
			String l_strValidMasterLanguage = _m_propGlobalDefinitions.getProperty("Languages");
			if(l_strValidMasterLanguage==null || l_strValidMasterLanguage.indexOf(p_strMasterLanguage)==-1)
				return null;
		}
		else
		// globals not loaded: nothing to check against
			return null;
		// the language is valid for the current project
		return p_strMasterLanguage;
	}
	
	
	//// --------------- XML UTILITIES: ------------------- ////
	/**
	 * Utility method: get first non-blank nodeValue from node list
	 * @param p_nodeList	NodeList to work with
	 */
	protected final String _getTextFromNodeListIgnoreWS(NodeList p_nodeList) {
		// Stays null when the list is empty or every node value is blank.
		String l_str = null;
		// loop for all nodes of this list
		for(int l_iNode=0;l_iNode<p_nodeList.getLength();l_iNode++) {
			// current node value
			l_str = p_nodeList.item(l_iNode).getNodeValue();
			// skip whitespaces
			l_str = l_str.trim();
			// if not-empty return it
			if (l_str.length()>0) return l_str;
		}
		// Whitespace-only content counts as absent.
		return null;
	}		
	
	/**
	 * Utility method: get text from a single XML tag
	 * @param p_document	Document parsed XML document
	 * @param p_strTag		String tag name
	 * @return String XML text // NULL if tag not found or invalid
	 */
	protected final String _getTagText(Document p_document, String p_strTag) 
	throws BuildException {
		String l_str=null;
		// These throw BuildException before the try, so null arguments fail instead of returning
		// null.
		_assertObj(p_document,"_getTagText()","p_document");
		_assertObj(p_strTag,"_getTagText()","p_strTag");
		try {
			NodeList l_nodeList = p_document.getElementsByTagName(p_strTag);
			// there is only UNIQUE element in notification.xml with given tag name:
			if(l_nodeList.getLength()!=1) throw new Exception();
			Node l_node = l_nodeList.item(0);
			// An element without children yields null.
			if(l_node.hasChildNodes()) {
				l_nodeList = l_node.getChildNodes();
				l_str = _getTextFromNodeListIgnoreWS(l_nodeList);
			}
			// if the string is empty then it is null
			if(l_str!=null && l_str.length()==0) l_str=null;
		}
		catch(Exception e) {
			// just to be sure it is null
			l_str=null;
		}
		return l_str;
	}
    
	/////////////////////////////////////////////////////////////////////////////////////
	//// -----------------------------  COMMON DATA: ------------------------------- ////
	/////////////////////////////////////////////////////////////////////////////////////
	
	/** Loaded global definitions */
	protected Properties	_m_propGlobalDefinitions = null;	
	/** Transformer instance */
	protected Transformer	_m_transformer = null;
	/** DocumentBuilderFactory instance */
	protected DocumentBuilderFactory	_m_factory = null;
	
	/////////////////////////////////////////////////////////////////////////////////////
	//// -----------------------------  TASK LOGIC: -------------------------------- ////
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * This method prepares the task
	 * @throws Exception if any error occurs
	 */
	protected void _prepareTask() 
	throws Exception {
    // Setup the JAXP transformer:
    System.setProperty(TransformerFactory.class.getName(),
	(transformerFactoryImplClass == null ? (transformerFactoryImplClass = classForName("com.sap.engine.lib.jaxp.TransformerFactoryImpl")) : transformerFactoryImplClass).getName());
    // Both properties are JVM-wide and must be set before the newInstance() calls below. Every
    // later JAXP factory lookup in the same VM also gets these implementations.
    System.setProperty(DocumentBuilderFactory.class.getName(),
	(documentBuilderFactoryImplClass == null ? (documentBuilderFactoryImplClass = classForName("com.sap.engine.lib.jaxp.DocumentBuilderFactoryImpl")) : documentBuilderFactoryImplClass).getName());
	// initialize transformer
	_m_transformer = TransformerFactory.newInstance().newTransformer();		
	// initialize document builder factory
    _m_factory = DocumentBuilderFactory.newInstance();
    // The notification and info files are parsed without validation.
    _m_factory.setValidating(false);    
	// check work dir
	_assertObj(_m_strParamWorkDir,"_prepareTask()","WorkDir");
	// WorkDir is a directory; it must exist and be both readable and writable.
	_assertFileW(_m_strParamWorkDir,"_prepareTask()","WorkDir");
	Object[] l_ao = {"WorkDir",_m_strParamWorkDir};
	System.out.println(MessageFormat.format(_m_strParameter,l_ao));
	// check global definitions 
	_assertObj(_m_strParamGlobalDefinitions,"_prepareTask()","GlobalDefinitions");
	_assertFileR(_m_strParamGlobalDefinitions,"_prepareTask()","GlobalDefinitions");
	Object[] l_ao1 = {"GlobalDefinitions",_m_strParamGlobalDefinitions};
	System.out.println(MessageFormat.format(_m_strParameter,l_ao1));
	_m_propGlobalDefinitions = new Properties();
	FileInputStream l_in = new FileInputStream(_m_strParamGlobalDefinitions);
	// The stream is closed even when load() fails.
	try {
		_m_propGlobalDefinitions.load(l_in);
	}
	finally {
		l_in.close();
	}
	// check infofile for "update" or "sync" operations
	if(_m_strInfoFile!=null) {
		// InfoFile is optional and only checked when set. It is needed, with NotificationFile and
		// TargetName, for the error mail.
		_assertFileR(_m_strInfoFile,"_prepareTask()","InfoFile");
		Object[] l_ao2 = {"InfoFile",_m_strInfoFile};
		System.out.println(MessageFormat.format(_m_strParameter,l_ao2));
	}
	// check notification.xml file for "update" or "sync" operations
	if(_m_strNotificationFile!=null) {
		_assertFileR(_m_strNotificationFile,"_prepareTask()","NotificationFile");
		Object[] l_ao2 = {"NotificationFile",_m_strNotificationFile};
		System.out.println(MessageFormat.format(_m_strParameter,l_ao2));
	}	
	}
	
	/**
	 * This method finishes the task
	 * @throws Exception if any error occurs
	 */
	protected void _finishTask() 
	throws Exception
	{}
	
	/**
	 * This method processes the file
	 * @param p_strDirSrc	String source directory for the current file
	 * @param p_strFullName	String full source name (scanned export file)
	 * @throws Exception if any error occurs
	 */
	protected abstract void _processFile(String p_strDirSrc, String p_strFullName) 
	throws Exception;

	/**
	 * Executes the Ant Task
	 * @throws BuildException if any error occurs
	 */
	public void execute() throws BuildException {
	// prepare task:    
	try { 
		// Any failure here aborts the task before a single file is processed. The message only
		// names the method; details are in the printed stack trace.
		_prepareTask(); 
	}
	catch(Exception e) {
		// method has to be successfull in order to continue
		e.printStackTrace();
		throw new BuildException(getTaskName() + "._prepareTask() failed");
	}
	// one error string
	StringBuffer l_strError = new StringBuffer();
	// set of source files processed [0.._m_fileVec.size()]
	for(int i = 0; i < _m_fileVec.size(); i++) {
		// get current file set and translate it		
		FileSet l_fileSet = (FileSet)_m_fileVec.elementAt(i);
		DirectoryScanner l_dirScanner = l_fileSet.getDirectoryScanner(project);
		String[] l_astrFiles = l_dirScanner.getIncludedFiles();
		// Normalized to the platform separator like WorkDir and GlobalDefinitions, so subclasses see one separator
		// style.
		String l_strDirSrc = l_dirScanner.getBasedir().toString().replace('/',File.separatorChar);			
		// for each file in the current fileset
		for(int j = 0; j < l_astrFiles.length; j++) {
			// The name is relative to the fileset base dir and still contains any subdirectories.
			String l_strFullName = l_astrFiles[j];
			// process this one file:
			try {
				// check for correct namespace: 
				_checkNamespace(l_strFullName);
				// process the file:
				_processFile(l_strDirSrc,l_strFullName);
			}
			catch(Exception e) {
				// add errror message to the processing filename: 
				l_strError.append(e.getMessage() + "\n");
			}
		}
	}
	// finish task: 
	try { 
		// Runs even when files failed, and before the mail step, so subclasses can finish their
		// output regardless of per-file errors.
		_finishTask(); 
	}
	catch(Exception e) {
		// method has to be successfull in order to continue
		e.printStackTrace();
		throw new BuildException(getTaskName() + "._finishTask() failed");
	}

	// Mail is only considered when at least one file failed.
	if(l_strError.length()==0) return;
	
	// send email for "update" or "sync" if it is requested
	if(_m_strTargetName==null || _m_strNotificationFile==null || _m_strInfoFile==null) {
		log(l_strError.toString(), Project.MSG_ERR);
		return;
	}
	// now we have an error and all info to send email message for it: 
	try {
		// we need this to read the document:
		DocumentBuilder l_builder = _m_factory.newDocumentBuilder();
		// parse notification.xml:
		Document l_document = l_builder.parse(_m_strNotificationFile);
		// prepare classic tags:
		String l_strSender = _getTagText(l_document,"SENDER");
		// Each tag text is null when the tag is absent, repeated or blank.
		String l_strFAQ = _getTagText(l_document,"HELPLINK");
		String l_strSubject = _getTagText(l_document,"SUBJECT");
		String l_strBodyDE = _getTagText(l_document,"BODY_DE");
		String l_strBodyEN = _getTagText(l_document,"BODY_EN");
		String l_strMailServer = _getTagText(l_document,"MAILSERVER");
		String l_strSupport = _getTagText(l_document,"SUPPORT");
		// find target element in notification.xml:
		Element l_element = l_document.getElementById(_m_strTargetName);
		// getElementById only finds attributes the document declares as type ID. Without that
		// declaration this returns null, and no mail is sent although errors exist.
		if(l_element==null) return;	
		// parse info file:
		l_document = l_builder.parse(_m_strInfoFile);
		// find "responsible"
		XPathEvaluatorImpl l_xpEval = new XPathEvaluatorImpl();
		// Selects all responsible entries whose target attribute equals the target name exactly.
		XPathExpressionImpl l_xpExpr = l_xpEval.createExpression("/info/responsible[@target=\""+_m_strTargetName+"\"]",null);
		XPathResultImpl l_xpRes = new XPathResultImpl();
		// result type 0: any type
		l_xpRes = l_xpExpr.evaluate(l_document,(short)0,l_xpRes);
		// TO list
		String l_strResponsible = new String();
		// result types above 3 are node sets:
		if(l_xpRes.getResultType()>3) { 
			// Only node-set results yield recipients; any other result leaves the TO list empty.
			XPathSetSnapshotImpl l_xpShot = l_xpRes.getSetSnapshot(true);
			for(int i=0;i<l_xpShot.getLength();i++) {
				Node l_node = l_xpShot.item(i);
				// Every matched responsible element needs an "email" attribute. Recipients are
				// joined with a trailing ';', e.g. "first;second;".
				l_strResponsible = l_strResponsible + l_node.getAttributes().getNamedItem("email").getNodeValue() + ";"; 
				}	
			}		
		// DUEDATE
		String l_strDueDate = l_element.getElementsByTagName("DUEDATE").item(0).getFirstChild().getNodeValue();
		// PACKAGE
		String l_strPackage = l_element.getElementsByTagName("PACKAGE").item(0).getFirstChild().getNodeValue();
		// PROJECT
		String l_strProject = l_element.getElementsByTagName("PROJECT").item(0).getFirstChild().getNodeValue();
		// prepare log file name:
		String l_strLogFilename = new String("file://buildlogs.example/depot/makelogs/javabas.pct/cons/build." + _m_strTargetName + ".com." + l_strProject + ".pct.cons.log");
	
		// send message
		MailMessage msg = new MailMessage(l_strMailServer);
		msg.from(l_strSender);
		// each responsible is a recipient of its own
		String[] l_astrResponsible = l_strResponsible.split(";");
		for(int i=0;i<l_astrResponsible.length;i++) msg.to(l_astrResponsible[i]);
		msg.setSubject(l_strSubject);
	
		// The notification bodies must use these indices: {0}=package, {1}=log file, {2}=help
		// link, {3}=due date, {4}=support.
		Object[] l_ao = {l_strPackage,l_strLogFilename,l_strFAQ,l_strDueDate,l_strSupport};
		PrintStream stream = msg.getPrintStream();
		// send Language specific text first:
		stream.println(MessageFormat.format(l_strBodyDE,l_ao));		
		stream.println(MessageFormat.format(l_strBodyEN,l_ao));
		// now send one error text:
		stream.println("List of ERRORS:");
		// All collected per-file messages, one per line, in processing order.
		stream.println(l_strError.toString());
	
		// Nothing is sent until this call.
		msg.sendAndClose();
	}
	catch(Exception e) {
		// Any failure while reading the XML files or sending is only printed. The task still ends
		// without a BuildException.
		System.out.println(e.toString());	
	}
	}
    
    /////////////////////////////////////////////////////////////////////////////////////
    //// --------------------- cached class lookup utility ------------------------ ////
    /////////////////////////////////////////////////////////////////////////////////////
    static Class transformerFactoryImplClass;
    /**
     * These are filled on first use by _prepareTask() and then reused by every task instance in
     * the VM.
     */
    static Class documentBuilderFactoryImplClass;
    
    static Class classForName(String className) {
	 try {
	  return Class.forName(className);
	 } catch(ClassNotFoundException e) {
	  // The checked exception becomes an Error so the lookup can sit inside an expression. Being
	  // an Error, it is not caught by catch(Exception) in execute() and leaves the task unwrapped.
	  throw new NoClassDefFoundError(e.getMessage());
	}
    }    
 }
