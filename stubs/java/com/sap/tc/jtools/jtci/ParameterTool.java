/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): makes request parameters and reads
 * them back. Saved as <parameter name=".." type=".."> with one <value v=".."/> per element.
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jtci.interfaces.ParameterInterface;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

public class ParameterTool {

    public static ParameterInterface createParameter(final String name, final String type, final Object value) {
        return new ParameterInterface() {
            public String getName() {
                return name;
            }

            public Object getValue() {
                return value;
            }

            public StructureTree toStructureTree() {
                Header header = new Header("parameter");
                header.setParameter("name", name);
                header.setParameter("type", type);
                StructureTree tree = new StructureTree(header);
                String[] values = value instanceof String[] ? (String[]) value : new String[] {(String) value};
                for (int i = 0; i < values.length; i++) {
                    Header v = new Header("value");
                    v.setParameter("v", values[i]);
                    tree.addNewChild(new StructureTree(v));
                }
                return tree;
            }
        };
    }

    /** Reads back a parameter saved by toStructureTree. */
    public static ParameterInterface createParameter(StructureTree tree) {
        StructureTree[] valueTrees = tree.getChildren("value");
        String[] values = new String[valueTrees.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = valueTrees[i].getParameter("v");
        }
        String type = tree.getParameter("type");
        return createParameter(tree.getParameter("name"), type, type.endsWith("[]") ? (Object) values : values[0]);
    }
}
