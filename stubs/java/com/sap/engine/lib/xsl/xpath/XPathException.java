// Stand-in for SAP's XML library (com.sap.engine.lib.xsl.xpath.XPathException).
package com.sap.engine.lib.xsl.xpath;

public class XPathException extends Exception {

    public XPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
