/*
 * Holds the texts and help descriptions that the maintenance UI reads from public static fields,
 * such as MAIN_TITLE for the frame title and ERROR_ONLINEHELP for help errors in MainFrame. None
 * of these fields has an initializer. A static block runs once, when the class is first loaded. It
 * sets the system property user.language to "en", then passes the class object first to
 * initializeStringTable and then to checkStringTable, both inherited from JHelpStringTable. The
 * constructor does nothing itself, so every instance shares the same static texts.
 */
package com.sap.hcm.ls.shared.util.i18n.ui;

import com.sap.hcm.ls.shared.util.swing.help.JComponentDescription;
import com.sap.hcm.ls.shared.util.swing.help.JErrorMessageDescription;
import com.sap.hcm.ls.shared.util.swing.help.JHelpStringTable;
import com.sap.hcm.ls.shared.util.swing.help.JQuestionDescription;

import java.util.Properties;

/**
 * StringTable of the Maintenance application.
 */
public class StringTable extends JHelpStringTable
{
	/**
	 * Constructor
	 */
	public StringTable()
	{
	}

	static
	{
		Properties p = System.getProperties();
		// This changes the property for the whole JVM, not only for this class, and it is set
		// before the two inherited calls below.
		p.setProperty("user.language","en");
		// The qualified name StringTable.stringTableClass is needed because the field is declared
		// further down. A read by its simple name here would be an illegal forward reference.
		initializeStringTable((StringTable.stringTableClass == null) ? (StringTable.stringTableClass = loadClass("com.sap.hcm.ls.shared.util.i18n.ui.StringTable")) : StringTable.stringTableClass);
		// This runs only after initializeStringTable returns, and it uses the same cached class
		// object.
		checkStringTable((StringTable.stringTableClass == null) ? (StringTable.stringTableClass = loadClass("com.sap.hcm.ls.shared.util.i18n.ui.StringTable")) : StringTable.stringTableClass);
	}
	
	static Class loadClass(String x)
    {
        try
        {
            return Class.forName(x);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * There is no initializer on purpose: one would run after the static block and set the cached
     * class back to null.
     */
    static Class stringTableClass;

	public static String MAIN_TITLE;

	public static JComponentDescription HELP_POPUP;

	public static JComponentDescription MAIN_STRINGTABLE;

	public static JComponentDescription MAIN_CREATESLIM;
	public static JComponentDescription MAIN_IMPORTSLIM;
	public static JComponentDescription MAIN_UPLOADSLIM;
	public static JComponentDescription MAIN_DOWNLOADSLIM;
	public static JComponentDescription MAIN_DOWNLOADSLIMALL;

	public static JComponentDescription MAIN_CREATEXML;

	public static JComponentDescription MAIN_HOST;
	public static JComponentDescription MAIN_RELEASE;
	public static JComponentDescription MAIN_TRANSLANG;
	
	public static JComponentDescription MAIN_SAVE;
	public static JComponentDescription MAIN_QUIT;

	public static JComponentDescription MAIN_TAB;

	public static JComponentDescription GENERAL_TAB;
	public static JComponentDescription GENERAL_TAB_RESPONSIBLE;
	public static JComponentDescription GENERAL_TAB_PACKAGE;
	public static JComponentDescription GENERAL_TAB_DOMAIN;
	public static JComponentDescription GENERAL_TAB_ORIGLANG;
	public static JComponentDescription GENERAL_TAB_DESCRIPTION;
	public static JComponentDescription GENERAL_TAB_UID;

	public static JComponentDescription TEXT_TAB;
	public static JComponentDescription TEXT_TAB_LANGUAGE;
	public static JComponentDescription TEXT_TABLE;
	public static JComponentDescription TEXT_TABLE_KEY;
	public static JComponentDescription TEXT_TABLE_TEXT;
	public static JComponentDescription TEXT_TABLE_FLOAT;
	public static JComponentDescription TEXT_TABLE_MAXLEN;
	public static JComponentDescription TEXT_TABLE_TYPE;
	public static JComponentDescription TEXT_TABLE_COMMENT;

	public static JComponentDescription  ERROR_OK;
	public static JComponentDescription  ERROR_DETAILS;
	public static JComponentDescription  ERROR_DETAILS_TITLE;
	/**
	 * MainFrame.displayError calls displayError on this field with the frame, the parent window
	 * and the IOException.
	 */
	public static JErrorMessageDescription  ERROR_ONLINEHELP;
	public static JErrorMessageDescription  ERROR_PROCESSING;

	public static JQuestionDescription    DIALOG_FLOATTEXT_EDIT;

	public static JQuestionDescription    QUESTION_UIDMISMATCH;
	public static JQuestionDescription    QUESTION_FILEMISMATCH;
}
