// Stand-in for SAP's XML library (com.sap.engine.lib.xml.dom.xpath.XPathEvaluatorImpl): DOM Level 3
// style XPath evaluation, handing on to javax.xml.xpath.
package com.sap.engine.lib.xml.dom.xpath;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class XPathEvaluatorImpl {

    /** The resolver (namespace prefixes) is not used. */
    public XPathExpressionImpl createExpression(String expression, Object resolver) throws XPathExpressionException {
        return new XPathExpressionImpl(XPathFactory.newDefaultInstance().newXPath().compile(expression));
    }
}
