package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Base class that dispatches online help requests of menu items.
 */
public abstract class JHelpMenuDispatchHelper implements OnlineHelpDispatcher, HyperlinkListener {

    /**
     * Off by default. displayOnlineHelp does nothing until setHelpEnabled(true) is called.
     */
    private boolean helpEnabled = false;

    /**
     * Method to implement in derived classes.
     * @param e - the exception that occurs
     */
    public abstract void displayError(IOException e);

    /**
     * Sets the helpEnabled state.
     * @param enabled - boolean param that should indicate if helpEnabled
     */
    public void setHelpEnabled(boolean enabled) {
        helpEnabled = enabled;
    }

    /**
     * Returns the helpEnabled state.
     * @return the helpEnabled state
     */
    public boolean isHelpEnabled() {
        return helpEnabled;
    }

    /**
     * Returns the helpEnabled state.
     * @return the helpEnabled state
     */
    public boolean isHelpActivated() {
        // Reads the same flag as isHelpEnabled; there is no separate activation state.
        return helpEnabled;
    }

    /**
     * Opens the online help of the component in a dialog when helpEnabled is true.
     * @param jmi -the JHelpComponent whose online help is shown
     * @param pt -the last known screen location of the item (the dialog opens at the item)
     */
    public void displayOnlineHelp(JHelpComponent jmi, Point pt) {
        if (helpEnabled) {
            try {
               // A new visualizer per call. This helper is passed as the hyperlink listener, so
               // clicked links navigate inside the dialog.
               jmi.displayOnlineHelp(new MenuHelpDialogVisualizer(), this);
            } catch (IOException ex) {
                displayError(ex);
            }
        }   
    }

    /**
     * Reacts on LinkClicks on the HTML-pane of an OnlineHelp Dialog
     * @param e - the HyperlinkEvent that was fired
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation (a click) is handled; ENTERED and EXITED events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
            // Frame links are handed to the document so only the target frame reloads. Any other
            // link replaces the whole page, and load failures go to displayError.
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    pane.setPage(e.getURL());
                } catch (IOException ex) {
                    displayError(ex);
                }
            }
        }
    }

    /**
     * Dialog visualizer for menu items. The position it gets is already on the screen (see
     * JHelpAbstractComponent), so it is used as it is.
     */
    class MenuHelpDialogVisualizer implements JHelpDialogVisualizer {
        /**
         * Calculates the point on the screen that the helpdialog will be opened.
         * 
         */
        public void displayHelpDialog(URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException {
            new JHelpDialog(helpURL, hlinkListener, pt, dim);
        }

        public void displayHelpDialog(Frame parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException {
            new JHelpDialog(parent, helpURL, hlinkListener, pt, dim);
        }

        public void displayHelpDialog(Dialog parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException {
            new JHelpDialog(parent, helpURL, hlinkListener, pt, dim);
        }
    }
}
