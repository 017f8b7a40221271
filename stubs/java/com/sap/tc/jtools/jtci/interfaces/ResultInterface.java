/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): one finding of a check.
 */
package com.sap.tc.jtools.jtci.interfaces;

import com.sap.tc.jtools.util.persistable.Persistable;

public interface ResultInterface extends Persistable {

    String getTestName();

    String getObjectName();

    String getLocation();

    int getPriority();

    String getMessage();
}
