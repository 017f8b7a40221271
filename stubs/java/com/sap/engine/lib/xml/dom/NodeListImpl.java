// Stand-in for SAP's XML library (com.sap.engine.lib.xml.dom.NodeListImpl): a NodeList one adds to.
package com.sap.engine.lib.xml.dom;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListImpl implements NodeList {

    private final ArrayList nodes = new ArrayList();

    public void add(Node node) {
        nodes.add(node);
    }

    public Node item(int index) {
        return index < 0 || index >= nodes.size() ? null : (Node) nodes.get(index);
    }

    public int getLength() {
        return nodes.size();
    }
}
