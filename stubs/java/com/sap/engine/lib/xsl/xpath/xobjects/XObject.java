// Stand-in for SAP's XML library (com.sap.engine.lib.xsl.xpath.xobjects.XObject): an XPath result.
package com.sap.engine.lib.xsl.xpath.xobjects;

public class XObject {

    private final String value;

    public XObject(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
