/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): a tree of headers, the form in which
 * JLin's objects are saved to and read from XML (see XMLTool).
 */
package com.sap.tc.jtools.util.structures;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class StructureTree {

    private Header header;
    private List children = new ArrayList();

    public StructureTree(Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return header;
    }

    public String getTag() {
        return header.getTag();
    }

    public String getParameter(String name) {
        return header.getParameter(name);
    }

    public void addNewChild(StructureTree child) {
        children.add(child);
    }

    /** All children, or those with the given tag when tag is not null. */
    public StructureTree[] getChildren(String tag) {
        List found = new ArrayList();
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            StructureTree child = (StructureTree) iter.next();
            if (tag == null || tag.equals(child.getTag())) {
                found.add(child);
            }
        }
        return (StructureTree[]) found.toArray(new StructureTree[0]);
    }

    /** A copy in which each ${KEY} in a parameter value is replaced by the property KEY. */
    public StructureTree resolveMacros(Properties macros) {
        Header copy = new Header(header.getTag());
        String[] names = header.getParameterNames();
        for (int i = 0; i < names.length; i++) {
            String value = header.getParameter(names[i]);
            for (Iterator iter = macros.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                value = value.replace("${" + key + "}", macros.getProperty(key));
            }
            copy.setParameter(names[i], value);
        }
        StructureTree tree = new StructureTree(copy);
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            tree.addNewChild(((StructureTree) iter.next()).resolveMacros(macros));
        }
        return tree;
    }
}
