/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): writes index.html, a report of a run
 * listing its tests and, per project, the files checked and each result.
 */
package com.sap.tc.jtools.jlint.report.html;

import com.sap.tc.jtools.jlint.report.dataprovider.RunInterface;
import com.sap.tc.jtools.jtci.Test;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

public class RunReportManager {

    private RunReportConfiguration configuration;

    public RunReportManager(RunReportConfiguration configuration) {
        this.configuration = configuration;
    }

    public void createRunReport(RunInterface run, String outputDir) {
        try (PrintWriter out = new PrintWriter(new File(outputDir, "index.html"), "UTF-8")) {
            out.println("<html><head><title>" + html(configuration.getTitle()) + "</title></head><body>");
            out.println("<h1>" + html(configuration.getTitle()) + "</h1>");
            out.println("<h2>Tests</h2><table border=\"1\"><tr><th>Test</th><th>Active</th><th>Description</th></tr>");
            Test[] tests = run.getTestSet().getTests();
            for (int i = 0; i < tests.length; i++) {
                row(out, new String[] {tests[i].getName(), String.valueOf(tests[i].isActive()),
                        run.getDescription(tests[i].getName())});
            }
            out.println("</table>");
            String[] projects = run.getProjectNames();
            for (int p = 0; p < projects.length; p++) {
                ResultInterface[] results = run.getResults(projects[p]);
                out.println("<h2>" + html(projects[p]) + "</h2><p>" + run.getFileCount(projects[p]) + " files checked, "
                        + results.length + " results</p>");
                out.println("<table border=\"1\"><tr><th>Priority</th><th>Test</th><th>File</th><th>Line</th>"
                        + "<th>Message</th></tr>");
                for (int i = 0; i < results.length; i++) {
                    row(out, new String[] {String.valueOf(results[i].getPriority()), results[i].getTestName(),
                            results[i].getObjectName(), results[i].getLocation(), results[i].getMessage()});
                }
                out.println("</table>");
            }
            out.println("</body></html>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void row(PrintWriter out, String[] cells) {
        out.print("<tr>");
        for (int i = 0; i < cells.length; i++) {
            out.print("<td>" + html(cells[i]) + "</td>");
        }
        out.println("</tr>");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
