/*
 * Drives the Maintenance string-table window from the test thread, using the SwingRun helpers to
 * run code on the event thread, wait for windows and click buttons by their text. Each test writes
 * a small STRINGTABLE with a German HELLO and a two-line MULTI text, opens it through
 * Maintenance.main, and checks what the window shows and what it writes back. The server buttons
 * run against a local SLIMServer. Create SLIM and Quit run in their own JVM through Driver, and
 * every window still open is disposed after each test.
 */
package com.sap.hcm.ls.shared.util.i18n.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.SwingRun.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.hcm.ls.shared.util.i18n.SLIM_StringTable;
import com.sap.hcm.ls.shared.util.swing.help.JHelpDialog;
import com.sap.hcm.ls.shared.util.swing.help.JHelpErrorDialog;
import com.sap.hcm.ls.shared.util.swing.help.JHelpQuestionDialog;
import com.sap.slim.SLIMServer;

/** Drives the Maintenance window (needs a display, e.g. Xvfb). */
class MaintenanceTest {

    @TempDir
    File dir;

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window keeps a dialog left over from one test from being picked up by
        // waitFor in the next.
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    @Test
    void opensEditsAndSavesATable() throws Exception {
        // The 32-character UID matters later: the import test compares it with the UID written
        // into a SLIM from another table.
        File file = table("texts.xml", "0123456789ABCDEF0123456789ABCDEF", "Hallo");
        String original = read(file);
        MainFrame frame = open(file);
        assertEquals("String Table Maintenance", frame.getTitle());
        assertEquals("Ann", field(frame, "Responsible").getText());
        // ORIGLANG DE is shown in the combo box by its display name.
        assertEquals("German", onEdt(() -> combo(frame, "Original language").getSelectedItem().toString()));
        onEdt(() -> {
            field(frame, "Responsible").setText("Bob");
            JComboBox domain = combo(frame, "Domain");
            // 1 minus the index toggles between the first two entries, and the saved file is
            // expected to read HR instead of BC.
            domain.setSelectedIndex(1 - domain.getSelectedIndex());
            return null;
        });

        JTable table = texts(frame);
        // Column 0 holds the string name and column 1 the text in the selected language, which
        // starts out as German.
        assertEquals("HELLO", table.getValueAt(0, 0));
        assertEquals("Hallo", table.getValueAt(0, 1));
        edit(table, 0, "Servus");
        // a float text (one with a line break) is edited in its dialog
        later(() -> table.editCellAt(1, 1));
        Window dlg = waitFor(JHelpQuestionDialog.class);
        assertTrue(labels(dlg).contains("Edit the float text:"));
        onEdt(() -> { find(dlg, JTextArea.class).get(0).setText("eins\nzwei"); return null; });
        click(dlg, "OK");
        assertEquals("eins\nzwei", onEdt(() -> table.getValueAt(1, 1)));

        // the language box chooses the language shown (and edited)
        assertEquals("Hello", onEdt(() -> {
            // Selecting EN switches the text column to the English labels.
            combo(frame, "Language").setSelectedItem(com.sap.hcm.ls.shared.util.i18n.SLIMTypes.LANGUAGE.findValue("EN"));
            return table.getValueAt(0, 1);
        }));

        click(frame, "Save");
        // Save keeps the file as it was before saving in the .bak.
        assertEquals(original, read(new File(file.getPath() + ".bak")));
        String saved = read(file);
        assertTrue(saved.contains("<RESPONSIBLE>Bob</RESPONSIBLE>") && saved.contains("<DOMAIN>HR</DOMAIN>"), saved);
        // Hallo must be gone because Servus replaced it in the German label.
        assertTrue(saved.contains("Servus") && saved.contains("eins\nzwei") && !saved.contains("Hallo"), saved);
    }

    @Test
    void helpByF1AndRightClickAndItsErrors() throws Exception {
        // Quit gets a help page that can't be read
        URL quitHelp = StringTable.MAIN_QUIT.OnlineHelp;
        // The help URL is swapped only while the window is built and restored in finally, so later
        // tests see the real page.
        StringTable.MAIN_QUIT.OnlineHelp = new File(dir, "missing.html").toURI().toURL();
        MainFrame frame;
        try {
            frame = open(table("texts.xml", "0123456789ABCDEF0123456789ABCDEF", "Hallo"));
        } finally {
            StringTable.MAIN_QUIT.OnlineHelp = quitHelp;
        }
        // F1 on Save is expected to open the file section of the maintenance help page.
        pressF1(button(frame, "Save"));
        JHelpDialog help = waitFor(JHelpDialog.class);
        String page = find(help, JEditorPane.class).get(0).getPage().toString();
        assertTrue(page.endsWith("/i18n/ui/help/maintenance.html#file"), page);
        onEdt(() -> { help.dispose(); return null; });

        JTextField responsible = field(frame, "Responsible");
        // A right-button press with popupTrigger set to true is expected to open the field's
        // context menu with a Help entry.
        later(() -> responsible.dispatchEvent(new MouseEvent(responsible, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON3_MASK, 5, 5, 1, true)));
        click(waitFor(JPopupMenu.class), "Help");
        JHelpDialog help2 = waitFor(JHelpDialog.class);
        assertTrue(find(help2, JEditorPane.class).get(0).getPage().toString().endsWith("#general"));
        onEdt(() -> { help2.dispose(); return null; });

        // Quit's help page points at the missing file, so F1 brings up the error dialog instead of
        // a help dialog.
        pressF1(button(frame, "Quit"));
        Window error = waitFor(JHelpErrorDialog.class);
        assertTrue(labels(error).contains("The help page could not be shown."), labels(error).toString());
    }

    /**
     * F1 is sent as a key release straight to the component and queued with later, so the caller
     * can then wait for the dialog it opens.
     */
    private static void pressF1(Component c) {
        later(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void slimButtonsAgainstTheServerStandIn() throws Exception {
        SLIMServer server = SLIMServer.start(0);
        try {
            MainFrame frame = open(table("texts.xml", "0123456789ABCDEF0123456789ABCDEF", "Hallo"));
            onEdt(() -> { field(frame, "SLIM server").setText(server.getURL()); return null; });
            JTable table = texts(frame);
            // Upload stores the German Hallo on the server; the local edit to Servus is then
            // replaced by Download.
            click(frame, "Upload");
            edit(table, 0, "Servus");
            click(frame, "Download");
            assertEquals("Hallo", onEdt(() -> table.getValueAt(0, 1)));
            edit(table, 0, "Servus");
            // Download all is checked the same way: the local Servus gives way to the server's
            // Hallo.
            click(frame, "Download all");
            assertEquals("Hallo", onEdt(() -> table.getValueAt(0, 1)));

            // a SLIM of another table: the question is asked, No leaves the texts alone
            File other = table("other.xml", "FEDCBA9876543210FEDCBA9876543210", "Moin");
            File slim = new File(dir, "other.slim");
            try (FileOutputStream fos = new FileOutputStream(slim)) {
                // The SLIM is written from the other table with an empty release and language DE,
                // so it carries the other UID and the text Moin.
                SLIM_StringTable.parseStringTable(other.getPath(), true).writeSLIM(fos, "", "DE");
            }
            chooseFile(frame, "Import SLIM", slim);
            Window question = waitFor(JHelpQuestionDialog.class);
            // The UIDs differ, so the window asks before importing, and No must leave Hallo in
            // place.
            assertTrue(labels(question).toString().contains("The SLIM file has the UID FEDCBA9876543210FEDCBA9876543210"));
            click(question, "No");
            assertEquals("Hallo", onEdt(() -> table.getValueAt(0, 1)));
            chooseFile(frame, "Import SLIM", slim);
            click(waitFor(JHelpQuestionDialog.class), "Yes");
            // After Yes, a second question names the table the SLIM belongs to; answering Yes
            // again takes its texts.
            Window fileQuestion = waitFor(JHelpQuestionDialog.class);
            assertTrue(labels(fileQuestion).toString().contains("belongs to " + other.getPath()));
            click(fileQuestion, "Yes");
            assertEquals("Moin", onEdt(() -> table.getValueAt(0, 1)));

            File xml = new File(dir, "de.xml");
            // Create XML is expected to write only the language shown, so the English Hello must
            // be absent.
            chooseFile(frame, "Create XML", xml);
            String written = read(xml);
            assertTrue(written.contains("Moin") && !written.contains("Hello"), written);

            // a .slim file opens the table its ASD names, with the SLIM merged in
            onEdt(() -> { frame.dispose(); return null; });
            // other.xml is rewritten with Tach, so that seeing Moin shows the .slim text was
            // merged over the table's own.
            table("other.xml", "FEDCBA9876543210FEDCBA9876543210", "Tach");
            MainFrame frame2 = open(slim);
            // The String table field must show other.xml's path, the same path written into that
            // table's UID DESCRIPTION.
            assertEquals(other.getPath(), field(frame2, "String table").getText());
            JTable table2 = texts(frame2);
            assertEquals("Moin", onEdt(() -> table2.getValueAt(0, 1)));

            // an unreachable server: ERROR_PROCESSING names the button
            onEdt(() -> { field(frame2, "SLIM server").setText("http://127.0.0.1:1/translate.htm"); return null; });
            // The server URL points at port 1 on localhost, and the test expects Upload to fail
            // there with a dialog that names the button.
            later(() -> button(frame2, "Upload").doClick());
            Window error = waitFor(JHelpErrorDialog.class);
            assertTrue(labels(error).contains("Upload failed."), labels(error).toString());
        } finally {
            server.stop();
        }
    }

    /** Create SLIM writes into the working directory and Quit ends the program: both in a JVM of their own. */
    @Test
    void createSlimAndQuit() throws Exception {
        File file = table("texts.xml", "0123456789ABCDEF0123456789ABCDEF", "Hallo");
        String original = read(file);
        // The forked JVM runs Driver with dir as its working directory, which is where Create SLIM
        // writes texts_DE.slim.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Driver.class.getName(), file.getPath())
                .directory(dir).redirectErrorStream(true).start();
        // Driver exits with 3 after 30 seconds if Quit leaves it running, so exit code 0 within
        // the minute shows that Quit ended the program.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("CREATESLIM: COMPLETED!"), out);
        assertTrue(read(new File(dir, "texts_DE.slim")).contains("Hallo"));
        // Quit does not save: the table is unchanged and has no .bak, although Driver edited a
        // text before quitting.
        assertEquals(original, read(file));
        assertFalse(new File(dir, "texts.xml.bak").exists());
    }

    /** Runs in the forked JVM: opens the window, clicks Create SLIM, changes a text, clicks Quit. */
    public static class Driver {
        public static void main(String[] args) throws Exception {
            MainFrame frame = open(new File(args[0]));
            click(frame, "Create SLIM");
            edit(texts(frame), 0, "Servus");
            click(frame, "Quit");
            // Reached only if Quit did not end the JVM; the exit code 3 then fails the test.
            Thread.sleep(30000);
            System.exit(3);
        }
    }

    // ---- input -----------------------------------------------------------------------------

    private File table(String name, String uid, String hello) throws Exception {
        File file = new File(dir, name);
        // The UID's DESCRIPTION holds the file's own path, which the .slim test expects back in
        // the String table field.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<STRINGTABLE>\n"
            + " <GENERAL><UID DESCRIPTION=\"" + file.getPath() + "\">" + uid + "</UID><RESPONSIBLE>Ann</RESPONSIBLE>"
            + "<PACKAGE>PKG</PACKAGE><DOMAIN>BC</DOMAIN><ORIGLANG>DE</ORIGLANG><DESCRIPTION>Test texts</DESCRIPTION></GENERAL>\n"
            + " <STRING NAME=\"HELLO\" TYPE=\"XBUT\" MAXLEN=\"20\"><LABEL LANG=\"DE\">" + hello + "</LABEL>"
            + "<LABEL LANG=\"EN\">Hello</LABEL></STRING>\n"
            + " <STRING NAME=\"MULTI\" TYPE=\"XTXT\" MAXLEN=\"80\"><LABEL LANG=\"DE\">Zeile eins\nZeile zwei</LABEL></STRING>\n"
            + "</STRINGTABLE>\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---- driving the window ----------------------------------------------------------------

    static MainFrame open(File file) throws Exception {
        // Maintenance.main runs on the event thread; the frame it shows is then found with
        // waitFor.
        onEdt(() -> { Maintenance.main(new String[] { file.getPath() }); return null; });
        return waitFor(MainFrame.class);
    }

    /** The table of the Texts tab, after selecting that tab. */
    static JTable texts(Container frame) throws Exception {
        return onEdt(() -> {
            // Index 1 selects the Texts tab before its JTable is looked up.
            find(frame, JTabbedPane.class).get(0).setSelectedIndex(1);
            return find(frame, JTable.class).get(0);
        });
    }

    static void edit(JTable table, int row, String text) throws Exception {
        onEdt(() -> {
            // Column 1 is the text column; for a single-line text the editor is expected to be a
            // JTextField.
            table.editCellAt(row, 1);
            ((JTextField) table.getEditorComponent()).setText(text);
            // stopCellEditing commits the typed text into the table, and its result is returned
            // from onEdt.
            return table.getCellEditor().stopCellEditing();
        });
    }

    /** Clicks the button through a file chooser dialog that picks the file. */
    private static void chooseFile(Window frame, String buttonText, File file) throws Exception {
        // The click is queued with later, so the test thread can wait for the file chooser dialog.
        later(() -> button(frame, buttonText).doClick());
        JFileChooser chooser = find(waitFor(javax.swing.JDialog.class), JFileChooser.class).get(0);
        later(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
        // flush is called so the work started by approveSelection is processed before the caller
        // checks its results.
        flush();
    }

}
