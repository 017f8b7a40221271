/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): the tag and the named parameters of
 * a StructureTree node (an XML element and its attributes).
 */
package com.sap.tc.jtools.util.structures;

import java.util.LinkedHashMap;
import java.util.Map;

public class Header {

    private String tag;
    private Map parameters = new LinkedHashMap();

    public Header(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String[] getParameterNames() {
        return (String[]) parameters.keySet().toArray(new String[0]);
    }
}
