/*
 * Holds the texts and component descriptions of HelpExample as public static fields, filled from
 * HelpExampleTable.xml when the class loads. The static block first fills the fields and then
 * checks them; as StringTableTest shows for another table, a field with no entry makes class
 * loading fail with an Error.
 */
package com.sap.hcm.ls.shared.util.swing.examples;

import com.sap.hcm.ls.shared.util.swing.help.JComponentDescription;
import com.sap.hcm.ls.shared.util.swing.help.JComponentDescriptionGroup;
import com.sap.hcm.ls.shared.util.swing.help.JErrorMessageDescription;
import com.sap.hcm.ls.shared.util.swing.help.JHelpStringTable;
import com.sap.hcm.ls.shared.util.swing.help.JMenuBarDescription;
import com.sap.hcm.ls.shared.util.swing.help.JPopupMenuDescription;
import com.sap.hcm.ls.shared.util.swing.help.JQuestionDescription;

/**
 * String table of HelpExample, loaded from HelpExampleTable.xml.
 */
public class HelpExampleTable extends JHelpStringTable {

    /**
     * A plain string, used as the frame title.
     */
    public static String TITLE;
    public static JComponentDescription HELP;
    public static JComponentDescription TOOLBAR;
    public static JComponentDescription OPEN;
    public static JComponentDescription READ_ONLY;
    public static JComponentDescription MORE;
    public static JComponentDescription HELP_MODE;
    public static JComponentDescription QUIT;
    public static JComponentDescription FILE_NAME;
    public static JComponentDescription NOTE;
    public static JComponentDescription COLOUR;
    /**
     * A group of descriptions, one per radio button.
     */
    public static JComponentDescriptionGroup SIZES;
    public static JMenuBarDescription MENUBAR;
    public static JPopupMenuDescription POPUP;
    public static JErrorMessageDescription OPEN_FAILED;
    public static JQuestionDescription REALLY_QUIT;

    static {
        // The table must be filled before it is checked.
        initializeStringTable(HelpExampleTable.class);
        checkStringTable(HelpExampleTable.class);
    }
}
