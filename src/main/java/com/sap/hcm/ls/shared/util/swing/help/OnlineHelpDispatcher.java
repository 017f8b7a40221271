package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Point;

/**
 * The OnlineHelpDispatcher is the interface for the central
 * online help element which displays the online help of components.
 *
 */
public interface OnlineHelpDispatcher {
    
    /**
     * Check if the online help is activated.
     *
     * @return true if the online help is activated.
     */
    public boolean isHelpActivated();
    
    /**
     * Display the document for the component at the given location. The last location of
     * the component itself should not be trusted. In most cases it is better to use
     * the mouse location as 'last known location'.
     *
     * @param pane
     *            the JHelpComponent at the last known position.
     * @param lastLocation
     *            of the mouse when the help was requested.
     */
    public void displayOnlineHelp(JHelpComponent pane, Point lastLocation);
}
