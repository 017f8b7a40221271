/*
 * Runs the slimtranslate Ant task end to end against a SLIMServer started on a free port. First a
 * German label is uploaded for edition E1. The task then downloads into the tables under st,
 * checks for missing translations and copies the object to edition E2. The assertions read the
 * per-language files, the Ant log and the E2 language list. A second run checks that the copy is
 * refused once E2 holds the object. The server is stopped in a finally block, so a failed
 * assertion does not leave it running.
 */
package com.sap.hcm.ls.shared.util.i18n;

import static com.sap.hcm.ls.shared.util.i18n.SLIMFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;
import com.sap.slim.SLIMServer;

import testutil.AntRun;

class AntTranslatorTest {

    @TempDir
    File dir;

    @Test
    void uploadsDownloadsChecksAndCopiesToAnotherEdition() throws Exception {
        // Port 0 lets the server pick a free port; its URL is then passed both to the task and to
        // SLIMTransport.
        SLIMServer server = SLIMServer.start(0);
        try {
            // the translator's part: German for HELLO only, in edition E1
            SLIM_StringTable slimST = upload(table(dir, "src/T.xml", "TXT1",
                string("HELLO", "Hello", "de", "Hallo") + string("BYE", "Bye")), server, "E1", "DE");

            // The target table has only English labels, so any German in the written files must
            // have come from the server.
            table(dir, "st/Texts.xml", "TXT1", string("HELLO", "Hello") + string("BYE", "Bye"));
            AntRun ant = AntRun.of(dir,
                "<taskdef name='slimtranslate' classname='" + AntTranslator.class.getName() + "'/>\n"
                + "<target name='main'><slimtranslate host='" + server.getURL() + "' edition='E1' docheck='true'"
                + " docopy='true' copyedition='E2'><fileset dir='" + new File(dir, "st") + "' includes='*.xml'/></slimtranslate></target>");
            // With docheck and docopy set, this one run downloads, reports missing texts and
            // copies the object to E2.
            ant.run("main");

            String de = read(dir, "st/Texts_de.xml");
            assertTrue(de.contains(">Hallo<") && !de.contains("Hello") && !de.contains("<GENERAL>"), de);
            assertTrue(read(dir, "st/Texts_en.xml").contains(">Hello<"));
            assertTrue(read(dir, "st/Texts.languages").matches("(?s).*language\\d=de.*") , read(dir, "st/Texts.languages"));
            // BYE was uploaded without a German label, so the check must report it, while HELLO,
            // which has one, must not appear.
            assertTrue(ant.log.toString().contains("MISSING: BYE in  DE"), ant.log.toString());
            assertTrue(!ant.log.toString().contains("MISSING: HELLO"), ant.log.toString());
            // the copy to E2 holds both languages
            assertArrayEquals(new String[] {"DE", "EN"}, SLIMTransport.getSLIMLanguages(slimST, "E2", server.getURL()));
            // a second copy to E2, which now holds the object, is refused without copyoverwrite and fails the build
            BuildException e = assertThrows(BuildException.class, () -> ant.run("main"));
            // The refusal reaches the test as a BuildException carrying the task's message, while
            // the HTTP 409 status from the server shows up only in the Ant log.
            assertTrue(e.getMessage().contains("task failed for") && ant.log.toString().contains("409"), ant.log.toString());
        } finally {
            server.stop();
        }
    }
}
