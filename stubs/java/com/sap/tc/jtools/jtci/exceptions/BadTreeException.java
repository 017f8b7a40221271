/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): thrown for
 * a StructureTree that does not have the form an object is read from.
 */
package com.sap.tc.jtools.jtci.exceptions;

public class BadTreeException extends Exception {

    public BadTreeException(String message) {
        super(message);
    }
}
