package com.sap.tools.ant.taskdefs.syndication;

import java.text.MessageFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Prepare-Task for the Syndication IVU.<br>
 * 
 * @see IVUFinishTask
 */
public class IVUPrepareTask extends IVSAbstractPrepareTask {

// Task Parameter below

	/**
	 * Whether or not we translate the channel
	 */
	private boolean		_m_bTranslateChannel		=	false;

/**
 * Creates a new <code>IVUPrepareTask</code> instance.
 */
	public IVUPrepareTask() {
		super();
	}

/**
 * The setter for the TranslateChannel setting.<br>
 * 
 * @param p_bool - whether TranslateChannel is on
 */
	public void setTranslateChannel(boolean p_bool) {
		// The default is false, so without this setting no ivu1CHANNEL text reaches the info file.
		_m_bTranslateChannel = p_bool;
	}

/**
 * Creates a new "XTIT" Text Node for the iView XML Format for the "ivu1TITLE" Tag
 * WARNING: Simply calls _createTextNode with the correct Parameters
 * @param p_documentSrc - the source document, where the Title has to be taken
 * @param p_nodeDest - the Node, where the new Tag is appended
 * @param p_strLang - the Language of the Text
 */
	protected void _createTitleNode(Document p_documentSrc,
			Node p_nodeDest, String p_strLang) {
	// Get the Title in the given Language (or the neutral one)
		String			l_strTitle	=	_getTranslatedText(p_documentSrc,
											"NLS_TITLE", "title", p_strLang);

		// If neither a matching NLS_TITLE variant nor the neutral title tag yields text, no TEXT
		// element is written.
		if (l_strTitle != null) {
		// Found the Text for the Title
			_createTextNode(p_nodeDest, "ivu1TITLE", "XTIT", l_strTitle);
		}
	}

/**
 * Creates a new "YMSG" Text Node for the iView XML Format for the "ivu1ABSTRACT" Tag
 * WARNING: Simply calls _createTextNode with the correct Parameters
 * @param p_documentSrc - the source document, where the Abstract has to be taken
 * @param p_nodeDest - the Node, where the new Tag is appended
 * @param p_strLang - the Language of the Text
 */
	protected void _createDescriptionNode(Document p_documentSrc,	Node p_nodeDest
			, String p_strLang) {
	// Get the Abstract in the given Language (or the neutral one)
		String			l_strTitle	=	_getTranslatedText(p_documentSrc,
											"NLS_ABSTRACT", "abstract", p_strLang);

		if (l_strTitle != null) {
		// Found the Text for the Abstract
			_createTextNode(p_nodeDest, "ivu1ABSTRACT", "YMSG", l_strTitle);
		}
	}

/**
 * Creates a new "XTIT" Text Node for the iView XML Format for the "ivu1CHANNEL" Tag
 * WARNING: Simply calls _createTextNode with the correct Parameters
 * @param p_documentSrc - the source document, where the Channel has to be taken
 * @param p_nodeDest - the Node, where the new Tag is appended
 * @param p_strLang - the Language of the Text
 */
	protected void _createChannelNode(Document p_documentSrc,	Node p_nodeDest,
			String p_strLang) {
	// Get the Channel in the given Language (or the neutral one)
		String			l_strTitle	=	_getTranslatedText(p_documentSrc,
											"NLS_CHANNEL", "channel", p_strLang);

		if (l_strTitle != null) {
		// Found the Text for the Channel
			_createTextNode(p_nodeDest, "ivu1CHANNEL", "XTIT", l_strTitle);
		}
	}

/**
 * Fill the IView Info File.
 * In addition to the "normal" Entries.
 * @param p_document - the document which is actually worked on
 * @param p_documentInfo - the document for the info file which is created from scratch
 * @param p_strMaster_Language - the MasterLanguage
 */
	protected void _fillInfoFile (Document p_document, Document p_documentInfo
									, String p_strMaster_Language) {
	// Node for Appending
		Node	l_node;

	// Add to the End of RESOURCES
		l_node	= p_documentInfo.getElementsByTagName("RESOURCES").item(0);

	// Create and add the Title and Abstract Nodes
		_createTitleNode(p_document, l_node, p_strMaster_Language);
		// The nodes are appended to the end of RESOURCES in a fixed order: title, abstract, then
		// channel.
		_createDescriptionNode(p_document, l_node, p_strMaster_Language);

		// With TranslateChannel off, no ivu1CHANNEL text is produced, and IVUFinishTask with the
		// same setting off removes the NLS_CHANNEL tags.
		if (_m_bTranslateChannel) {
		// Take the Channel, if need to be translated
			_createChannelNode(p_document, l_node, p_strMaster_Language);
		}
	}

/**
 * Calls the Standard _prepareTask<br>
 * Adds own Output for all Settings.
 */
	protected void _prepareTask() throws Exception {
		super._prepareTask();
		Object[] l_ao = new Object[2];
		l_ao[0] = "TranslateChannel";
		l_ao[1] = new Boolean(_m_bTranslateChannel).toString();
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
	}
}
