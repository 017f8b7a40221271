/*
 * Declares how a help page at a URL is opened in a dialog, given an optional hyperlink listener,
 * position and size.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.event.HyperlinkListener;

public interface JHelpDialogVisualizer {
    /**
     * Overloads differ only in the parent window: none here, then a Frame or a Dialog.
     */
    public void displayHelpDialog(URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException;
    public void displayHelpDialog(Frame parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException;
    public void displayHelpDialog(Dialog parent, URL helpURL, HyperlinkListener hlinkListener, Point pt, Dimension dim) throws IOException;
}
