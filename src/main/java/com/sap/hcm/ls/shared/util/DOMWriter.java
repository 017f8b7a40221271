package com.sap.hcm.ls.shared.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents as UTF-8 XML. The stream is flushed, not closed, so callers may go on
 * writing to it.
 */
public class DOMWriter {

    private static final String ENCODING = "UTF-8";

    public static void writeXMLDocument(OutputStream os, Document doc) throws Exception {
        Writer w = new OutputStreamWriter(os, ENCODING);
        w.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n");
        writeElements(w, doc);
    }

    /**
     * Writes the XML declaration, the document type with the DTD as internal subset, then the
     * root element.
     */
    public static void writeXMLInternalSubset(OutputStream os, Document doc, String dtd) throws Exception {
        Writer w = new OutputStreamWriter(os, ENCODING);
        w.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n");
        w.write("<!DOCTYPE " + doc.getDocumentElement().getTagName() + " [\n" + dtd + "]>\n");
        writeElements(w, doc);
    }

    private static void writeElements(Writer w, Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        t.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(w));
        w.write("\n");
        w.flush();
    }
}
