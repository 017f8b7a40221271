/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): the code class attributes JLin
 * knows, each a bit.
 */
package com.sap.tc.jtools.jtci;

public class CodeClassificationConstants {

    private static final String[] NAMES = {"all", "productive", "test", "generated"};

    /** The bit of the named attribute, or -1 for a name JLin does not know. */
    public static long getValue(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return 1L << i;
            }
        }
        return -1L;
    }
}
