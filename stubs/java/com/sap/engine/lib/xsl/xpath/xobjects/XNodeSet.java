// Stand-in for SAP's XML library (com.sap.engine.lib.xsl.xpath.xobjects.XNodeSet): a node-set
// result; getKth(k) (1-based) gives the index of the k-th node in dtm.domtree.
package com.sap.engine.lib.xsl.xpath.xobjects;

import org.w3c.dom.NodeList;

import com.sap.engine.lib.xsl.xpath.DTM;

public class XNodeSet extends XObject {

    public DTM dtm;

    private final int[] indexes;

    public XNodeSet(DTM dtm, NodeList nodes) {
        super(nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "");
        this.dtm = dtm;
        indexes = new int[nodes.getLength()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = dtm.indexOf(nodes.item(i));
        }
    }

    public int size() {
        return indexes.length;
    }

    public int getKth(int k) {
        return indexes[k - 1];
    }
}
