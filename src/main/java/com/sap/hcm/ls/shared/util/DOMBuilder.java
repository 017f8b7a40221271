package com.sap.hcm.ls.shared.util;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds DOM trees: a new document, and elements appended to a parent.
 */
public class DOMBuilder {

    public static Document createNewDocument(boolean namespaceAware) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(namespaceAware);
        return dbf.newDocumentBuilder().newDocument();
    }

    public static Element appendElement(Element parentEl, String name) {
        Element el = parentEl.getOwnerDocument().createElement(name);
        parentEl.appendChild(el);
        return el;
    }

    /**
     * Appends an element holding the text; a null text gives an empty element.
     */
    public static Element appendTextElement(Element parentEl, String name, String text) {
        Element el = appendElement(parentEl, name);
        if (text != null) el.appendChild(parentEl.getOwnerDocument().createTextNode(text));
        return el;
    }
}
