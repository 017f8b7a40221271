package com.sap.hcm.ls.shared.util.swing.help;

import com.sap.hcm.ls.shared.util.LogCategories;
import com.sap.tc.logging.Location;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * JHelpErrorDialog displays an error (message) in a JHelpGridDialog.<br>
 * It is closed when the User hits the OK button.<br>
 * If a Throwable object is specified in showError(), it is also shown printed using Throwable.printStackTrace()
 * as detail information by pressing the 'Detail' button.
 * <br>
 * showError() displays a dialog with the specified parent window and message
 * after setting all relevant components description values for the dialog.<br>
 * Several versions of this method are implemented: Some provide the detail descriptions and a Throwable,
 * the others only require the main dialog descriptions without any details.<br>
 * An optional JComponent may be added to the dialog.
 */
public class JHelpErrorDialog extends JHelpGridDialog {
    private static final Location loc = Location.getLocation(JHelpErrorDialog.class);
    
    private JComponentDescription detailTitle;
    private String details;
    private JHelpButton detailsButton;
    private JHelpPanel jPanel;
    private OnlineHelpErrorHandler errorHandler;

    /**
     * This constructor is private, so instances only come from showError. A null parent is
     * replaced by a new JFrame as the owner.
     */
    private JHelpErrorDialog(OnlineHelpErrorHandler errorHandler, Frame parent, String text, char mnemonic,
                             JComponentDescription title, JComponentDescription message, JComponentDescription detailLabel,
                             JComponentDescription detailTitle, String details, JComponent jcomp) {
        super(parent == null ? new JFrame() : parent, text, mnemonic, title, 1);
        addComponents(errorHandler, message, detailLabel, detailTitle, details, jcomp);
    }
    
    private JHelpErrorDialog(OnlineHelpErrorHandler errorHandler, Dialog parent, String text, char mnemonic,
                             JComponentDescription title, JComponentDescription message, JComponentDescription detailLabel,
                             JComponentDescription detailTitle, String details, JComponent jcomp) {
        // A null parent is replaced by a new JDialog as the owner.
        super(parent == null ? new JDialog() : parent, text, mnemonic, title, 1);
        addComponents(errorHandler, message, detailLabel, detailTitle, details, jcomp);
    }
    
    private void addComponents(OnlineHelpErrorHandler errorHandler, JComponentDescription message,
                               JComponentDescription detailLabel, JComponentDescription detailTitle,
                               String details, JComponent jcomp)
    {
        this.errorHandler = errorHandler;
        this.detailTitle = detailTitle;
        this.details = details;
        // This panel holds the message block at NORTH. Its CENTER is taken first by the Details
        // button and later by the detail text area.
        jPanel = getPanel().addPanel(new BorderLayout(8, 8));
        jPanel.setBorder(new EmptyBorder(4, 4, 6, 4));
        JHelpPanel jp = getPanel().createPanel(new BorderLayout(8, 8));
        getPanel().addMultiLabel(jp, message, false, BorderLayout.CENTER);
        if (message.TitleIcon != null) {
            jp.add(new JLabel(message.TitleIcon), BorderLayout.WEST);
        }
        jPanel.add(jp, BorderLayout.NORTH);
        // The extra component goes below the message, inside the same inner panel as the message
        // and icon.
        if (jcomp != null) {
            jp.add(jcomp, BorderLayout.SOUTH);
        }
        // The Details button exists only when detail text was built, which happens only when a
        // Throwable was passed.
        if (details != null) {         // create details button
            detailsButton = getPanel().addButton(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) { show_details(e); }
                },
                jPanel, detailLabel, BorderLayout.CENTER);
        }
    }
    
    /**
     * Displays a dialog containing the specified message and an OK button.<br>
     *
     * @param errorHandler callback handler
     * @param parent the parent window
     * @param pt the point to display the dialog
     * @param text the dialog text
     * @param mnemonic the dialog's mnemonic
     * @param title the title description of the dialog
     * @param message the JComponentDescription of the error message
     * @param okDescr the JComponentDescription of the OK button
     */
    public static void showError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text,
                                 char mnemonic, JComponentDescription title, JComponentDescription message, JComponentDescription okDescr)
    {
        showError(errorHandler, parent, pt, text, mnemonic, title, message, okDescr, null, null, null, null);
    }
    
    /**
     * Displays a dialog containing the specified message and an OK button.<br>
     * 
     * @param errorHandler callback handler
     * @param parent the parent window
     * @param pt the point to display the dialog
     * @param text the dialog text
     * @param mnemonic the dialog's mnemonic
     * @param title the title description of the dialog
     * @param message the JComponentDescription of the error message
     * @param okDescr the JComponentDescription of the OK button
     * @param jcomp an additional JComponent to display below the message
     */
    public static void showError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text,
                                 char mnemonic, JComponentDescription title, JComponentDescription message, JComponentDescription okDescr,
                                 JComponent jcomp)
    {
        showError(errorHandler, parent, pt, text, mnemonic, title, message, okDescr, null, null, null, jcomp);
    }
    
    /**
     * Displays a dialog containing the specified message
     * and the Buttons "Ok" and "Details".<br>
     * If the argument th is specified, a ByteArrayOutputStream object and a PrintStream object are allocated
     * to assemble the byte stream, that the method Throwable.printStackTrace produces
     * and displays it on pressing the 'Details' button (the complete stack trace).
     * 
     * @param errorHandler callback handler
     * @param parent the parent window
     * @param pt the point to display the dialog
     * @param text the dialog text
     * @param mnemonic the dialog's mnemonic
     * @param title the title description of the dialog
     * @param message the JComponentDescription of the error message
     * @param okDescr the JComponentDescription of the OK button
     * @param detailLabel the JComponentDescription describing the detail button
     * @param detailTitle the JComponentDescription describing the detail text area
     * @param th the Throwable object for the thrown exception
     */
    public static void showError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text,
                                 char mnemonic, JComponentDescription title, JComponentDescription message, JComponentDescription okDescr,
                                 JComponentDescription detailLabel, JComponentDescription detailTitle, Throwable th)
    {
        showError(errorHandler, parent, pt, text, mnemonic, title, message, okDescr, detailLabel, detailTitle, th, null);
    }
    
    /**
     * Displays a dialog containing the specified message
     * and the Buttons "Ok" and "Details".<br>
     * If the argument th is specified, a ByteArrayOutputStream object and a PrintStream object are allocated
     * to assemble the byte stream, that the method Throwable.printStackTrace produces
     * and displays it on pressing the 'Details' button (the complete stack trace).
     * 
     * @param errorHandler callback handler
     * @param parent the parent window
     * @param pt the point to display the dialog
     * @param text the dialog text
     * @param mnemonic the dialog's mnemonic
     * @param title the title description of the dialog
     * @param message the JComponentDescription of the error message
     * @param okDescr the JComponentDescription of the OK button
     * @param detailLabel the JComponentDescription describing the detail button
     * @param detailTitle the JComponentDescription describing the detail text area
     * @param th the Throwable object for the thrown exception
     * @param jcomp an additional JComponent to display below the message
     */
    public static void showError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text,
                                 char mnemonic, JComponentDescription title, JComponentDescription message, JComponentDescription okDescr,
                                 JComponentDescription detailLabel, JComponentDescription detailTitle, Throwable th, JComponent jcomp)
    {
        String details = null;
        if (th != null) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bas);
            th.printStackTrace(ps);
            // Both the PrintStream and this conversion use the platform default charset, so the
            // trace text round-trips unchanged.
            String s = new String(bas.toByteArray());
            // Such exceptions get neither a dialog nor a log entry, because this return comes
            // before the logging below.
            if (th instanceof NullPointerException &&
                (s.indexOf("sun.awt.windows.WInputMethod.handleNativeIMEEvent") >= 0 ||
                 s.indexOf("sun.awt.windows.WInputMethod.dispatchEvent") >= 0))
            {
                return;     // no dialog for NullPointerExceptions raised by the Windows input method
            }
            // A null exception message is appended as the text "null", followed by a newline and
            // the full stack trace.
            details = new StringBuffer().append(th.getMessage()).append("\n").append(s).toString();
        }
        // message must be non-null because its Title is logged here. The dialog text is logged as
        // the message.
        LogCategories.APPLICATION.errorT(loc, "showError",
                                         "title: {0}\nmessage: {1}",
                                         new Object[] { message.Title, text });
        if (details != null) {
            LogCategories.APPLICATION.errorT(loc, "showError", details);
        }
        JHelpErrorDialog jed;
        // parent must be a Frame, a Dialog or null. Any other Window fails the Dialog cast below,
        // and null goes to the Dialog constructor.
        if (parent instanceof Frame) {
            jed = new JHelpErrorDialog(errorHandler, (Frame)parent, text, mnemonic,
                                       title, message, detailLabel, detailTitle, details, jcomp);
        }
        else {      // a Dialog or no parent
            jed = new JHelpErrorDialog(errorHandler, (Dialog)parent, text, mnemonic,
                                       title, message, detailLabel, detailTitle, details, jcomp);
        }
        // The OK description is applied only after construction and before the dialog is shown.
        jed.setOKDescription(okDescr);
        jed.showIt(pt);
    }

    /**
     * Closing the window disposes the dialog without calling the error handler.
     */
    public void windowClosing(WindowEvent e) {
        dispose();
    }
    
    public void dialogOK(ActionEvent e) {
        dispose();
    }
    public void dialogCancel(ActionEvent e) {}
    public void dialogApply(ActionEvent e) {}
    public void dialogAction(AWTEvent e) {}
    public void dialogButton(ActionEvent e, int nr) {}
    
    /**
     * Displays the detail part of the error dialog that shows a message text area
     * that contains the contents of the Throwable's printed stack trace.<br>
     * Called when the Details button is pressed.
     */
    public void show_details(ActionEvent e) {
        // The button is removed and its CENTER slot reused for the text area. Since the button is
        // gone, this can only be triggered once per dialog through it.
        detailsButton.removeFrom(jPanel);
        detailsButton = null;
        getPanel().addTextArea(jPanel, detailTitle, details, 0, 0, BorderLayout.CENTER);
        showIt(null);
    }
    
    /**
     * Passes an IOException to the error handler, if one is set.
     *    
     * @param e the exception to be displayed.
     */
    public void displayError(IOException e)
    {
        // Without an error handler the exception is dropped silently.
        if ( errorHandler != null )
        {
            errorHandler.displayError(this, e);
        }
    }
}
