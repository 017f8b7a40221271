/*
 * Drives the example program of the online-help library on the event thread and checks its form,
 * menus, dialogs and help mode. The first test walks through the file-name filter, the colour
 * list, opening a missing and then an existing file, the Read only toggle as shown in the More...
 * popup, and the Quit question. The second checks that in help mode a menu item opens its help
 * page placed at the item's screen position. Windows left open are disposed after each test.
 */
package com.sap.hcm.ls.shared.util.swing.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.SwingRun.*;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.hcm.ls.shared.util.swing.help.JHelpDialog;
import com.sap.hcm.ls.shared.util.swing.help.JHelpErrorDialog;
import com.sap.hcm.ls.shared.util.swing.help.JHelpQuestionDialog;

/** Runs the example program of the online-help library (needs a display, e.g. Xvfb). */
class HelpExampleTest {

    @TempDir
    File dir;

    @BeforeAll
    static void english() {
        // user.language sets the default locale only if nothing in the JVM has fixed that default
        // before, so the English texts depend on this running early.
        System.setProperty("user.language", "en");
    }

    @AfterEach
    void closeWindows() throws Exception {
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    @Test
    void menusToolBarFormAndDialogs() throws Exception {
        HelpExample ex = onEdt(() -> new HelpExample());
        assertEquals("Online Help Example", ex.frame.getTitle());
        // the file-name field keeps path separators but not other characters file names can't hold
        assertEquals("notes/readme.txt", ex.fileField.getText());
        onEdt(() -> { ex.fileField.setText("a?b"); return null; });
        // The question mark is replaced with a hyphen, not dropped.
        assertEquals("a-b", ex.fileField.getText());
        // Items are joined with | in list order, and the four-space indent on two entries is part
        // of their text.
        assertEquals("Red|    Dark red|    Pink|Blue", onEdt(() -> {
            JComboBox box = find(ex, JComboBox.class).get(0);
            String s = "";
            for (int i = 0; i < box.getItemCount(); i++) s += (i > 0 ? "|" : "") + box.getItemAt(i);
            return s;
        }));
        assertTrue(labels(ex).containsAll(java.util.Arrays.asList("File name", "Colour", "Size")), labels(ex).toString());

        // Open on a file that isn't there: the English error dialog of OPEN_FAILED
        later(() -> button(ex, "Open").doClick());
        Window error = waitFor(JHelpErrorDialog.class);
        assertTrue(labels(error).contains("Cannot open a-b."), labels(error).toString());
        onEdt(() -> { error.dispose(); return null; });
        File file = new File(dir, "readme.txt");
        Files.write(file.toPath(), "first line\nsecond line".getBytes());
        onEdt(() -> { ex.fileField.setText(file.getPath()); return null; });
        // This time Open comes from the menu bar, and the note area must then hold the file's
        // text.
        click(ex.frame.getJMenuBar(), "Open");
        assertEquals("first line\nsecond line", ex.note.getText());

        // File > Read only locks the field; the popup of More... shows that state
        JMenu fileMenu = ex.frame.getJMenuBar().getMenu(0);
        // Size is a JMenu, which is itself a JMenuItem, so find lists it among the items in the
        // order shown.
        assertEquals("[Open, Read only, Size, Small, Large, Quit]", onEdt(() -> {
            java.util.List<String> items = new java.util.ArrayList<>();
            for (JMenuItem i : find(fileMenu, JMenuItem.class)) items.add(i.getText());
            return items.toString();
        }));
        click(fileMenu, "Read only");
        assertFalse(ex.fileField.isEditable());
        click(ex, "More...");
        JPopupMenu popup = waitFor(JPopupMenu.class);
        assertTrue(onEdt(() -> find(popup, JCheckBoxMenuItem.class).get(0).isSelected()));
        // The popup holds the Read only check item and exactly two radio items.
        assertEquals(2, find(popup, JRadioButtonMenuItem.class).size());
        onEdt(() -> { popup.setVisible(false); return null; });

        // Quit asks first: No keeps the window, Yes closes it
        later(() -> fileMenuItem(fileMenu, "Quit").doClick());
        click(waitFor(JHelpQuestionDialog.class), "No");
        assertTrue(ex.frame.isDisplayable());
        later(() -> fileMenuItem(fileMenu, "Quit").doClick());
        click(waitFor(JHelpQuestionDialog.class), "Yes");
        assertFalse(ex.frame.isDisplayable());
    }

    /** In help mode a menu item shows its help page, at the item, instead of acting. */
    @Test
    void helpModeShowsTheItemsHelpAtTheItem() throws Exception {
        HelpExample ex = onEdt(() -> new HelpExample());
        // A fixed frame location makes the item's screen position stable for the comparison with
        // the help dialog.
        onEdt(() -> { ex.frame.setLocation(200, 150); return null; });
        click(ex, "Help mode");
        JMenu fileMenu = ex.frame.getJMenuBar().getMenu(0);
        JMenuItem open = fileMenuItem(fileMenu, "Open");
        Point at = onEdt(() -> {
            // The popup must be visible, because getLocationOnScreen throws for a component that
            // is not showing.
            fileMenu.setPopupMenuVisible(true);
            return open.getLocationOnScreen();
        });
        // Arming the item and pressing its model stands in for a mouse click on it, queued so the
        // help dialog can be awaited.
        later(() -> { open.setArmed(true); open.getModel().setPressed(true); });
        JHelpDialog help = waitFor(JHelpDialog.class);
        assertEquals(at, help.getLocation());
        String page = find(help, JEditorPane.class).get(0).getPage().toString();
        assertTrue(page.endsWith("/swing/examples/help/example.html#open"), page);
    }

    private static JMenuItem fileMenuItem(JMenu menu, String text) {
        for (JMenuItem i : find(menu, JMenuItem.class)) {
            if (text.equals(i.getText())) return i;
        }
        // Failing here names the missing item text instead of leaving a null for the caller.
        throw new AssertionError("no item " + text);
    }
}
