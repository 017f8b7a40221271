// Stand-in for SAP's XML library (com.sap.engine.lib.xml.dom.xpath.XPathExpressionImpl).
package com.sap.engine.lib.xml.dom.xpath;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathExpressionImpl {

    private final XPathExpression expression;

    XPathExpressionImpl(XPathExpression expression) {
        this.expression = expression;
    }

    /**
     * Evaluates on the context node. A node-set gives result type 7 (ordered snapshot), anything
     * else its string value with type 2; the type asked for and the result passed in are not used.
     */
    public XPathResultImpl evaluate(Node context, short type, XPathResultImpl result) throws XPathExpressionException {
        try {
            return new XPathResultImpl((NodeList) expression.evaluate(context, XPathConstants.NODESET), null);
        } catch (XPathExpressionException notANodeSet) {
            return new XPathResultImpl(null, expression.evaluate(context));
        }
    }
}
