/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): reads and writes a StructureTree as
 * an XML document, each node an element, its parameters the attributes (text is not kept).
 */
package com.sap.tc.jtools.util.xml;

import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLTool {

    public static StructureTree parseReader(Reader reader) throws IOException, XMLParseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
            return toTree(doc.getDocumentElement());
        } catch (SAXException e) {
            throw new XMLParseException(e.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new XMLParseException(e.getMessage());
        }
    }

    /** Parses the file; used by the stand-in's own readers. */
    public static StructureTree parseFile(File file) throws IOException, XMLParseException {
        Reader reader = new FileReader(file);
        try {
            return parseReader(reader);
        } finally {
            reader.close();
        }
    }

    public static void writeDocument(StructureTree tree, Writer writer) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(toElement(doc, tree));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(writer));
            writer.flush();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static StructureTree toTree(Element element) {
        Header header = new Header(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            header.setParameter(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StructureTree tree = new StructureTree(header);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                tree.addNewChild(toTree((Element) n));
            }
        }
        return tree;
    }

    private static Element toElement(Document doc, StructureTree tree) {
        Element element = doc.createElement(tree.getTag());
        String[] names = tree.getHeader().getParameterNames();
        for (int i = 0; i < names.length; i++) {
            element.setAttribute(names[i], tree.getParameter(names[i]));
        }
        StructureTree[] children = tree.getChildren(null);
        for (int i = 0; i < children.length; i++) {
            element.appendChild(toElement(doc, children[i]));
        }
        return element;
    }
}
