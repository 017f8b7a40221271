// Stand-in for SAP's XML library (com.sap.engine.lib.xml.util.DOMSerializer):
// writes a DOM document as indented XML through the JDK's transformer.
package com.sap.engine.lib.xml.util;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DOMSerializer {

    public void write(Document doc, Writer writer) throws TransformerException {
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(writer));
    }
}
