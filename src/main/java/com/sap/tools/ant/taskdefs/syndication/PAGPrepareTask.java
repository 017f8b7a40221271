/*
 * Writes a title entry into the info document: the source document's translated title text for the
 * master language becomes a "Pg1TITLE" text node under the first RESOURCES element.
 */
package com.sap.tools.ant.taskdefs.syndication;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PAGPrepareTask extends IVSAbstractPrepareTask
{
	protected void _createTitleNode(Document p_documentSrc, Node p_nodeDest, String p_strLang)
	{
		String l_strTitle = _getTranslatedText(p_documentSrc, "NLS_TITLE", "title", p_strLang);
		// With no translation found, nothing is added and RESOURCES stays unchanged.
		if (l_strTitle != null)
			_createTextNode(p_nodeDest, "Pg1TITLE", "XTIT", l_strTitle);
	}
	
	protected void _fillInfoFile(Document p_document, Document p_documentInfo,
		String p_strMaster_Language)
	{
		NodeList l_node = p_documentInfo.getElementsByTagName("RESOURCES");
		Node l_nodeLang = l_node.item(0);

		_createTitleNode(p_document, l_nodeLang, p_strMaster_Language);
	}
}
