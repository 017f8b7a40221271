/*
 * Builds and shows a window that demonstrates a help-enabled panel, wiring a menu bar, a toolbar,
 * a popup menu and a form, all described by the static fields of HelpExampleTable. The constructor
 * does all the work: it creates the menus and toolbar, attaches shared listeners, fills the form
 * and shows the frame, so creating an instance is enough to run the example. The file field's
 * editable state is the one piece of shared state: the read-only items change it, the popup reads
 * it back, and open() reads the field's text. Errors from the menus, toolbar and dialogs all end
 * in one message box.
 */
package com.sap.hcm.ls.shared.util.swing.examples;

import com.sap.hcm.ls.shared.util.StringTable;
import com.sap.hcm.ls.shared.util.swing.help.JHelpButton;
import com.sap.hcm.ls.shared.util.swing.help.JHelpFileNameField;
import com.sap.hcm.ls.shared.util.swing.help.JHelpGridDialog;
import com.sap.hcm.ls.shared.util.swing.help.JHelpGridPanel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpMenuBar;
import com.sap.hcm.ls.shared.util.swing.help.JHelpMenuDispatchHelper;
import com.sap.hcm.ls.shared.util.swing.help.JHelpMultiLabel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpPanel;
import com.sap.hcm.ls.shared.util.swing.help.JHelpPopupMenu;
import com.sap.hcm.ls.shared.util.swing.help.JHelpToolBar;
import com.sap.hcm.ls.shared.util.swing.help.OnlineHelpErrorHandler;
import com.sap.hcm.ls.shared.util.taxonomy.xml.DataType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Example of the online-help parts that Maintenance does not use: a menu bar and a popup menu
 * built from descriptions (check, radio and submenu items, help mode through
 * JHelpMenuDispatchHelper), a JHelpToolBar, a JHelpFileNameField, a multi-line label, a radio
 * button group from a description group, a combo box of taxonomy values read from XML, an error
 * dialog and a question dialog, all described in HelpExampleTable.xml.
 * <br>
 * Usage: java com.sap.hcm.ls.shared.util.swing.examples.HelpExample
 */
public class HelpExample extends JHelpGridPanel implements OnlineHelpErrorHandler {

    /**
     * Set before the constructor body runs, so the error handlers and dialogs below can use it as
     * their parent.
     */
    final JFrame frame = new JFrame(HelpExampleTable.TITLE);
    /**
     * The menu bar and every popup share this helper, so the help-mode toggle switches help for
     * all of them; its errors go to the panel's own message box.
     */
    final JHelpMenuDispatchHelper dispatcher = new JHelpMenuDispatchHelper() {
        public void displayError(IOException e) {
            HelpExample.this.displayError(e);
        }
    };
    final JHelpFileNameField fileField;
    final JHelpMultiLabel note;

    /**
     * The menu bar, the toolbar and the popup share this listener, so each of them runs the same
     * open().
     */
    private final ActionListener openListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            open();
        }
    };
    /**
     * A selected read-only item makes the field not editable, and clearing it makes the field
     * editable again.
     */
    private final ActionListener readOnlyListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fileField.setEditable(!((AbstractButton) e.getSource()).isSelected());
        }
    };

    public HelpExample() throws Exception {
        super(HelpExampleTable.HELP.Title, HelpExampleTable.HELP.Mnemonic);
        setLayout(new BorderLayout());

        JHelpMenuBar menuBar = HelpExampleTable.MENUBAR.createMenuBar(dispatcher);
        menuBar.addActionListenerFor(openListener, HelpExampleTable.OPEN);
        menuBar.addActionListenerFor(readOnlyListener, HelpExampleTable.READ_ONLY);
        menuBar.addActionListenerFor(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quit();
            }
        }, HelpExampleTable.QUIT);
        frame.setJMenuBar(menuBar);

        JHelpToolBar toolBar = new JHelpToolBar(HelpExampleTable.HELP.Title, HelpExampleTable.HELP.Mnemonic,
                HelpExampleTable.TOOLBAR) {
            public void displayError(IOException e) {
                HelpExample.this.displayError(e);
            }
        };
        toolBar.addButton(openListener, HelpExampleTable.OPEN);
        // No listener is passed here, because the listener needs the returned button to place the
        // popup.
        final JHelpButton more = toolBar.addButton(null, HelpExampleTable.MORE);
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // built anew each time, so it shows the current read-only state
                JHelpPopupMenu popup = HelpExampleTable.POPUP.createMenu(dispatcher);
                popup.addActionListenerFor(openListener, HelpExampleTable.OPEN);
                popup.addActionListenerFor(readOnlyListener, HelpExampleTable.READ_ONLY);
                // This copies the field's current state into the new popup's check mark, whichever
                // menu last changed it.
                popup.findMenuItem(HelpExampleTable.READ_ONLY).setSelected(!fileField.isEditable());
                // The y offset equals the button's height, so the popup opens just below the
                // button.
                popup.show(more, 0, more.getHeight());
            }
        });
        toolBar.addToggleButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dispatcher's help mode follows the toggle's selected state.
                dispatcher.setHelpEnabled(((AbstractButton) e.getSource()).isSelected());
            }
        }, HelpExampleTable.HELP_MODE, false);
        add(toolBar, BorderLayout.NORTH);

        JHelpPanel form = createPanel();
        // The starting text is a relative path, which open() resolves against the working
        // directory.
        fileField = new JHelpFileNameField(HelpExampleTable.FILE_NAME, "notes/readme.txt", 30, null, true);
        addHelpComponent(fileField, form);
        addComboBox(form, HelpExampleTable.COLOUR,
                DataType.getDataTypes(HelpExample.class, "colours.xml", StringTable.getLanguage())[0].getAllDataValues(),
                null);
        form.addTo(this, BorderLayout.CENTER);
        addRadioButtonGroup(this, HelpExampleTable.SIZES, 0, BorderLayout.EAST);
        note = addMultiLabel(this, HelpExampleTable.NOTE, false, BorderLayout.SOUTH);

        // Closing the window and answering Yes in quit() both dispose of the frame.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setContentPane(this);
        frame.pack();
        frame.setVisible(true);
    }

    /** Shows the file named in the form, or the error dialog OPEN_FAILED. */
    void open() {
        // A relative name is resolved against the process's working directory.
        File file = new File(fileField.getText());
        try {
            // The bytes are decoded with the platform's default charset.
            note.setText(new String(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            // The file path is passed as the message argument of OPEN_FAILED.
            HelpExampleTable.OPEN_FAILED.displayError(this, frame, e, new Object[] { file.getPath() });
        }
    }

    /** Asks REALLY_QUIT; the first button (Yes) closes the window. */
    void quit() {
        // Any answer other than the first button leaves the window open.
        if (HelpExampleTable.REALLY_QUIT.displayQuestion(this, frame) == 1)
            frame.dispose();
    }

    public void panelAction(AWTEvent e) {
    }

    public void displayError(IOException e) {
        // The dialog shows the exception's class name and message.
        JOptionPane.showMessageDialog(frame, e.toString());
    }

    /**
     * Dialog errors appear in the same box, with the frame as parent rather than the dialog.
     */
    public void displayError(JHelpGridDialog dialog, IOException e) {
        displayError(e);
    }

    /**
     * The constructor builds and shows the frame, so nothing more is needed here.
     */
    public static void main(String[] args) throws Exception {
        new HelpExample();
    }
}
