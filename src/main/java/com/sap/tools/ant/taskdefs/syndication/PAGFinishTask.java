package com.sap.tools.ant.taskdefs.syndication;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Finish-Task for the Syndication PAG.<br>
 */
public class PAGFinishTask extends IVSAbstractFinishTask {

/**
 * Central method of this Task. Merges the Corresponding Tags to those from the Translation.
 * Following Tags are merged:<br>
 * ...:NLS_TITLE
 * 
 * @param p_document the DocumentObject with the finish Translation.<br>
 * 		  Getting merged with Locale Info.
 * @param p_strLocale the Locale of the given Translation.
 * @param p_strMaster_Language the Master Language
 * @param p_propTrans the complete Translation in a Properties Object.
 */
	protected void _doMerge (Document p_document, String p_strLocale, String p_strMaster_Language, Properties p_propTrans) {
		String	l_strTrans	= null;
		// Only Pg1TITLE is merged, into NLS_TITLE with title as the neutral tag. Without that key
		// the document stays unchanged.
		l_strTrans = p_propTrans.getProperty("Pg1TITLE");
		if (l_strTrans != null) {
			_setText(p_document, "NLS_TITLE", "title", p_strMaster_Language, l_strTrans, p_strLocale);
		}
	}
}
