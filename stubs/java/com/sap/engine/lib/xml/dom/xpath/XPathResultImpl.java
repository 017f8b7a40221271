// Stand-in for SAP's XML library (com.sap.engine.lib.xml.dom.xpath.XPathResultImpl).
package com.sap.engine.lib.xml.dom.xpath;

import org.w3c.dom.NodeList;

public class XPathResultImpl {

    private NodeList nodes;
    private String string;

    public XPathResultImpl() {
    }

    XPathResultImpl(NodeList nodes, String string) {
        this.nodes = nodes;
        this.string = string;
    }

    /** 7 (ordered node snapshot) for a node-set, 2 (string) otherwise, 0 before evaluation. */
    public short getResultType() {
        return nodes != null ? (short) 7 : string != null ? (short) 2 : (short) 0;
    }

    public XPathSetSnapshotImpl getSetSnapshot(boolean ordered) {
        return new XPathSetSnapshotImpl(nodes);
    }
}
