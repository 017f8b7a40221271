/*
 * Static helpers shared by the help components: they test for a help URL, open a help dialog for a
 * component, and map orientation constants to BorderLayout positions. displayOnlineHelp finds the
 * URL and sums the component's position up to its enclosing window. It then opens a dialog owned
 * by that Frame or Dialog, through the visualizer when one is given or with a new JHelpDialog
 * otherwise.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

/**
 * Gemeinsame Hilfsmethoden fuer J-Komponenten, die Online-Hilfe anzeigen.
 */
public abstract class JHelpAbstractComponent {
    
    public static boolean hasOnlineHelp(JHelpComponent jhcomp) {
        return jhcomp.getHelpURL() != null;
    }
    
    public static void displayOnlineHelp(JHelpDialogVisualizer dialogVis, JHelpComponent jhcomp,
                                                 HyperlinkListener hlinkListener) throws IOException {
    	URL helpURL = jhcomp.getHelpURL();
    	// For a tabbed pane, the selected tab's own URL wins when that tab is a help component
    	// with a URL; otherwise the pane's URL is used.
    	if (jhcomp instanceof JHelpTabbedPane) {
        	if (((JHelpTabbedPane)jhcomp).getSelectedComponent() instanceof JHelpComponent)
        		helpURL = ((JHelpComponent)((JHelpTabbedPane)jhcomp).getSelectedComponent()).getHelpURL();
        	if (helpURL == null)
        		helpURL = jhcomp.getHelpURL();
    	}
        if (helpURL != null) {
        	JComponent jcomp = jhcomp.getJComponent();
            // Position relativ zum umgebenden Fenster aufsummieren
            Point pt = jcomp.getLocation();
            Container cont = jcomp.getParent();
            // Adds each ancestor's offset until a Window is reached, then adds the window's own
            // location. For example, location (10,5) in a panel at (20,30) in a frame at (100,200)
            // gives (130,235).
            while (cont != null && !(cont instanceof Window)) {
                pt.x += cont.getX();
                pt.y += cont.getY();
                cont = cont.getParent();
            }
            if (cont != null) {
                pt.x += cont.getX();
                pt.y += cont.getY();
            }
            if (cont instanceof Frame) {
            	if (dialogVis != null)
                    dialogVis.displayHelpDialog((Frame)cont, helpURL, hlinkListener,
                                                pt, null);
            	else
                    new JHelpDialog((Frame)cont, helpURL, hlinkListener,
                                    pt, null);
            }
            else if (cont instanceof Dialog) {
            	if (dialogVis != null)
                    dialogVis.displayHelpDialog((Dialog)cont, helpURL, hlinkListener, pt, null);
            	else
                    new JHelpDialog((Dialog)cont, helpURL, hlinkListener, pt, null);
            }
            else
            	if (dialogVis != null)
                    dialogVis.displayHelpDialog(helpURL, hlinkListener, pt, null);
            	else
                    new JHelpDialog(helpURL, hlinkListener, pt, null);
        }
    }

    /**
     * Returns NORTH, WEST, SOUTH or EAST for TOP, LEFT, BOTTOM or RIGHT. DEFAULT/CENTER (0) and
     * any other value return defConstr; for example, 7 gives the caller's default.
     */
    public static Object getLayoutConstraint(int orientation, Object defConstr) {
        switch (orientation) {
          case JComponentDescription.TOP: return BorderLayout.NORTH;
          case JComponentDescription.LEFT: return BorderLayout.WEST;
          case JComponentDescription.BOTTOM: return BorderLayout.SOUTH;
          case JComponentDescription.RIGHT: return BorderLayout.EAST;
          default: return defConstr;
        }
    }
}
