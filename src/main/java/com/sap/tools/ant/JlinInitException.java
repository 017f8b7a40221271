package com.sap.tools.ant;

/**
 * Thrown when JlinAdapter13 can't set up JLin from the ant properties.
 */
public class JlinInitException extends Exception {

    public JlinInitException(String message) {
        super(message);
    }
}
