package com.sap.tools.ant.taskdefs.syndication;

import java.text.MessageFormat;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finish-Task for the Syndication IVU.<br>
 * 
 * @see IVUPrepareTask
 */
public class IVUFinishTask extends IVSAbstractFinishTask {

// Private Field Values
	protected static final String	_m_strLastMod	=	"--->Removing LastMod";

// Task Parameter below
	
	/**
	 * Whether the lastmod Attribute is removed
	 */
	private boolean		_m_bRemoveLastMod =	false;

	/**
	 * The given TranslateChannel Value
	 */
	private boolean		_m_bTranslateChannel =	false;

	/**
	 * The given CheckSystem Value
	 */
	private boolean		_m_bCheckSystem	=	true;


/**
 * Creates a new <code>IVUFinishTask</code> instance.
 *
 */
	public IVUFinishTask() {
		super();
	}

/**
 * The setter for the TranslateChannel setting
 * 
 * @param p_bool - whether TranslateChannel is on
 */
	public void setTranslateChannel(boolean p_bool) {
		_m_bTranslateChannel = p_bool;
	}

/**
 * The setter for the CheckSystem setting
 * 
 * @param p_bool - whether CheckSystem is on
 */
	public void setCheckSystem(boolean p_bool) {
		// The default is true, so _checkSystem runs after every finalization unless this is
		// switched off.
		_m_bCheckSystem = p_bool;
	}

/**
 * The setter for the RemoveLastMod setting<br>
 * 
 * @param p_bool - whether RemoveLastMod is on
 */
	public void setRemoveLastMod(boolean p_bool) {
		_m_bRemoveLastMod = p_bool;
	}

/**
 * Placeholder for checking the System Attribute; only prints a TODO notice.
 * 
 * @param p_document the DocumentObject with the finish Translation
 */
	protected void _checkSystem(Document p_document) {
		System.out.println("!!!!!!!!!!!!!!!!!!TODO : checkSystem!!!!!!!!!!!!!!!!!");
		System.out.println("!!!!!!!!!!!!!!!!!!TODO : checkSystem!!!!!!!!!!!!!!!!!");
		System.out.println("!!!!!!!!!!!!!!!!!!TODO : checkSystem!!!!!!!!!!!!!!!!!");
	}

/**
 * Method to process the removelastmod parameter
 *
 * @param p_document the DocumentObject with the finish Translation
 */
	protected void _removeLastMod(Document p_document) {
		System.out.println(_m_strLastMod);
		// Only the first iView element in document order is handled. The document must contain at
		// least one, otherwise the cast result is null and hasAttribute fails.
		NodeList	l_nodeList		=	p_document.getElementsByTagName("iView");
		Element		l_element 		=	(Element)l_nodeList.item(0);
		if (l_element.hasAttribute("lastmod")) {
			l_element.removeAttribute("lastmod");
		}
	}

/**
 * Central method of this Task. Merges the Corresponding Tags to those from the Translation.<br>
 * If we have the "channel" Parameter the method handles it, else it removes the NLS_CHANNEL Tags.
 * Following Keys are merged:
 * 
 * Key			Tags
 * ivu1TITLE : NLS_TITLE / title
 * ivu1ABSTRACT : NLS_ABSTRACT / abstract
 * ivu1CHANNEL : NLS_CHANNEL / channel
 * @param p_document the DocumentObject with the finish Translation.<br>
 * 		  Getting merged with Locale Info.
 * @param p_strLocale the Locale of the given Translation.
 * @param p_strMaster_Language the Master Language
 * @param p_propTrans the complete Translation in a Properties object
 */
	protected void _doMerge(Document p_document, String p_strLocale, String p_strMaster_Language
								, Properties p_propTrans) {
		String	l_strTrans	= null;
		// Each key is merged only if it is present in the translation. A missing key leaves that
		// tag's text unchanged.
		l_strTrans = p_propTrans.getProperty("ivu1TITLE");
		if (l_strTrans != null) {
			_setText(p_document, "NLS_TITLE", "title", p_strMaster_Language, l_strTrans, p_strLocale);
		}
		l_strTrans = p_propTrans.getProperty("ivu1ABSTRACT");
		if (l_strTrans != null) {
			_setText(p_document, "NLS_ABSTRACT", "abstract"
									, p_strMaster_Language, l_strTrans, p_strLocale);
		}
		// Channel text is merged only with TranslateChannel on. Otherwise every NLS_CHANNEL
		// element is removed, including elements that the translation would have matched.
		if (_m_bTranslateChannel) {
			l_strTrans = p_propTrans.getProperty("ivu1CHANNEL");
			if (l_strTrans != null) {
				_setText(p_document, "NLS_CHANNEL", "channel", p_strMaster_Language
							, l_strTrans, p_strLocale);
			}
		} else {
		// Remove NLS_Channel
			NodeList l_nodeList = p_document.getElementsByTagName("NLS_CHANNEL");
			// The loop runs backwards because the NodeList from getElementsByTagName is live. Each
			// removal shrinks it, so a forward index would skip elements.
			for (int l_iNode = l_nodeList.getLength(); l_iNode > 0; l_iNode--) {
				Node l_node = l_nodeList.item(l_iNode - 1);
				Node l_nodeParent = l_node.getParentNode();
				l_nodeParent.removeChild(l_node);
			}
		}
	}

/**
 * Initialize all Task-Settings (Field-Values), which are not taken from the DOM-Tree (like RemoveLastMod, TranslateChannel, ...).
 * Writes them to the Console (displays the Settings).
 * 
 */
	protected void _prepareTask() throws Exception {
		super._prepareTask();

	// Task specific Stuff
		Object[] l_ao = new Object[2];
		l_ao[0] = "RemoveLastMod";
		l_ao[1] = new Boolean(_m_bRemoveLastMod).toString();
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
		l_ao = new Object[2];
		l_ao[0] = "TranslateChannel";
		l_ao[1] = new Boolean(_m_bTranslateChannel).toString();
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
		l_ao = new Object[2];
		l_ao[0] = "CheckSystem";
		l_ao[1] = new Boolean(_m_bCheckSystem).toString();
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
	}

	/**
	 * Finalizes the Document; additionally removes lastmod and checks the System, if requested.
	 * @param p_document the DocumentObject with the finish Translation
	 * @param p_strCurrFile the current File.
	 */
	protected void _finalizeObject(Document p_document, String p_strCurrFile)
										throws Exception {
		// Base finalization runs first. Lastmod removal and the system check then work on its
		// result.
		super._finalizeObject(p_document, p_strCurrFile);

		if (_m_bRemoveLastMod) {
			_removeLastMod(p_document);
		}

		if (_m_bCheckSystem) {
			_checkSystem(p_document);
		}
	}
}
