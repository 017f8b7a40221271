// Stand-in for SAP's XML library (com.sap.engine.lib.xsl.xpath.DTM): the table of a document's
// nodes that XPath results point into; domtree[i] is the DOM node with index i.
package com.sap.engine.lib.xsl.xpath;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class DTM {

    public Node[] domtree = new Node[0];

    private final ArrayList nodes = new ArrayList();

    /** Returns the index of the node, adding it to the table when new. */
    public int indexOf(Node node) {
        int i = nodes.indexOf(node);
        if (i < 0) {
            nodes.add(node);
            i = nodes.size() - 1;
        }
        return i;
    }

    /** Fills domtree from the table. */
    public void initializeDOM() {
        domtree = (Node[]) nodes.toArray(new Node[nodes.size()]);
    }
}
