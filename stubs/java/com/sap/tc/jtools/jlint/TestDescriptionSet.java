/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): the tests JLin offers, read from the
 * <testDescription name description/> elements of a tree and saved as <testDescriptions>.
 */
package com.sap.tc.jtools.jlint;

import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

public class TestDescriptionSet implements Persistable {

    private StructureTree[] descriptions;

    public TestDescriptionSet(StructureTree tree) {
        descriptions = tree.getChildren("testDescription");
    }

    public String[] getTestNames() {
        String[] names = new String[descriptions.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = descriptions[i].getParameter("name");
        }
        return names;
    }

    /** The description of the named test, or null. */
    public String getDescription(String testName) {
        for (int i = 0; i < descriptions.length; i++) {
            if (testName.equals(descriptions[i].getParameter("name"))) {
                return descriptions[i].getParameter("description");
            }
        }
        return null;
    }

    public StructureTree toStructureTree() {
        StructureTree tree = new StructureTree(new Header("testDescriptions"));
        for (int i = 0; i < descriptions.length; i++) {
            tree.addNewChild(descriptions[i]);
        }
        return tree;
    }
}
