package com.sap.hcm.ls.shared.util.swing.help;

import java.io.IOException;

/**
 * The OnlineHelpErrorHandler is an interface which may be used to get
 * information when an error occurs.
 *
 */
public interface OnlineHelpErrorHandler {
    
    /**
     * Display an IOException which occurred inside the browser.
     *
     * @param browser
     *            the sender of the exception.
     * @param ioex
     *            the exception to be displayed.
     */
    public void displayError (JHelpGridDialog browser, IOException ioex);
}
