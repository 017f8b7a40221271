/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): settings of the HTML report, read
 * from <reportConfiguration title=".."/>.
 */
package com.sap.tc.jtools.jlint.report.html;

import com.sap.tc.jtools.util.structures.StructureTree;

public class RunReportConfiguration {

    private String title = "JLin report";

    public RunReportConfiguration() {
    }

    public RunReportConfiguration(StructureTree tree) {
        if (tree.getParameter("title") != null) {
            title = tree.getParameter("title");
        }
    }

    public String getTitle() {
        return title;
    }
}
