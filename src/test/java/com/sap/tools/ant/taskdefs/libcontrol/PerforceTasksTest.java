/*
 * Chains the change, add, edit, submit, sync and revert tasks in one forked Ant build against a
 * local p4 server and client ws. The file's content is echoed after each step so the output can be
 * checked. The edits work on the pending change named by p4.change.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;
import testutil.ForkedAnt;

class PerforceTasksTest {

    @TempDir
    File dir;

    @Test
    void changeAddEditSubmitSyncAndRevert() throws Exception {
        String port = new File(dir, "srv").getPath();
        ForkedAnt.p4Client(dir, port, "ws", new File(dir, "ws"));
        AntRun.write(dir, "ws/d/a.txt", "one");
        String p = "com.sap.tools.ant.taskdefs.libcontrol.";
        // Each task is declared under a lib-prefixed name. The emptylabel target passes an empty
        // label to the sync task.
        AntRun.write(dir, "build.xml", "<project basedir='.'>\n"
            + "<taskdef name='libchange' classname='" + p + "Change'/><taskdef name='libadd' classname='" + p + "Add'/>\n"
            + "<taskdef name='libedit' classname='" + p + "Edit'/><taskdef name='libsubmit' classname='" + p + "Submit'/>\n"
            + "<taskdef name='libsync' classname='" + p + "Sync'/><taskdef name='librevert' classname='" + p + "Revert'/>\n"
            + "<property name='p4.client' value='ws'/>\n"
            + "<target name='main'>\n"
            + "  <libchange/><libadd view='//d/a.txt' change='${p4.change}'/><libsubmit change='${p4.change}'/>\n"
            + "  <libchange/><libedit view='//d/a.txt' change='${p4.change}'/><echo file='ws/d/a.txt' message='two'/>\n"
            + "  <libsubmit change='${p4.change}'/>\n"
            + "  <libsync view='//d/...' label='1'/><loadfile property='at1' srcFile='ws/d/a.txt'/><echo message='at1=${at1}'/>\n"
            + "  <libchange/><libedit view='//d/a.txt' change='${p4.change}'/><echo file='ws/d/a.txt' message='three'/>\n"
            + "  <librevert change='${p4.change}'/><loadfile property='reverted' srcFile='ws/d/a.txt'/><echo message='reverted=${reverted}'/>\n"
            + "  <echo file='ws/d/a.txt' message='mangled'/><libsync view='//d/...' force='yes'/>\n"
            + "  <loadfile property='head' srcFile='ws/d/a.txt'/><echo message='head=${head}'/>\n"
            + "</target>\n"
            + "<target name='emptylabel'><libsync view='//d/...' label=''/></target>\n"
            + "</project>\n");

        String out = ForkedAnt.ant(dir, "-Dp4.port=" + port, "main", "emptylabel");

        // Change 1 adds a.txt as one and change 2 edits it to two, so syncing to label 1 gives
        // one. A third edit to three is reverted back to that synced one. Overwriting the file and
        // force-syncing to head then restores two.
        assertTrue(out.contains("at1=one\n") && out.contains("reverted=one\n") && out.contains("head=two\n"), out);
        assertTrue(out.contains("P4Sync: Labels cannot be Null or Empty"), out);
        String changes = ForkedAnt.p4(dir, null, "-p", port, "changes", "//d/...");
        // Only changes 1 and 2 were submitted, and p4 lists them newest first.
        assertTrue(changes.startsWith("Change 2 on ") && changes.contains("\nChange 1 on "), changes);
        // Reverting the files leaves change 3 itself pending on the server.
        assertTrue(ForkedAnt.p4(dir, null, "-p", port, "describe", "-s", "3").contains("*pending*"));
    }
}
