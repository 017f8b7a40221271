// Stand-in for SAP's XML library (com.sap.engine.lib.xml.dom.xpath.XPathSetSnapshotImpl).
package com.sap.engine.lib.xml.dom.xpath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathSetSnapshotImpl {

    private final NodeList nodes;

    XPathSetSnapshotImpl(NodeList nodes) {
        this.nodes = nodes;
    }

    public int getLength() {
        return nodes == null ? 0 : nodes.getLength();
    }

    public Node item(int index) {
        return nodes.item(index);
    }
}
