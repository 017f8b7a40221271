/*
 * Tests the six syndication tasks, which work in pairs. Each prepare task extracts translatable
 * text from iView, page or PCD sources into a work folder. Each finish task merges translation
 * property files back into copies under dest. Every build comes from ant(), which writes global
 * definitions for domain EP, languages EN and DE, and collection COLL1 for the com.sap.pct.abc
 * prefix. A fourth test makes a source fail and checks the notification mails sent through a
 * GreenMail server on port 25.
 */
package com.sap.tools.ant.taskdefs.syndication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import testutil.AntRun;

class SyndicationTest {

    @TempDir
    File dir;

    /**
     * These attributes are shared by every task: the work folder and the global definitions file,
     * both under the temp dir.
     */
    static final String DIRS = "workDir='${d}/work' globalDefinitions='${d}/global.properties'";

    @AfterEach
    void dropJaxpProperties() {
        // the tasks name SAP's JAXP factories JVM-wide; leave the JVM as the other tests expect it
        System.clearProperty("javax.xml.transform.TransformerFactory");
        // Both properties must go, since a later JAXP factory lookup in this JVM would otherwise
        // still load the named classes.
        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
    }

    /** A build file with the syndication tasks declared, ${d} the temp dir, and the global definitions. */
    AntRun ant(String targets) throws Exception {
        // The definitions are rewritten on each call, so every build sees the same ones, and work
        // and dest exist before any task runs.
        AntRun.write(dir, "global.properties", "com.sap.pct.abc=COLL1\nDomains=EP\nLanguages=EN,DE\n");
        new File(dir, "work").mkdirs();
        new File(dir, "dest").mkdirs();
        StringBuilder s = new StringBuilder("<property name='d' value='" + dir + "'/>\n");
        String[] tasks = {"IVUPrepare", "IVUFinish", "PAGPrepare", "PAGFinish", "PCDPrepare", "PCDFinish"};
        for (int i = 0; i < tasks.length; i++) {
            // Each task is declared under its lower-cased class stem, for example ivuprepare for
            // IVUPrepareTask.
            s.append("<taskdef name='" + tasks[i].toLowerCase() + "' classname='com.sap.tools.ant.taskdefs.syndication."
                + tasks[i] + "Task'/>\n");
        }
        return AntRun.of(dir, s + targets);
    }

    @Test
    void ivuPrepareWritesInfoFileAndFinishMergesTranslation() throws Exception {
        String page = "com.sap.pct.abc.page";
        // The lastmod attribute, the empty NLS_CHANNEL and the channel element let the test check
        // what prepare skips and what finish drops.
        AntRun.write(dir, "src/" + page + ".xml", "<iView lastmod='1'><domain>EP</domain><collection>COLL1</collection>"
            + "<master_language>EN</master_language><title>Hello</title><abstract>About</abstract>"
            + "<NLS_CHANNEL/><channel>News</channel></iView>");
        String fs = "<fileset dir='${d}/src'/>";
        AntRun ant = ant("<target name='prepare'><ivuprepare " + DIRS + ">" + fs + "</ivuprepare></target>\n"
            + "<target name='finish'><ivufinish " + DIRS + " destDir='${d}/dest' removeLastMod='true'>" + fs
            + "</ivufinish></target>");
        ant.run("prepare");
        String info = AntRun.read(new File(dir, "work/" + page + ".info"));
        // The UID is the file name with dots turned into underscores: com.sap.pct.abc.page.xml
        // gives com_sap_pct_abc_page_xml. Collection, domain and master language fill PACKAGE,
        // DOMAIN and ORIGLANG. Title and abstract get keys such as ivu1TITLE, while the channel
        // gets none.
        assertTrue(info.contains(">com_sap_pct_abc_page_xml</UID>") && info.contains("<PACKAGE>COLL1</PACKAGE>")
            && info.contains("<DOMAIN>EP</DOMAIN>") && info.contains("<ORIGLANG>EN</ORIGLANG>")
            && info.contains("AKEY=\"ivu1TITLE\"") && info.contains(">Hello</TEXT>") && info.contains(">About</TEXT>")
            && !info.contains("ivu1CHANNEL"), info);

        // The German file is named after the page with _de and uses the keys prepare wrote.
        AntRun.write(dir, "work/" + page + "_de.properties", "ivu1TITLE=Hallo\nivu1ABSTRACT=Worum\n");
        ant.run("finish");
        String out = AntRun.read(new File(dir, "dest/" + page + ".xml"));
        // Finish keeps the original title and adds each German text as a TRANSLATION in CDATA
        // under its NLS element. removeLastMod drops lastmod, and NLS_CHANNEL is gone from the
        // result.
        assertTrue(out.contains("<NLS_TITLE multilingual=\"true\"><TRANSLATION language=\"DE\"><![CDATA[Hallo]]>")
            && out.contains("<TRANSLATION language=\"DE\"><![CDATA[Worum]]>") && out.contains("<title>Hello</title>")
            && !out.contains("NLS_CHANNEL") && !out.contains("lastmod"), out);
    }

    @Test
    void pagPrepareWritesTitleAndFinishMergesIt() throws Exception {
        // Text of a file without XML declaration keeps its umlauts; an NLS child lacking a language, and a
        // subfolder of the work directory, are passed over
        String page = "com.sap.pct.abc.pg";
        AntRun.write(dir, "src/" + page + ".xml", "<page><domain>EP</domain><collection>COLL1</collection>"
            + "<master_language>EN</master_language><NLS_TITLE><note kind='x'/></NLS_TITLE><title>Grüße</title></page>");
        // Prepare, the German file and finish all run in one target, so the translation exists by
        // the time finish reads the work folder.
        AntRun ant = ant("<target name='main'><pagprepare " + DIRS + "><fileset dir='${d}/src'/></pagprepare>"
            + "<echo file='${d}/work/" + page + "_de.properties' message='Pg1TITLE=Anfang'/>"
            + "<pagfinish " + DIRS + " destDir='${d}/dest'><fileset dir='${d}/src'/></pagfinish></target>");
        // The subfolder is made before the run, so it is already there when prepare and finish
        // scan the work folder.
        new File(dir, "work/old").mkdirs();
        ant.run("main");
        String info = AntRun.read(new File(dir, "work/" + page + ".info"));
        assertTrue(info.contains("AKEY=\"Pg1TITLE\"") && info.contains(">Grüße</TEXT>"), info);
        // The file is read as ISO-8859-1, so the check passes only if each umlaut was written as
        // one Latin-1 byte.
        String out = new String(Files.readAllBytes(new File(dir, "dest/" + page + ".xml").toPath()), "ISO-8859-1");
        assertTrue(out.contains("<title>Grüße</title>")
            && out.contains("<TRANSLATION language=\"DE\"><![CDATA[Anfang]]>"), out);
    }

    /**
     * Builds a jar in memory from names and contents at even and odd positions, so the array must
     * hold whole pairs. A null manifest gives a jar without one.
     */
    static byte[] jar(Manifest mf, String[] namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = mf == null ? new JarOutputStream(bytes) : new JarOutputStream(bytes, mf);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            out.putNextEntry(new JarEntry(namesAndContents[i]));
            out.write(namesAndContents[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return bytes.toByteArray();
    }

    @Test
    void pcdPrepareExtractsTextsAndFinishPutsTranslationsBackIntoThePcd() throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().putValue("Manifest-Version", "1.0");
        // The inner texts jar holds an info file with padded values plus the base and German
        // property files.
        byte[] texts = jar(mf, new String[] {
            "obj.info", "<INFO><UID> u1 </UID><PACKAGE> COLL1 </PACKAGE><DOMAIN>EP</DOMAIN><ORIGLANG> EN </ORIGLANG>"
                + "<RESPONSIBLE>me</RESPONSIBLE><DESCRIPTION>d</DESCRIPTION></INFO>",
            "obj.properties", "title=Hello\n", "obj_de.properties", "title=Hallo\n"});
        ByteArrayOutputStream pcd = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(pcd);
        out.putNextEntry(new JarEntry("object.xml"));
        out.write("<object/>".getBytes("UTF-8"));
        // The texts jar is nested as the _texts_ entry of the PCD archive, beside object.xml.
        out.putNextEntry(new JarEntry("_texts_"));
        out.write(texts);
        out.close();
        // The PCD sits in a subfolder, so the work and dest outputs must keep the relative path
        // sub.
        new File(dir, "src/sub").mkdirs();
        OutputStream f = new FileOutputStream(new File(dir, "src/sub/com.sap.pct.abc.obj.pcd"));
        pcd.writeTo(f);
        f.close();

        AntRun ant = ant("<target name='prepare'><pcdprepare " + DIRS + "><fileset dir='${d}/src'/></pcdprepare></target>"
            + "<target name='finish'><pcdfinish " + DIRS + " destDir='${d}/dest'><fileset dir='${d}/src'/></pcdfinish></target>");
        ant.run("prepare");
        // Prepare unpacks each PCD into a work folder named after the file without .pcd, under the
        // same relative path.
        File work = new File(dir, "work/sub/com.sap.pct.abc.obj");
        // Whitespace around the UID is trimmed, so " u1 " becomes u1, while the German file is
        // copied unchanged.
        assertTrue(AntRun.read(new File(work, "obj.info")).contains("<UID>u1</UID>"));
        assertEquals("title=Hallo\n", AntRun.read(new File(work, "obj_de.properties")));

        // This French file exists only in the work folder, yet it must end up in the rebuilt PCD.
        AntRun.write(work, "obj_fr.properties", "title=Bonjour\n");
        ant.run("finish");
        JarFile result = new JarFile(new File(dir, "dest/sub/com.sap.pct.abc.obj.pcd"));
        JarInputStream in = new JarInputStream(result.getInputStream(result.getEntry("_texts_")));
        // The rebuilt texts jar's manifest gives obj_fr.properties an Implementation-Title of _fr,
        // its language suffix.
        assertEquals("_fr", in.getManifest().getAttributes("obj_fr.properties").getValue("Implementation-Title"));
        StringBuilder names = new StringBuilder();
        for (JarEntry e; (e = in.getNextJarEntry()) != null; ) {
            names.append(e.getName()).append(' ');
            if (e.getName().equals("obj_fr.properties")) {
                assertEquals("title=Bonjour\n", new String(in.readAllBytes(), "UTF-8"));
            }
        }
        // JarInputStream takes the manifest out of the entry stream. The entries must therefore
        // read obj.info and then three property files: base, German and French.
        assertTrue(names.toString().matches("obj.info (obj.*properties ){3}"), names.toString());
        assertTrue(result.getEntry("object.xml") != null);
        result.close();
    }

    @Test
    void failedFilesAreMailedToTheResponsiblesOfTheTarget() throws Exception {
        // Domain ZZ is not among the defined domains, so this file is reported as an error.
        AntRun.write(dir, "src/com.sap.pct.abc.bad.xml", "<iView><domain>ZZ</domain><title>t</title></iView>");
        // The bodies use numbered placeholders. As the assertions below show, {0} takes the
        // package, {3} the due date and {4} the support entry of target update, while {1} and {2}
        // take the log name and help link.
        AntRun.write(dir, "notification.xml", "<!DOCTYPE NOTIFICATION [<!ATTLIST TARGET id ID #REQUIRED>]>\n"
            + "<NOTIFICATION><SENDER>build@localhost</SENDER><HELPLINK>http://faq</HELPLINK><SUBJECT>Syndication</SUBJECT>"
            + "<BODY_DE>Paket {0}, Frist {3}</BODY_DE><BODY_EN>Package {0}, log {1}, help {2}, support {4}</BODY_EN>"
            + "<MAILSERVER>localhost</MAILSERVER><SUPPORT>helpdesk</SUPPORT>"
            + "<TARGET id='update'><DUEDATE>24.12.</DUEDATE><PACKAGE>COLL1</PACKAGE><PROJECT>abc</PROJECT></TARGET>"
            + "</NOTIFICATION>");
        // Only the responsibles of the target named in targetName get mail; nobody@localhost
        // belongs to another target.
        AntRun.write(dir, "info.xml", "<info><responsible target='update' email='dev@localhost'/>"
            + "<responsible target='update' email='lead@localhost'/><responsible target='other' email='nobody@localhost'/></info>");
        AntRun ant = ant("<target name='main'><ivuprepare " + DIRS + " targetName='update' notificationFile="
            + "'${d}/notification.xml' infoFile='${d}/info.xml'><fileset dir='${d}/src'/></ivuprepare></target>");
        GreenMail mail = startSmtpOnPort25();
        try {
            ant.run("main");
            // One mail to both responsibles arrives as two messages in GreenMail, one copy per
            // recipient, each with the same To header.
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(2, got.length);
            assertEquals("Syndication", got[0].getSubject());
            assertEquals("dev@localhost, lead@localhost", got[0].getHeader("To", ","));
            String body = GreenMailUtil.getBody(got[0]);
            // The German and English bodies both appear, together with the log file name and an
            // error list that quotes the bad domain.
            assertTrue(body.contains("Paket COLL1, Frist 24.12.") && body.contains("support helpdesk")
                && body.contains("build.update.com.abc.pct.cons.log") && body.contains("List of ERRORS:")
                && body.contains("\"Domain\", value= \"ZZ\""), body);
        } finally {
            mail.stop();
        }
    }

    /** The task mails through port 25; another test may hold it for a moment, so wait and retry. */
    static GreenMail startSmtpOnPort25() throws InterruptedException {
        // Makes up to 61 attempts one second apart. Each failed server is stopped before the next
        // try, and the last failure is rethrown.
        for (int i = 0; ; i++) {
            GreenMail mail = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
            try {
                mail.start();
                return mail;
            } catch (RuntimeException busy) {
                mail.stop();
                if (i == 60) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }
}
