/*
 * Checks the help-enabled Swing components and the help string table format. Menu items built from
 * descriptions keep their initial selection and are found again by description, file-name fields
 * replace path separators, and pressing Enter in a time field reformats it. XML tables must
 * validate against the DTD that StringTable.getDTD returns for JHelpStringTable. Every test shares
 * one dispatcher that reports help as inactive and displays nothing.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.sap.hcm.ls.shared.util.StringTable;
import com.sap.hcm.ls.shared.util.swing.examples.HelpExampleTable;

/** Rules of the online-help library beneath the example's window. */
class OnlineHelpLibraryTest {

    /**
     * isHelpActivated returns false and displayOnlineHelp does nothing, so the components are
     * exercised with help switched off.
     */
    private static final OnlineHelpDispatcher DISPATCHER = new OnlineHelpDispatcher() {
        public boolean isHelpActivated() {
            return false;
        }
        public void displayOnlineHelp(JHelpComponent c, Point p) {
        }
    };

    @BeforeAll
    static void english() {
        // Runs once before any test, so labels chosen by language, such as "Read only" and "Large"
        // below, are expected in English.
        System.setProperty("user.language", "en");
    }

    @Test
    void menuItemsKeepTheirStateAndAreFoundByTheirDescription() {
        JComponentDescription jcd = new JComponentDescription("Item");
        assertTrue(new JHelpCheckBoxMenuItem(DISPATCHER, null, jcd, true).isSelected());
        assertTrue(new JHelpRadioButtonMenuItem(DISPATCHER, null, jcd, true).isSelected());

        // the popup has a check item and a submenu with radio items
        JHelpPopupMenu popup = HelpExampleTable.POPUP.createMenu(DISPATCHER);
        // The lookup uses the same description object the table used to build the item, and the
        // text check shows the label was resolved in English.
        JMenuItem check = popup.findMenuItem(HelpExampleTable.READ_ONLY);
        assertTrue(check instanceof JHelpCheckBoxMenuItem && "Read only".equals(check.getText()));
        // descList[1] is the second radio choice of the SIZES submenu, and its expected label is
        // "Large".
        JMenuItem radio = popup.findMenuItem(HelpExampleTable.SIZES.descList[1]);
        assertTrue(radio instanceof JHelpRadioButtonMenuItem && "Large".equals(radio.getText()));
        // For a submenu's title description, findMenu and findMenuItem return the very same
        // object, so the submenu counts as a menu item in the lookup.
        assertSame(popup.findMenu(HelpExampleTable.SIZES.titleDescr), popup.findMenuItem(HelpExampleTable.SIZES.titleDescr));
        // True means an item with this description was found and got the listener; the empty
        // lambda is enough to show that.
        assertTrue(popup.addActionListenerFor(e -> { }, HelpExampleTable.SIZES.descList[1]));
    }

    @Test
    void fileNameFieldDropsPathSeparatorsUnlessAllowed() {
        JComponentDescription jcd = new JComponentDescription("File");
        // With separators not allowed, both '/' and ':' become '-', so "dir/a:b.txt" turns into
        // "dir-a-b.txt".
        assertEquals("dir-a-b.txt", new JHelpFileNameField(jcd, "dir/a:b.txt", 10, null, false).getText());
        // With separators allowed, only ':' is replaced, giving "dir/a-b.txt".
        assertEquals("dir/a-b.txt", new JHelpFileNameField(jcd, "dir/a:b.txt", 10, null, true).getText());
    }

    @Test
    void enterInAFieldOfARootPaneReachesTheFieldsActionListeners() {
        // The field is placed inside a JRootPane's content pane because the Enter handling under
        // test depends on the field sitting in a root pane.
        JRootPane root = new JRootPane();
        JHelpTimeField time = new JHelpTimeField(new JComponentDescription("Time"), 8);
        root.getContentPane().add(time);
        time.setText("1:2:5");
        KeyEvent enter = new KeyEvent(time, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        // The event goes straight to the field's own key listeners instead of through the event
        // queue, so the test stays synchronous and needs no visible window.
        for (KeyListener l : time.getKeyListeners()) l.keyPressed(enter);
        // Enter pads each part to two digits: hour 1, minute 2 and second 5 become "01:02:05".
        assertEquals("01:02:05", time.getText());
    }

    /** The DTD accepts what JHelpStringTable reads: LANG on the dialog descriptions, NAME on SUBMENU. */
    @Test
    void dtdTakesTheAttributesTheParserReads() throws Exception {
        // A minimal table with LANG on two DIALOGDESCRS of one error dialog and NAME on a SUBMENU;
        // every reference points at the single COMPDESCR named T.
        String body = "<HELPSTRINGTABLE>\n"
            + " <COMPDESCR NAME='T'><CLANGDESC><TITLE>t</TITLE></CLANGDESC></COMPDESCR>\n"
            + " <ERRORDIALOG NAME='E'>"
            + "<DIALOGDESCRS LANG='en' POPUPDESCREF='T' TITLEDESCREF='T' MSGDESCREF='T' OKAYDESCREF='T' DETAILDESCREF='T' DETAILTILEDESCREF='T'/>"
            + "<DIALOGDESCRS LANG='de' POPUPDESCREF='T' TITLEDESCREF='T' MSGDESCREF='T' OKAYDESCREF='T' DETAILDESCREF='T' DETAILTILEDESCREF='T'/>"
            + "</ERRORDIALOG>\n"
            + " <QUESTIONDIALOG NAME='Q'><QUESTIONDESCRS LANG='en' POPUPDESCREF='T' TITLEDESCREF='T'><BUTTONDESCR BUTTONREF='T'/></QUESTIONDESCRS></QUESTIONDIALOG>\n"
            + " <MENUBAR NAME='B'><SUBMENU NAME='S'><DESCRREF COMPDREF='T'/><ITEMLIST/></SUBMENU></MENUBAR>\n"
            + "</HELPSTRINGTABLE>\n";
        // The DTD is inlined as the DOCTYPE's internal subset, so validation needs no external DTD
        // file.
        String xml = "<?xml version='1.0'?>\n<!DOCTYPE HELPSTRINGTABLE [\n" + StringTable.getDTD(JHelpStringTable.class) + "]>\n" + body;
        validate(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // and so do the tables of Maintenance and of the example
        validate(com.sap.hcm.ls.shared.util.i18n.ui.MainFrame.class.getResourceAsStream("StringTable.xml"));
        validate(HelpExampleTable.class.getResourceAsStream("HelpExampleTable.xml"));
    }

    private static void validate(InputStream is) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // DefaultHandler ignores the validity errors passed to error(), so rethrowing them is what
        // makes any DTD violation fail the test.
        db.setErrorHandler(new DefaultHandler() {
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        db.parse(is);
    }
}
