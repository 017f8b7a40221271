/*
 * Checks that RevisionControl, run in a forked Ant build with make.rel set to 2.0, submits an edit
 * of a depot revision file that starts out holding make.rel=1.0.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;
import testutil.ForkedAnt;

class RevisionControlTest {

    @TempDir
    File dir;

    @Test
    void submitsTheNewReleaseToTheRevisionFile() throws Exception {
        String port = new File(dir, "srv").getPath();
        ForkedAnt.p4Submit(dir, port, "//lib/rel/rev.properties", "make.rel=1.0\n");
        ForkedAnt.p4Client(dir, port, "package", new File(dir, "c:/temp/libctrl"));
        AntRun.write(dir, "build.xml", "<project basedir='.'>\n"
            + "<taskdef name='revision' classname='com.sap.tools.ant.taskdefs.libcontrol.RevisionControl'/>\n"
            + "<target name='main'><revision p4Port='${port}' p4Depot='//lib' p4View='/rel/rev.properties'/></target>\n"
            + "</project>\n");

        String out = ForkedAnt.ant(dir, "-Duser.name=buildagent", "-Dmake.rel=2.0", "-Dport=" + port, "main");

        assertTrue(out.contains("BUILD SUCCESSFUL"), out);
        // Change 1 is the seeded file, so the task's edit becomes change 2 and revision 2 of the
        // file.
        assertTrue(ForkedAnt.p4(dir, null, "-p", port, "describe", "-s", "2").contains("... //lib/rel/rev.properties#2 edit"));
        // Syncing through the client setup writes the depot file under setup/lib, where the new
        // release value must show.
        ForkedAnt.p4(dir, null, "-p", port, "-c", "setup", "sync", "//lib/...");
        assertTrue(AntRun.read(new File(dir, "setup/lib/rel/rev.properties")).contains("make.rel=2.0"));
    }
}
