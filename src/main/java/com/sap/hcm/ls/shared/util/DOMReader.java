package com.sap.hcm.ls.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads XML documents into DOM trees whose elements hold no whitespace-only text and no
 * comments between them, so callers may cast the children of an element to Element.
 */
public class DOMReader {

    /**
     * Parses a stream; with validate the inline DTD is read and honoured (ID attributes,
     * ignorable whitespace). A null or broken stream throws.
     */
    public static Document parse(InputStream is, boolean validate, boolean ignoreComments) throws Exception {
        if (is == null) throw new IllegalArgumentException("no input stream");
        return strip(getBuilder(validate, ignoreComments).parse(is), ignoreComments);
    }

    public static Document parse(File file, boolean validate, boolean ignoreComments) throws Exception {
        return strip(getBuilder(validate, ignoreComments).parse(file), ignoreComments);
    }

    private static DocumentBuilder getBuilder(boolean validate, boolean ignoreComments) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(validate);
        dbf.setIgnoringComments(ignoreComments);
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setCoalescing(true);
        dbf.setExpandEntityReferences(true);
        // do not resolve external general entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // documents that do not follow their DTD are still read; only broken XML aborts
        db.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException spe) { }
            public void error(SAXParseException spe) { }
            public void fatalError(SAXParseException spe) throws SAXException {
                throw spe;
            }
        });
        return db;
    }

    // drops whitespace-only text (and comments) beside child elements
    private static Document strip(Document doc, boolean ignoreComments) {
        strip(doc.getDocumentElement(), ignoreComments);
        return doc;
    }

    private static void strip(Element elx, boolean ignoreComments) {
        NodeList nl = elx.getChildNodes();
        boolean hasElements = false;
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) hasElements = true;
        }
        for (int i = nl.getLength() - 1; i >= 0; i--) {
            Node nd = nl.item(i);
            if (nd instanceof Element) {
                strip((Element) nd, ignoreComments);
            } else if (hasElements && (nd.getNodeType() == Node.TEXT_NODE && ((Text) nd).getData().trim().length() == 0
                    || nd.getNodeType() == Node.COMMENT_NODE && ignoreComments)) {
                elx.removeChild(nd);
            }
        }
    }

    /**
     * The joined text and CDATA children of an element, never null.
     */
    public static String getElementText(Element elx) {
        StringBuffer txt = new StringBuffer();
        NodeList nl = elx.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node nd = nl.item(i);
            if (nd instanceof Text) {
                txt.append(((CharacterData) nd).getData());
            }
        }
        return txt.toString();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getAsByteArray(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }
}
