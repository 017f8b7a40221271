package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * JHelpDialog displays a dialog containing a JEditorPane used to display online help.<br>
 * The help content is specified in HTML or RTF to the URL parameter of the constructors.<br>
 * Its windowClosing() method is overridden in such a way, that it hides itself and releases all its resources.<br>
 * Without a parent window the dialog is modeless and several instances of the same or different content may be active simultaneously.<br>
 * In addition, it registers itself as document listener of the JEditorPane to intercept any changes of the title property
 * in the document model. If one is found, the dialog title is changed to that.
 */
public class JHelpDialog extends JDialog implements WindowListener, DocumentListener
{
    private JEditorPane editorPane;
    
    /**
     * Constructs a JHelpDialog displaying the contents of the JEditorPane specified by 'helpURL'.<br>
     * If 'pt' is a non-null object, the point specifies the upper-left corner of the dialog.
     * A null value displays the dialog at the center of the screen.<br>
     * If 'dim' is a non-null object, it specifies the dialog's initial size, limited to half the screen size.
     * The dialog is modeless.
     * 
     * @param helpURL the URL of the online help
     * @param hlinkListener hyperlink listener for the editor pane, or null
     * @param pt the point to display the dialog
     * @param dim the dialog's initial size
     * @exception IOException if the help URL cannot be read
     */
    public JHelpDialog(URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException
    {
        super ();
        createDialog(helpURL, hlinkListener, pt, dim);
    }
    /**
     * Constructs a JHelpDialog displaying the contents of the JEditorPane specified by 'helpURL'.<br>
     * If 'pt' is a non-null object, the point specifies the upper-left corner of the dialog.
     * A null value displays the dialog at the center of the screen.<br>
     * If 'dim' is a non-null object, it specifies the dialog's initial size, limited to half the screen size.
     * The dialog is modal.
     * 
     * @param parent the parent window
     * @param helpURL the URL of the online help
     * @param hlinkListener hyperlink listener for the editor pane, or null
     * @param pt the point to display the dialog
     * @param dim the dialog's initial size
     * @exception IOException if the help URL cannot be read
     */
    public JHelpDialog(Frame parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException
    {
        super (parent, true);
        createDialog(helpURL, hlinkListener, pt, dim);
    }
    /**
     * Constructs a JHelpDialog displaying the contents of the JEditorPane specified by 'helpURL'.<br>
     * If 'pt' is a non-null object, the point specifies the upper-left corner of the dialog.
     * A null value displays the dialog at the center of the screen.<br>
     * If 'dim' is a non-null object, it specifies the dialog's initial size, limited to half the screen size.
     * The dialog is modal.
     * 
     * @param parent the parent window
     * @param helpURL the URL of the online help
     * @param hlinkListener hyperlink listener for the editor pane, or null
     * @param pt the point to display the dialog
     * @param dim the dialog's initial size
     * @exception IOException if the help URL cannot be read
     */
    public JHelpDialog(Dialog parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException
    {
        super (parent, true);
        createDialog(helpURL, hlinkListener, pt, dim);
    }
    
    /**
     * A failed load throws IOException before the dialog is shown. Content loaded later fills the
     * document after this method returns.
     */
    private void createDialog(URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException
    {
        addWindowListener(this);
        editorPane = new JEditorPane(helpURL);
        editorPane.setEditable(false);
        if (hlinkListener != null) {
            editorPane.addHyperlinkListener(hlinkListener);
        }
        Document doc = editorPane.getDocument();
        // The listener is registered before the title is read, so a title that only appears once
        // the content arrives is still picked up by insertUpdate.
        doc.addDocumentListener(this);
        String title = (String)doc.getProperty("title");
        if (title != null) {
            setTitle(title);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(editorPane), BorderLayout.CENTER);
        // Without a requested size the dialog starts at 200 by 100 pixels.
        if (dim == null) {
            dim = new Dimension(200, 100);
        }
        setSize(dim);
        showIt(pt);
    }
    
    /**
     * Width and height are capped separately at half the screen. For example, on a 1920 by 1080
     * screen a 1200 by 400 request becomes 960 by 400.
     */
    private void showIt(Point pt) {
        Dimension dim = getSize();
        Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width  > sdim.width /2 || dim.height > sdim.height / 2) {
            if (dim.width > sdim.width / 2) {
                dim.width = sdim.width / 2;
            }
            if (dim.height > sdim.height / 2) {
                dim.height = sdim.height / 2;
            }
            setSize(dim);
            // The size is read back after setSize, so that centring uses the size actually
            // applied.
            dim = getSize();
        }
        if (pt == null) {
            // This centres the dialog on the screen. For example, a 960 by 400 dialog on a 1920 by
            // 1080 screen is placed at (480, 340).
            pt = new Point((sdim.width - dim.width) / 2, (sdim.height - dim.height) / 2);
        }
        setLocation(pt);
        // For the modal constructors this call blocks until the dialog is closed, so the
        // constructor does not return before then.
        setVisible(true);
    }
    
    /**
     * This disposes as well as hides, so closing releases the window's resources instead of only
     * hiding it.
     */
    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }
    
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    
    public void insertUpdate(DocumentEvent e)
    {
        String title = (String)e.getDocument().getProperty("title");
        // The title is compared first, so inserts that leave the title unchanged do not call
        // setTitle again.
        if (title != null && !title.equals(getTitle())) {
            setTitle(title);
        }
    }
    
    /**
     * Only inserts are checked for a new title.
     */
    public void changedUpdate(DocumentEvent e) {}
    public void removeUpdate(DocumentEvent e) {}
}
