/*
 * Runs the ExportLibs task in a forked Ant build against a local p4 server seeded with two jars,
 * then inspects the server's changelists and the status files the task writes. The export target
 * offers three jars from out: a.jar with changed content, same.jar identical to the depot copy,
 * and new.jar not yet in the depot. It also offers /other/x.jar, a path the task refuses. The
 * broken target then runs in the same build with a source folder that does not exist.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;
import testutil.ForkedAnt;

class ExportLibsTest {

    @TempDir
    File dir;

    @Test
    void editsAddsRevertsUnchangedSubmitsAndWritesTheStatus() throws Exception {
        String port = new File(dir, "srv").getPath();
        // Change 1 holds a.jar with content a1 and same.jar with content same.
        ForkedAnt.p4Submit(dir, port, "//lib/sap/a.jar", "a1", "//lib/sap/same.jar", "same");
        // ExportLibs copies into its client "package" under the relative root c:/temp/libctrl.
        ForkedAnt.p4Client(dir, port, "package", new File(dir, "c:/temp/libctrl"));
        AntRun.write(dir, "out/a.jar", "a2");
        AntRun.write(dir, "out/same.jar", "same");
        AntRun.write(dir, "out/new.jar", "new");
        // Only the export lines are exported; the import line and the comment line must be passed
        // over.
        AntRun.write(dir, "versions.txt", "# exports\nexport:/sap/a.jar\nexport:/sap/same.jar\n"
            + "export:/sap/new.jar\nexport:/other/x.jar\nimport:/sap/b.jar\n");
        AntRun.write(dir, "broken.txt", "export:/sap/same.jar\n");
        AntRun.write(dir, "build.xml", "<project basedir='.'>\n"
            + "<taskdef name='exportlibs' classname='com.sap.tools.ant.taskdefs.libcontrol.ExportLibs'/>\n"
            + "<property name='archive.dir' location='archive'/><property name='make.rel' value='7.0'/>\n"
            + "<target name='export'><mkdir dir='archive/7.0/package'/><property name='comp.project' value='portal'/>\n"
            + "  <exportlibs versionFile='versions.txt' p4Port='${port}' p4Depot='//lib' fromDir='out'/></target>\n"
            // same.jar is missing from fromDir: nothing is copied, the change is reverted and deleted.
            + "<target name='broken'><local name='comp.project'/><property name='comp.project' value='broken'/>\n"
            + "  <exportlibs versionFile='broken.txt' p4Port='${port}' p4Depot='//lib' fromDir='none'/></target>\n"
            + "</project>\n");

        // Both targets run in one build, so the broken run's status line follows the portal line
        // in the same status file.
        String out = ForkedAnt.ant(dir, "-Duser.name=makefact", "-Dport=" + port, "export", "broken");

        assertTrue(out.contains("BUILD SUCCESSFUL"), out);
        assertTrue(out.contains("Files can only be exported to //TorbeRelExLibs/torberel (/other/x.jar)"), out);
        // Change 2 is the export: a.jar is edited to revision 2 and new.jar is added. same.jar is
        // unchanged, so it is reverted out of the change.
        String change = ForkedAnt.p4(dir, null, "-p", port, "describe", "-s", "2");
        assertTrue(change.contains("... //lib/sap/a.jar#2 edit\n... //lib/sap/new.jar#1 add\n"), change);
        assertFalse(change.contains("same.jar"), change);
        // The broken run's change would be number 3; it is deleted, so the server reports no such
        // changelist.
        assertTrue(ForkedAnt.p4(dir, null, "-p", port, "describe", "-s", "3").contains("no such changelist"));
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // Each run adds one line with the component name from comp.project, its outcome and
        // today's date twice. The broken line also lists same.jar followed by a comma.
        assertEquals("portal:true:" + today + ":" + today + "::\nbroken:false:" + today + ":" + today + ":same.jar,\n",
            AntRun.read(new File(dir, "archive/7.0/package/package.status.info")));
        // The HTML status shows the broken component with a nested table of its files and a red
        // failed cell.
        String html = AntRun.read(new File(dir, "archive/7.0/package/package.status.html"));
        assertTrue(html.contains("<td>broken</td><td>" + today + "</td><td><table><tr><td>same.jar</td></tr></table></td>"
            + "<td BGCOLOR=#FF0000>failed</td>"), html);
    }
}
