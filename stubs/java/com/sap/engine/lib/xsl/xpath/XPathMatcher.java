// Stand-in for SAP's XML library (com.sap.engine.lib.xsl.xpath.XPathMatcher): parses a document
// and evaluates XPath expressions on it with javax.xml.xpath.
package com.sap.engine.lib.xsl.xpath;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sap.engine.lib.xsl.xpath.xobjects.XNodeSet;
import com.sap.engine.lib.xsl.xpath.xobjects.XObject;

public class XPathMatcher {

    private final Document doc;
    private final DTM dtm = new DTM();
    private final XPath xpath = XPathFactory.newDefaultInstance().newXPath();

    public XPathMatcher(InputStream in) throws XPathException {
        try {
            doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new XPathException("cannot read document: " + e.getMessage(), e);
        }
    }

    public XObject process(String expression) throws XPathException {
        try {
            try {
                return new XNodeSet(dtm, (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET));
            } catch (XPathExpressionException notANodeSet) {
                return new XObject(xpath.evaluate(expression, doc));
            }
        } catch (XPathExpressionException e) {
            throw new XPathException(expression + ": " + e.getMessage(), e);
        }
    }
}
