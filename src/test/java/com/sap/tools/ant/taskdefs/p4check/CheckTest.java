/*
 * Runs the p4 check task twice in forked Ant builds against a local p4 server while a GreenMail
 * SMTP server listens on port 25. The first run only records the newest change. After two more
 * files are submitted, the second run must mail one report of the new change, sync the client
 * workspace and write syncinfo.txt into it.
 */
package com.sap.tools.ant.taskdefs.p4check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import testutil.AntRun;
import testutil.ForkedAnt;

class CheckTest {

    @TempDir
    File dir;

    @Test
    void recordsTheNewestChangeThenReportsSyncsAndMailsTheNewOnes() throws Exception {
        String port = new File(dir, "srv").getPath();
        ForkedAnt.p4Submit(dir, port, "//d/a.txt", "one");
        ForkedAnt.p4Client(dir, port, "ws", new File(dir, "ws"));
        // p4Client is given before p4Port; the client's root is still found on that port
        AntRun.write(dir, "build.xml", "<project basedir='.'>\n"
            + "<taskdef name='p4check' classname='com.sap.tools.ant.taskdefs.p4check.Check'/>\n"
            + "<target name='main'><p4check p4Client='ws' p4Port='${port}' p4View='//d/...' file='check.properties'\n"
            + "  sync='yes' mailhost='localhost' from='build@localhost' toList='dev@localhost' subject='new CL'/></target>\n"
            + "</project>\n");
        // Check mails to port 25, which another test may hold for a while.
        GreenMail mail = null;
        // Makes up to 61 attempts one second apart. A server that failed to start is stopped
        // before the next attempt, and the 61st failure is rethrown.
        for (int tries = 0; mail == null; tries++) {
            mail = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
            try {
                mail.start();
            } catch (RuntimeException busy) {
                mail.stop();
                mail = null;
                if (tries == 60) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
        try {
            String first = ForkedAnt.ant(dir, "-Dport=" + port, "main");
            // On the first run the highest change so far, 1, is recorded.
            assertTrue(first.contains("Initial check. Highest cl: 1") && first.contains("BUILD SUCCESSFUL"), first);
            // Change 2 edits a.txt and adds b.txt.
            ForkedAnt.p4Submit(dir, port, "//d/a.txt", "two", "//d/b.txt", "b");

            String second = ForkedAnt.ant(dir, "-Dport=" + port, "main");

            assertTrue(second.contains("BUILD SUCCESSFUL"), second);
            MimeMessage[] got = mail.getReceivedMessages();
            // Exactly one mail across both runs shows that the first run sent none.
            assertEquals(1, got.length);
            assertEquals("new CL", got[0].getSubject());
            // Mail bodies arrive with CRLF line ends, so they are normalised before matching.
            String body = GreenMailUtil.getBody(got[0]).replace("\r\n", "\n");
            assertTrue(body.contains("[info] New change(s) since change 1 was checked in:\n[info]\n[info] Change 2 on ")
                && body.contains("[info] \t... //d/a.txt#2 edit\n[info] \t... //d/b.txt#1 add\n")
                && body.contains("[info] Changes were synced to " + new File(dir, "ws") + " using P4 client 'ws'"), body);
            assertEquals("b", AntRun.read(new File(dir, "ws/d/b.txt")));
            // The synced folder also gets syncinfo.txt, which names the view and the change it was
            // synced to.
            assertTrue(AntRun.read(new File(dir, "ws/d/syncinfo.txt")).contains("\nView: //d/...\nSynced with changelist: 2\n"));
        } finally {
            // Stopping in finally frees port 25 for the other test that waits on it.
            mail.stop();
        }
    }
}
