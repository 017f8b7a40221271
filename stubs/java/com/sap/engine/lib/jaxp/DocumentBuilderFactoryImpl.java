// Stand-in for SAP's XML library (com.sap.engine.lib.jaxp.DocumentBuilderFactoryImpl):
// hands on to the JDK's own DocumentBuilderFactory.
package com.sap.engine.lib.jaxp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;

public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory {

    private final DocumentBuilderFactory jdk = DocumentBuilderFactory.newDefaultInstance();

    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        jdk.setNamespaceAware(isNamespaceAware());
        jdk.setValidating(isValidating());
        jdk.setIgnoringElementContentWhitespace(isIgnoringElementContentWhitespace());
        jdk.setExpandEntityReferences(isExpandEntityReferences());
        jdk.setIgnoringComments(isIgnoringComments());
        jdk.setCoalescing(isCoalescing());
        return jdk.newDocumentBuilder();
    }

    public void setXIncludeAware(boolean state) {
        jdk.setXIncludeAware(state);
    }

    public boolean isXIncludeAware() {
        return jdk.isXIncludeAware();
    }

    public void setSchema(Schema schema) {
        jdk.setSchema(schema);
    }

    public Schema getSchema() {
        return jdk.getSchema();
    }

    public void setAttribute(String name, Object value) {
        jdk.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return jdk.getAttribute(name);
    }

    public void setFeature(String name, boolean value) throws ParserConfigurationException {
        jdk.setFeature(name, value);
    }

    public boolean getFeature(String name) throws ParserConfigurationException {
        return jdk.getFeature(name);
    }
}
