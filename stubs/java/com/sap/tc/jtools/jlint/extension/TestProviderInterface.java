/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): gives the tests JLin offers.
 */
package com.sap.tc.jtools.jlint.extension;

import com.sap.tc.jtools.jlint.TestDescriptionSet;

public interface TestProviderInterface {

    TestDescriptionSet getTestDescriptionSet();
}
