/*
 * Runs a build file through Ant with notifyonerror at the start of two targets and a GreenMail
 * SMTP server on a free local port. It then checks that only the failing target sent a mail, with
 * the configured subject and a body of the message, the project and target names and the failure
 * text.
 */
package com.sap.tools.ant.taskdefs.wdrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import jakarta.mail.internet.MimeMessage;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import testutil.AntRun;

class NotifyOnErrorTest {

    @TempDir
    File dir;

    @Test
    void mailsTheErrorOfAFailedTarget() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        try {
            // getPort() has to come after start(), since the dynamic port is assigned only when
            // the server starts.
            String notify = "<notifyonerror mailhost='localhost' mailport='" + mail.getSmtp().getPort()
                + "' from='build@localhost' tolist='dev@localhost' subject='build broke' message='Nightly build'/>\n";
            AntRun ant = new AntRun(AntRun.write(dir, "build.xml", "<project name='portal' basedir='.'>\n"
                + "<taskdef name='notifyonerror' classname='com.sap.tools.ant.taskdefs.wdrun.NotifyOnError'/>\n"
                + "<target name='fine'>" + notify + "<echo message='ok'/></target>\n"
                + "<target name='broken'>" + notify + "<fail message='compile error'/><echo nosuch='x'/></target>\n"
                + "</project>\n"));

            // The succeeding target runs first, so if it also sent a mail the count below would be
            // 2 instead of 1.
            ant.run("fine");
            // the task after the failure never ran and is not configured
            assertEquals("compile error", assertThrows(BuildException.class, () -> ant.run("broken")).getMessage());

            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("build broke", got[0].getSubject());
            // Line endings are normalised and the text trimmed so the check does not depend on how
            // the mail transport ends its lines.
            assertEquals("Nightly build\nFailed in project portal of target broken\nError: compile error",
                GreenMailUtil.getBody(got[0]).replace("\r\n", "\n").trim());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server bound to its
            // port.
            mail.stop();
        }
    }
}
