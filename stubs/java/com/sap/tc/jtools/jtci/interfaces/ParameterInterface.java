/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): a named, typed value handed to the
 * checks with a request ("STRING" gives a String, "STRING[]" a String[]).
 */
package com.sap.tc.jtools.jtci.interfaces;

import com.sap.tc.jtools.util.persistable.Persistable;

public interface ParameterInterface extends Persistable {

    String getName();

    Object getValue();
}
