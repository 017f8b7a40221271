/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools), which can't be had here: an object
 * that can be saved as a StructureTree.
 */
package com.sap.tc.jtools.util.persistable;

import com.sap.tc.jtools.util.structures.StructureTree;

public interface Persistable {

    StructureTree toStructureTree();
}
