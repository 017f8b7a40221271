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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract Task for the SyndicationKit.<br>
 * This abstract Task is used as base for
 * <ul>
 * 	<li>IVUPrepareTask</li>
 * </ul>
 * 
 * @see IVUPrepareTask
 */
public abstract class IVSAbstractPrepareTask extends AbstractSyndicationTask {

	/**
	 * Console message patterns for MessageFormat. {0} and {1} are taken from the argument array,
	 * so each call must pass at least as many elements as the pattern uses.
	 */
	protected static final String _m_strSourceFile		=	"--->Source File (original): {0}";
	protected static final String _m_strWorkFile		=	"--->Work File: {0}";
	protected static final String _m_strInfoFile		=	"--->Info File: {0}";

	protected static final String _m_strDOMParameter	=	"--->Parameter (DOM) for \"{0}\": {1}";
	protected static final String _m_strGDParameter		=	"--->Parameter (GlobalDefinition) for \"{0}\": {1}";

	protected static final String _m_strInfoParameter	=	"--->Final value for parameter \"{0}\": {1}";


// Private fields
	
	/**
	 * XML Header, added to files which have none
	 */
	private static final String _m_strXmlHeader			=	"<?xml version='1.0' encoding='ISO-8859-1' ?>\n";

	/**
	 * TAG for the Domain
	 */
	private static final String _m_strDOMDomain			=	"domain";
	/**
	 * TAG for the Collection
	 */
	private static final String _m_strDOMCollection		=	"collection";
	/**
	 * TAG for the Master Language
	 */
	private static final String _m_strDOMMasterLang		=	"master_language";

// Task Parameter below

	/**
	 * Maximum Length of the UID.
	 */
	private static final int	_m_iMaxUID				=	62;

	/**
	 * The given Domain
	 */
	private String 		_m_strParamDomain				=	null;
	/**
	 * The given Collection
	 */
	private String 		_m_strParamCollection			=	null;
	/**
	 * The given Master Language
	 */
	private String		_m_strParamMaster_Language		=	null;
	/**
	 * Whether we use compatibility mode to create the UID
	 */
	private boolean		_m_bCompatibilityMode			=	true;

/**
 * Creates a new <code>IVSAbstractPrepareTask</code> instance.
 */
	public IVSAbstractPrepareTask() {
		super();
	}

/**
 * The setter for the CompatibilityMode setting
 * 
 * @param p_bool - whether CompatiblityMode is on
 */
	public void setCompatibilityMode(boolean p_bool) {
		// The default is true. Per file, a compatibility_mode entry in the global definition
		// replaces this value.
		_m_bCompatibilityMode = p_bool;
	}

/**
 * The setter for the Domain setting
 * 
 * @param p_str - the new Domain.
 */
	public void setDomain(String p_str) {
		// If this stays null and neither the global definition nor the file supplies a domain,
		// _checkDomain receives null.
		_m_strParamDomain = p_str;
	}

/**
 * The setter for the Collection setting
 * 
 * @param p_str - the new Collection.
 */
	public void setCollection(String p_str) {
		_m_strParamCollection = p_str;
	}

/**
 * The setter for the Master_Language setting
 * 
 * @param p_str - the new Master Language.
 */
	public void setMaster_Language(String p_str) {
		_m_strParamMaster_Language = p_str;
	}

/**
 * Fill the IView Info File.
 * In addition to the "normal" Entries.
 * @param p_document - the document which is actually worked on
 * @param p_documentInfo - the document for the info file which is created from scratch
 * @param p_strMaster_Language - the MasterLanguage
 */
	protected abstract void _fillInfoFile(Document p_document
			, Document p_documentInfo
			, String p_strMaster_Language);

/**
 * Create a TextNode for the IView XML Format<br>
 * <code>&lt;TEXT AKEY="[AKEY]" TYPE="[TYPE]" LENGTH="0"&gt;[VALUE]&lt;/TEXT&gt;</code>
 * 
 * @param p_node - the new Node is added as child to this 
 * @param p_strAkey - the AKEY value
 * @param p_strType - the TYPE value
 * @param p_strValue - the TEXT node value  
 */
	protected final void _createTextNode(Node p_node, String p_strAkey,
			String p_strType, String p_strValue) {
		// The element is created by the document that owns p_node, because DOM allows a node to be
		// appended only within its own document.
		Document l_document = p_node.getOwnerDocument();
		Element l_element = l_document.createElement("TEXT");
		l_element.setAttribute("AKEY", p_strAkey);
		l_element.setAttribute("TYPE", p_strType);
		// LENGTH is always written as "0", whatever the length of p_strValue.
		l_element.setAttribute("LENGTH", "0");
		l_element.appendChild(l_document.createTextNode(p_strValue));
		p_node.appendChild(l_element);
	}

/**
 * Get the Text of a Tag in the given Language.
 * Searches the Children of the (single) NLS Tag for the one whose "language" Attribute matches.
 * If none is found, the Text of the neutral Tag is taken.
 * @param p_document - the source document
 * @param p_strNLS - the NLS Tag holding the Language variants
 * @param p_strNeutral - the neutral Tag, used if no variant is found
 * @param p_strLang - the wanted Language
 */
	protected final String _getTranslatedText(Document p_document, String p_strNLS,
			String p_strNeutral, String p_strLang) {
	// The Result
		String		l_str			=	null;
		// Language variants are used only when exactly one p_strNLS element exists in the whole
		// document. With none or with several, the neutral tag is used.
		NodeList	l_nodeList		=	p_document.getElementsByTagName(p_strNLS);

		if (l_nodeList.getLength() == 1) {
			Node l_node = l_nodeList.item(0);
			l_nodeList = l_node.getChildNodes();
			for (int l_iNode = 0; l_iNode < l_nodeList.getLength(); l_iNode++) {
				Node l_NLSNode = l_nodeList.item(l_iNode);
				// Text nodes such as whitespace between the variant elements have no attributes,
				// so this check skips them.
				if (l_NLSNode.hasAttributes()) {
					l_node = l_NLSNode.getAttributes().getNamedItem("language");
					// The comparison ignores case, so "EN" matches "en". The first matching child
					// wins.
					if (l_node != null && l_node.getNodeValue().toString().compareToIgnoreCase(p_strLang) == 0) {
					// Found the wanted Language
						l_nodeList = l_NLSNode.getChildNodes();
						l_str = _getTextFromNodeListIgnoreWS(l_nodeList);
						break;
					}
				}
			}
		}

		// null here means that no variant matched, or that the matched variant produced no text.
		if (l_str == null) {
		// Fall back to the neutral Tag
			l_str = _getTagText(p_document, p_strNeutral);
		}
		return l_str;
	}

/**
 * Copy the Source XML File to the Work Location.
 * @see #_m_strParamWorkDir
 * @param p_strFileSrc path to the original File which has to be copied
 * @param p_strFileDest path to the destination File (Work Directory)
 * @exception FileNotFoundException thrown if a File can't be opened
 * @exception IOException thrown if an error occurs with the Streams
 */
	protected final void _copyXMLFile(String p_strFileSrc, String p_strFileDest)
											throws		FileNotFoundException
													,	IOException {
	// Create a File-Streams, which writes to a Array of Bytes
		File				l_fileSrc		=	new File(p_strFileSrc);
		// The whole file is held in memory so that the BOM check and the header check can see all
		// of it.
		FileInputStream		l_fis			=	new FileInputStream(l_fileSrc);
		byte[]				l_abSrc			=	new byte[(int)l_fileSrc.length()];
	// Read the complete File and close the File
		l_fis.read(l_abSrc);
		l_fis.close();

	// Writes to the destination File
	// Files starting with a UTF-8 byte order mark are copied unchanged
		if ((l_abSrc[0] == -17) &&
			(l_abSrc[1] == -69) &&
			(l_abSrc[2] == -65)	) {
			// Reached for files that begin with 0xEF 0xBB 0xBF (the signed bytes -17, -69, -65).
			// The raw bytes are written back, so no charset conversion takes place.
			FileOutputStream	l_fos			=	new FileOutputStream(p_strFileDest);
			l_fos.write(l_abSrc);
			l_fos.flush();
			l_fos.close();
		} else {
		// Check header
			String				l_str			=	new String(l_abSrc);
			// new String(byte[]) uses the platform default charset, so non-BOM files are decoded
			// with it. Files that keep their own declaration are re-encoded with it, files that
			// receive the header are written in ISO-8859-1 to match it. The header is added only if
			// "<?xml" occurs nowhere in the content, not only when it is missing at the start.
			String				l_strEnc		=	null;
			if (l_str.indexOf("<?xml") == -1) {
			// add "<?xml ..., if not available
				l_str = _m_strXmlHeader.concat(l_str);
				l_strEnc = "ISO-8859-1";
			}
			OutputStreamWriter	l_fw			=	(l_strEnc == null)
					? new FileWriter(p_strFileDest)
					: new OutputStreamWriter(new FileOutputStream(p_strFileDest), l_strEnc);
			l_fw.write(l_str);
			l_fw.flush();
			l_fw.close();
		}
	}

/**
 * Get the Parameter from the DOM-Tree.
 * All Infos are taken from the DOM-Tree.
 * Variables and Work-Directories are not relevant.
 * @param p_document the complete DOM-Tree
 * @param p_strTag	the Parameter which we search for (XML Tag)
 */
	protected final String _getParameterFromDOM(Document p_document, String p_strTag) {
	// The Result
		String			l_str 				= 	null;

	// get the Tag Text from the DOM-Tree
		l_str = _getTagText(p_document, p_strTag);
		// Only values that were found are logged. A missing tag returns null without output.
		if (l_str != null) {
			Object[] l_ao = new Object[2];
			l_ao[0] = p_strTag;
			l_ao[1] = l_str;
			System.out.println(MessageFormat.format(_m_strDOMParameter, l_ao));
		}
		return l_str;
	}

/**
 * "Reverts" a String for the UID (used if CompatibilityMode is off).
 * Puts the "."-separated Tokens into revert order ([a.b.c] to [c.b]).
 * The Token before the first "." is not taken over.
 * @param p_str - the String which has to be reverted
 */
	protected final String _revertString(String p_str) {
	// copy of the passed String, which is reduced in every step
		String			l_strTmp 			= 	p_str;
	// currently reverted String
		StringBuffer	l_strRevert			=	new StringBuffer();
	// lastIndexOf answer
		int				l_iLast;

		// Tokens are taken from the end until no '.' is left, and the first token is dropped.
		// Example: "page.title.xml" gives "xml", then "xml.title", and stops at "page". A name
		// without '.' gives "".
		while (true) {
			l_iLast = l_strTmp.lastIndexOf('.');
			if (l_iLast == -1) {
				break;
			}
			if (l_strRevert.length() > 0) {
				l_strRevert.append('.');
			}
			l_strRevert.append(l_strTmp.substring(l_iLast + 1));
			l_strTmp = l_strTmp.substring(0, l_iLast);
		}
		return l_strRevert.toString();
	}

/**
 * Create the new UID. Returns a new UID, at most _m_iMaxUID characters long.<br>
 * With CompatibilityMode the UID is the Filename with every "." replaced by "_".<br>
 * Without CompatibilityMode the UID Format is:<br>
 * <code>[reverted Filename]([Collection]:[Domain]:[Language])</code><br>
 * @param p_strFileName - the Filename (without path)
 * @param p_strDomain - the Domain String
 * @param p_strCollection - the Collection String
 * @param p_strMaster_Language - the MasterLanguage
 * @param p_bCompatibilityMode - whether the CompatibilityMode is on or off
 */
	protected final String _createUID(String p_strFileName, String p_strDomain, String p_strCollection,
			String p_strMaster_Language, boolean p_bCompatibilityMode) {
	// The Result UID
		String			l_strUID			=	null;

		if (p_bCompatibilityMode) {
			// Example: "my.page.xml" becomes "my_page_xml". Longer names are cut to their first 62
			// characters.
			l_strUID = p_strFileName.replace('.', '_');

			if (l_strUID.length() > _m_iMaxUID) {
			// Check for Maximum Length of UID
				l_strUID = l_strUID.substring(0, _m_iMaxUID);
			}
		} else {
		// Full UID
			String	l_strUIDext;
			// The suffix is built first so that the room left for the file name part is known. A
			// null argument appears as "null" in it.
			l_strUIDext = new StringBuffer()
					.append("(")
					.append(p_strCollection)
					.append(":")
					.append(p_strDomain)
					.append(":")
					.append(p_strMaster_Language)
					.append(")").toString();

			int		l_iUIDLength;
			// Example: the suffix "(coll:dom:EN)" has 13 characters, which leaves 49 for the
			// reverted name, so the UID stays within 62. The suffix must not exceed 62 characters,
			// or this value turns negative and the substring below throws
			// StringIndexOutOfBoundsException.
			l_iUIDLength = _m_iMaxUID - l_strUIDext.length();
			l_strUID = _revertString(p_strFileName);

			if (l_strUID.length() > l_iUIDLength) {
			// Restructure the FileName, not more than _m_iMaxUID
				l_strUID = l_strUID.substring(0, l_iUIDLength);
			}
			l_strUID = l_strUID.concat(l_strUIDext);
		}
		return l_strUID;
	}

/**
 * Prepare the Info File.
 * Fill all Tags (Entries) which are needed for every File:
 * ROOT with GENERAL (UID, PACKAGE, DOMAIN, ORIGLANG) and an empty RESOURCES.
 * @param p_document - the Info-File DOM
 * @param p_strDesc - the DESCRIPTION Attribute of the UID Tag
 * @param p_strUID - the UID of the File we work on
 * @param p_strDomain - the Domain which is used
 * @param p_strCollection - the Collection which is used
 * @param p_strMaster_Language - the Master Language (current File)
 */
	protected final void _prepareInfoFile(Document p_document, String p_strDesc,
				String p_strUID,
				String p_strDomain, String p_strCollection,
				String p_strMaster_Language) {
	// Element for Writing
		Element l_element = null;

	// Node for Writing
		Node	l_node	= null;

	// Create root Element (added to DOM)
		l_element = p_document.createElement("ROOT");
		// ROOT is appended to the document itself, so p_document must still be empty, because DOM
		// rejects a second document element.
		l_element.setAttribute("CONV_VERSION","1.1");
		l_node = p_document.appendChild(l_element);

	// Create General Tag / Attached in Tree
		l_element = p_document.createElement("GENERAL");
		// From here on l_node is GENERAL. UID, PACKAGE, DOMAIN and ORIGLANG are appended to it in
		// this order.
		l_node = l_node.appendChild(l_element);

	// UID
		Object[] l_ao = new Object[2];
		l_ao[0] = "UID";
		l_ao[1] = p_strUID;
		System.out.println(MessageFormat.format(_m_strInfoParameter, l_ao));
		l_element = p_document.createElement("UID");
		// DESCRIPTION receives p_strDesc unchanged. _processFile passes the info file path here.
		l_element.setAttribute("DESCRIPTION", p_strDesc);
		l_element.appendChild(p_document.createTextNode(p_strUID));
		l_node.appendChild(l_element);

	// Own Package
		l_ao = new Object[2];
		// The value is logged as COLLECTION but written under the tag PACKAGE.
		l_ao[0] = "COLLECTION";
		l_ao[1] = p_strCollection;
		System.out.println(MessageFormat.format(_m_strInfoParameter, l_ao));
		l_element = p_document.createElement("PACKAGE");
		l_element.appendChild(p_document.createTextNode(p_strCollection));
		l_node.appendChild(l_element);

	// Domain
		l_ao = new Object[2];
		l_ao[0] = "DOMAIN";
		l_ao[1] = p_strDomain;
		System.out.println(MessageFormat.format(_m_strInfoParameter, l_ao));
		l_element = p_document.createElement("DOMAIN");
		l_element.appendChild(p_document.createTextNode(p_strDomain));
		l_node.appendChild(l_element);
	
	// Master Language
		l_ao = new Object[2];
		l_ao[0] = "ORIGLANG";
		l_ao[1] = p_strMaster_Language;
		System.out.println(MessageFormat.format(_m_strInfoParameter, l_ao));
		l_element = p_document.createElement("ORIGLANG");
		l_element.appendChild(p_document.createTextNode(p_strMaster_Language));
		l_node.appendChild(l_element);

	// go back up to ROOT
		l_node = l_node.getParentNode();

	// Create and attach RESOURCES
		l_element = p_document.createElement("RESOURCES");
		// RESOURCES stays empty here and comes after GENERAL. Subclasses look it up by tag name in
		// _fillInfoFile and append their text nodes to it.
		l_node = l_node.appendChild(l_element);
	}

/**
 * Initialize all Task-Settings (Field-Values), which are not taken from the DOM-Tree (like Domain, Collection, ...).
 * Writes them to the Console (displays the Settings).
 */
	protected void _prepareTask() throws Exception {
		// The base settings are prepared and printed first. Domain, Collection and Master_Language
		// are printed only when set. CompatibilityMode is always printed because it has a default.
		super._prepareTask();
	// Task specific Stuff
		if (_m_strParamDomain != null) {
			Object[] l_ao = new Object[2];
			l_ao[0] = "Domain";
			l_ao[1] = _m_strParamDomain;
			System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
		}

		if (_m_strParamCollection != null) {
			Object[] l_ao = new Object[2];
			l_ao[0] = "Collection";
			l_ao[1] = _m_strParamCollection;
			System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
		}

		if (_m_strParamMaster_Language != null) {
			Object[] l_ao = new Object[2];
			l_ao[0] = "Master_Language";
			l_ao[1] = _m_strParamMaster_Language;
			System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
		}

		Object[] l_ao = new Object[2];
		l_ao[0] = "CompatibilityMode";
		l_ao[1] = new Boolean(_m_bCompatibilityMode).toString();
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
	}

// Task specific Methods below


/**
 * Processes a single XML File from the Source.
 * 
 * The Order is: copy File to Work Location, load it, load Infos from the Global Definition,
 * determine Domain, Collection, Master Language and UID, write the Info File.
 * @see #_prepareInfoFile
 * @see #_fillInfoFile
 * @param p_strDirSrc the Source Directory (just needed to create the original (source) File Name
 * @param p_strFile	the Filename (just the Name)
 */
	public void _processFile (String p_strDirSrc, String p_strFile)
										throws	Exception {
	// The File Name of the current File (Source)
		String		l_strFileSrc;				//	Source

	// The File Name of the current File (Destination)
		String		l_strFileDest;				//	Destination

	// The File Name of the Info File
		String		l_strFileInfo;				//	Info File

	// Domain and Collection from the Source, not from the Task
		String		l_strFileDomain				=	null;
		String		l_strFileCollection			=	null;
		String		l_strFileMaster_Language	=	null;

	// Building the File Name for the Source/Work/Destination File(s)
		l_strFileSrc = new String(new StringBuffer()
					.append(p_strDirSrc).append(File.separator).append(p_strFile).toString());
		// This one-element array is reused for the work file and info file messages.
		Object[] l_ao = new Object[1];
		l_ao[0] = l_strFileSrc;
		System.out.println(MessageFormat.format("\n" + _m_strSourceFile, l_ao));

		// As with the source path, the platform separator joins the directory and the name.
		l_strFileDest = new String(new StringBuffer()
					.append(_m_strParamWorkDir).append(File.separator)
					.append(p_strFile).toString());
		l_ao[0] = l_strFileDest;
		System.out.println(MessageFormat.format(_m_strWorkFile, l_ao));

	// Copy File (create destination)
		_copyXMLFile(l_strFileSrc, l_strFileDest);

	// Prepare DocumentBuilder and load the XML File
		DocumentBuilder l_builder = _m_factory.newDocumentBuilder();
		// The work copy is parsed, not the source, so any header added by _copyXMLFile applies.
		Document l_document = l_builder.parse(l_strFileDest);

	// Settings from the Global Definitions
		String l_strDefDomain = null;
		String l_strDefCollection = null;
		String l_strDefMaster_Language = null;
		String l_strDefCompatibilityMode = null;
		String l_strDefUID = null;
	
		// Global definitions are looked up by the bare file name. Each value is itself an XML text
		// and is parsed with the same builder.
		if (_m_propGlobalDefinitions != null) {
			try {
				// If a step fails, values read before the failure keep their content, the rest
				// stay null, and processing goes on.
				String l_strXML = _m_propGlobalDefinitions.getProperty(p_strFile);
				if (l_strXML != null)
				{
					// getBytes() encodes the text with the platform default charset before
					// parsing.
					ByteArrayInputStream l_bais = new ByteArrayInputStream(l_strXML.getBytes());
					Document l_documentSettings	= l_builder.parse(l_bais);
					l_strDefDomain = _getTagText(l_documentSettings, _m_strDOMDomain);
					if (l_strDefDomain != null) {
						Object[] l_ao1 = new Object[2];
						l_ao1[0] = "Domain";
						l_ao1[1] = l_strDefDomain;
						System.out.println(MessageFormat.format(_m_strGDParameter, l_ao1));
					}
					l_strDefCollection = _getTagText(l_documentSettings, _m_strDOMCollection);
					if (l_strDefCollection != null) {
						Object[] l_ao1 = new Object[2];
						l_ao1[0] = "Collection";
						l_ao1[1] = l_strDefCollection;
						System.out.println(MessageFormat.format(_m_strGDParameter, l_ao1));
					}
					l_strDefMaster_Language = _getTagText(l_documentSettings, _m_strDOMMasterLang);
					if (l_strDefMaster_Language != null) {
						Object[] l_ao1 = new Object[2];
						l_ao1[0] = "Master_Language";
						l_ao1[1] = l_strDefMaster_Language;
						System.out.println(MessageFormat.format(_m_strGDParameter, l_ao1));
					}
					l_strDefCompatibilityMode = _getTagText(l_documentSettings, "compatibility_mode");
					if (l_strDefCompatibilityMode != null) {
						Object[] l_ao1 = new Object[2];
						l_ao1[0] = "Compatibility_Mode";
						l_ao1[1] = l_strDefCompatibilityMode;
						System.out.println(MessageFormat.format(_m_strGDParameter, l_ao1));
					}
					l_strDefUID = _getTagText(l_documentSettings, "uid");
					if (l_strDefUID != null) {
						Object[] l_ao1 = new Object[2];
						l_ao1[0] = "UID";
						l_ao1[1] = l_strDefUID;
						System.out.println(MessageFormat.format(_m_strGDParameter, l_ao1));
					}
				}
			} catch ( Exception e) {
			// ignore, if the Global Definition can't be read
			}
		}

	// Domain
		String l_strUseDomain = _m_strParamDomain;
		// The precedence for each setting, from lowest to highest, is Task attribute, global
		// definition, tag in the file. The file value is applied last, so it wins.
		l_strFileDomain = _getParameterFromDOM(l_document, _m_strDOMDomain);
		if (l_strDefDomain != null) {
			l_strUseDomain = l_strDefDomain;
		}
		if (l_strFileDomain != null) {
			l_strUseDomain = l_strFileDomain;
		}
		// The check returns the value to use, or null to reject it. A rejection prints the message
		// and then stops this file with an exception carrying the same text.
		String l_strCheckedValue = _checkDomain(l_strUseDomain);
		if (l_strCheckedValue == null) {
			Object[] l_ao1 = new Object[3];
			l_ao1[0] = p_strFile;
			l_ao1[1] = "Domain";
			l_ao1[2] = l_strUseDomain;
			System.out.println(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
			throw new Exception(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
		} else {
			l_strUseDomain = l_strCheckedValue;
		}

	// Collection
		String l_strUseCollection = _m_strParamCollection;
		l_strFileCollection = _getParameterFromDOM(l_document, _m_strDOMCollection);
		if (l_strDefCollection != null) {
			l_strUseCollection = l_strDefCollection;
		}
		if (l_strFileCollection != null) {
			l_strUseCollection = l_strFileCollection;
		}
		// Unlike the domain and language checks, the collection check also receives the file name.
		l_strCheckedValue = _checkCollection(l_strUseCollection, p_strFile);
		if (l_strCheckedValue == null) {
			Object[] l_ao1 = new Object[3];
			l_ao1[0] = p_strFile;
			l_ao1[1] = "Collection";
			l_ao1[2] = l_strUseCollection;
			System.out.println(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
			throw new Exception(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
		} else {
			l_strUseCollection = l_strCheckedValue;
		}

	// Master Language
		String l_strUseMaster_Language = _m_strParamMaster_Language;
		l_strFileMaster_Language = _getParameterFromDOM(l_document, _m_strDOMMasterLang);
		if (l_strDefMaster_Language != null) {
			l_strUseMaster_Language = l_strDefMaster_Language;
		}
		if (l_strFileMaster_Language != null) {
			l_strUseMaster_Language = l_strFileMaster_Language;
		}
		l_strCheckedValue = _checkMasterLanguage(l_strUseMaster_Language);
		if (l_strCheckedValue == null) {
			Object[] l_ao1 = new Object[3];
			l_ao1[0] = p_strFile;
			l_ao1[1] = "Master_Language";
			l_ao1[2] = l_strUseMaster_Language;
			System.out.println(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
			throw new Exception(MessageFormat.format("ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1));
		} else {
			l_strUseMaster_Language = l_strCheckedValue;
		}

	// Compatibility Mode
	
		boolean l_bUseCompatibilityMode = _m_bCompatibilityMode; 
		// Compatibility mode comes only from the Task attribute or the global definition, never
		// from the file. Boolean parsing turns any text other than "true" (in any case) into
		// false.
		if (l_strDefCompatibilityMode != null) {
			l_bUseCompatibilityMode = new Boolean(l_strDefCompatibilityMode).booleanValue();
		}

		// Create the UID
		String l_strUseUID = _createUID(p_strFile, l_strUseDomain, l_strUseCollection, l_strUseMaster_Language, l_bUseCompatibilityMode);
		// A UID from the global definition replaces the computed one as it stands, without the
		// 62-character limit.
		if (l_strDefUID != null) {
			l_strUseUID = l_strDefUID; 
		}
	// Write Info File
		l_strFileInfo = new StringBuffer()
				.append(l_strFileDest.substring(0
				, l_strFileDest.length() - 3))
						.append("info").toString();

		// The info file name replaces the last three characters of the work file name with "info".
		// For example, "page.xml" becomes "page.info", so a three-character extension is assumed.
		l_ao[0] = l_strFileInfo;
		System.out.println(MessageFormat.format(_m_strInfoFile, l_ao));

		// The info document starts empty, as _prepareInfoFile requires.
		Document l_documentInfo	=	l_builder.newDocument();
		_prepareInfoFile(l_documentInfo, l_strFileInfo, l_strUseUID, l_strUseDomain,
											l_strUseCollection, l_strUseMaster_Language);
		// This must follow _prepareInfoFile, because the subclass appends to the RESOURCES element
		// that _prepareInfoFile creates.
		_fillInfoFile(l_document, l_documentInfo, l_strUseMaster_Language);

		FileOutputStream	l_fosInfoFile = new FileOutputStream(l_strFileInfo);
		_m_transformer.transform(new DOMSource(l_documentInfo),
								 new StreamResult(l_fosInfoFile));
		l_fosInfoFile.flush();
		l_fosInfoFile.close();
	}
}
