/*
 * Checks the jlin result collection and report tasks on the sample project that JlinAdapter13Test
 * builds. After compile, collect and report, the per-project index.xml and the HTML report must
 * both show two checked files and one lineLength result on A.java. A second case runs the collect
 * task with a nested dirset in a build of its own, with no log directory property.
 */
package com.sap.tools.ant.taskdefs.jlin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.tools.ant.JlinAdapter13Test;

import testutil.AntRun;

class RunReportTaskTest {

    @TempDir
    File dir;

    @Test
    void collectsTheResultsIntoIndexXmlAndReportsThem() throws Exception {
        JlinAdapter13Test.jlinProject(dir).run("compile").run("collect").run("report");
        // Each project folder under log gets its own index.xml; core is the folder the sample
        // project fills.
        String index = AntRun.read(new File(dir, "log/core/index.xml"));
        assertTrue(index.contains("ProjectId=\"core\"") && index.contains("files=\"2\""), index);
        assertTrue(index.contains("/src/a/A.java\""), index);
        String report = AntRun.read(new File(dir, "report/index.html"));
        assertTrue(report.contains("<h2>core</h2><p>2 files checked, 1 results</p>"), report);
        assertTrue(report.contains("<td>lineLength</td><td>true</td><td>Lines longer than maxLength</td>"), report);
        assertTrue(report.contains("/src/a/A.java</td><td>2</td>"), report);
    }

    @Test
    void collectsTheDirectoriesOfANestedDirsetWithoutALogDirProperty() throws Exception {
        // With a nested dirset, jlin.log.dir is not needed and each included folder gets its index.xml
        JlinAdapter13Test.jlinProject(dir).run("compile");
        AntRun.of(dir, "<taskdef name='collect' classname='com.sap.tools.ant.taskdefs.jlin.CollectResultsTask'/>\n"
            + "<target name='collect'><property name='jlin.home.dir' location='jlin'/>"
            + "<collect><dirset dir='log' includes='core'/></collect></target>").run("collect");
        // The dirset includes only the core folder, so this index must match what the
        // property-driven collect writes.
        String index = AntRun.read(new File(dir, "log/core/index.xml"));
        assertTrue(index.contains("files=\"2\"") && index.contains("/src/a/A.java\""), index);
    }
}
