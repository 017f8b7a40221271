/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): thrown for
 * a document that is not
 * well-formed XML.
 */
package com.sap.tc.jtools.util.xml;

public class XMLParseException extends Exception {

    public XMLParseException(String message) {
        super(message);
    }
}
