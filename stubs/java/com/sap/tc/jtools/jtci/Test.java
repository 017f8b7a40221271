/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): one configured test, saved as
 * <test name=".." active="true|false" .../>; its other attributes are the test's parameters.
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.StructureTree;

public class Test implements Persistable {

    private StructureTree tree;

    public Test(StructureTree tree) throws BadTreeException {
        if (!"test".equals(tree.getTag()) || tree.getParameter("name") == null) {
            throw new BadTreeException("not a test with a name: <" + tree.getTag() + ">");
        }
        this.tree = tree;
    }

    public String getName() {
        return tree.getParameter("name");
    }

    public boolean isActive() {
        return !"false".equals(tree.getParameter("active"));
    }

    public String getParameter(String name) {
        return tree.getParameter(name);
    }

    public StructureTree toStructureTree() {
        return tree;
    }
}
