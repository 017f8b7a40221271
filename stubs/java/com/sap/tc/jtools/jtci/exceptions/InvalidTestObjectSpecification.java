/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): thrown for
 * a test object that names no existing folder.
 */
package com.sap.tc.jtools.jtci.exceptions;

public class InvalidTestObjectSpecification extends Exception {

    public InvalidTestObjectSpecification(String message) {
        super(message);
    }
}
