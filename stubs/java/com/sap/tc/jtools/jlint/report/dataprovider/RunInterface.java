/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): what a report shows of one run: its
 * tests and, for each project, the files checked and the results.
 */
package com.sap.tc.jtools.jlint.report.dataprovider;

import com.sap.tc.jtools.jtci.TestSet;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;

public interface RunInterface {

    TestSet getTestSet();

    /** The description of the named test, or null. */
    String getDescription(String testName);

    String[] getProjectNames();

    int getFileCount(String projectName);

    ResultInterface[] getResults(String projectName);
}
