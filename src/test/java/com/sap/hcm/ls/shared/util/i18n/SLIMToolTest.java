/*
 * Runs SLIMTool in a separate JVM through the fixture's java helper, once per switch under test,
 * and checks the files it writes into the temporary directory. The switches covered are class
 * export, .slim save, merge, reverse mapping, and upload, download and check against a local
 * SLIMServer. Each run has dir as its working directory, so the file names it is given resolve
 * there. A table that gets overwritten is expected to leave a .bak with its previous content. The
 * last test builds a multipart PUT by hand and checks that the tool still merges that answer on
 * download.
 */
package com.sap.hcm.ls.shared.util.i18n;

import static com.sap.hcm.ls.shared.util.i18n.SLIMFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.slim.SLIMServer;

import testutil.AntRun;

class SLIMToolTest {

    /**
     * The main class goes by name because each run is a separate java process, with dir placed
     * ahead of the test class path.
     */
    private static final String TOOL = SLIMTool.class.getName();

    @TempDir
    File dir;

    @Test
    void exportsTheClassFieldsAndKeepsTheOldFileAsBak() throws Exception {
        // Labels is compiled into dir so the forked JVM can load it. One field is an instance
        // field and one is static, and the assertions require both to be exported.
        compile(dir, "p.Labels", "package p; public class Labels {"
            + " public String OK = \"Okay\"; public static String CANCEL = \"Cancel\"; }");
        // -e writes p.Labels.xml as a plain STRINGTABLE, named after the class.
        java(dir, TOOL, "-q", "-e", "p.Labels");
        String plain = read(dir, "p.Labels.xml");
        assertTrue(plain.contains("<STRINGTABLE>") && plain.matches("(?s).*NAME=\"OK\".*<LABEL>Okay</LABEL>.*"), plain);
        assertTrue(plain.matches("(?s).*NAME=\"CANCEL\".*<LABEL>Cancel</LABEL>.*"), plain);

        // -ex rewrites the same file as a HELPSTRINGTABLE, so the first export must survive as the
        // .bak.
        java(dir, TOOL, "-q", "-ex", "p.Labels");
        assertTrue(read(dir, "p.Labels.xml").contains("<HELPSTRINGTABLE>"));
        assertTrue(read(dir, "p.Labels.xml.bak").contains("<STRINGTABLE>"));
    }

    @Test
    void savesIntegratesAndReverseMapsSlimFiles() throws Exception {
        // -s: the German texts go to T.slim
        table(dir, "T.xml", "TXT1", string("HELLO", "Hello", "de", "Hallo") + string("BYE", "Bye", "de", "Tsch\u00fcss"));
        // With -l de only the German labels go into T.slim, which is why Hello must be absent from
        // it.
        java(dir, TOOL, "-q", "-s", "-l", "de", "T.xml");
        String slim = read(dir, "T.slim");
        assertTrue(slim.contains("<contentLc>DE</contentLc>") && slim.contains("Hallo") && !slim.contains("Hello"), slim);

        // -i: U.slim merges into U.xml, which had no German
        table(dir, "U.xml", "TXT1", string("HELLO", "Hello") + string("BYE", "Bye"));
        // -i reads the .slim that shares the table's base name, so T.slim is copied to U.slim
        // first.
        Files.copy(new File(dir, "T.slim").toPath(), new File(dir, "U.slim").toPath());
        java(dir, TOOL, "-q", "-i", "U.xml");
        String merged = read(dir, "U.xml");
        assertTrue(merged.contains(">Hallo<") && merged.contains(">Tsch\u00fcss<") && merged.contains(">Hello<"), merged);
        // The backup holds the table as it was before the merge, which had no German.
        assertFalse(read(dir, "U.xml.bak").contains("Hallo"));

        // -m: V.slim's type and length go to the string of V.xml with the same text
        table(dir, "W.xml", "TXT2", "  <STRING NAME='HELLO' TYPE='XBUT' MAXLEN='20'><LABEL LANG='en'>Hello</LABEL></STRING>\n");
        // W.slim records type XBUT and MAXLEN 20 for the English text Hello.
        java(dir, TOOL, "-q", "-s", "-l", "en", "W.xml");
        table(dir, "V.xml", "TXT2", string("GREETING", "Hello") + string("OTHER", "Other"));
        Files.copy(new File(dir, "W.slim").toPath(), new File(dir, "V.slim").toPath());
        // -m matches by label text, not by name. GREETING has the text Hello and so takes XBUT and
        // 20 from the .slim, while OTHER has no match and keeps XTXT and 0. The regexes expect the
        // attributes in the order MAXLEN, NAME, TYPE.
        java(dir, TOOL, "-q", "-m", "-l", "en", "V.xml");
        String mapped = read(dir, "V.xml");
        assertTrue(mapped.matches("(?s).*<STRING MAXLEN=\"20\" NAME=\"GREETING\" TYPE=\"XBUT\">.*"), mapped);
        assertTrue(mapped.matches("(?s).*<STRING MAXLEN=\"0\" NAME=\"OTHER\" TYPE=\"XTXT\">.*"), mapped);
    }

    @Test
    void savesSlimFilesForTablesWithoutOptionalParts() throws Exception {
        // a menu item without description and a submenu without COMPDESCR leave the menu's title in the .slim
        table(dir, "M.xml", "HELPSTRINGTABLE", "TXT1", "  <MENU NAME='FILE'><COMPDESCR NAME='FILE'>"
            + "<CLANGDESC LANG='en'><TITLE>File menu</TITLE></CLANGDESC></COMPDESCR>"
            + "<ITEMLIST><MENUITEM/><SUBMENU><ITEMLIST/></SUBMENU></ITEMLIST></MENU>\n");
        // The MENUITEM and SUBMENU are empty; the save must not fail on them and must still keep
        // the menu's title.
        java(dir, TOOL, "-q", "-s", "-l", "en", "M.xml");
        assertTrue(read(dir, "M.slim").contains("File menu"), read(dir, "M.slim"));

        // a table without GENERAL gets a header made from its file name
        AntRun.write(dir, "G.xml", "<?xml version='1.0' encoding='UTF-8'?>\n<STRINGTABLE>\n" + string("HELLO", "Hello") + "</STRINGTABLE>\n");
        java(dir, TOOL, "-q", "-s", "-l", "en", "G.xml");
        assertTrue(read(dir, "G.slim").contains("Hello"), read(dir, "G.slim"));
    }

    @Test
    void uploadThenDownloadRoundTripsTheTextsThroughTheServer() throws Exception {
        SLIMServer server = SLIMServer.start(0);
        try {
            String url = server.getURL();
            // the help file goes as a multipart upload and comes back as a file under help/en
            String help = "  <FILEDATA NAME='HELP1' TYPE='ZF1H'><LANGFILE LANG='en'>h1.html</LANGFILE></FILEDATA>\n";
            AntRun.write(dir, "h1.html", "<html>help one</html>");
            table(dir, "T.xml", "TXT1", string("HELLO", "Hello", "de", "Hallo")
                + string("BYE", "Bye", "de", "Tsch\u00fcss") + string("NEW", "New") + help);
            // Two uploads, English then German, give the server both languages. NEW has no German
            // label, which the check below relies on.
            java(dir, TOOL, "-q", "-t", url, "-u", "-l", "en", "T.xml");
            java(dir, TOOL, "-q", "-t", url, "-u", "-l", "de", "T.xml");

            // -d merges every language the server has into the table
            table(dir, "U.xml", "TXT1", string("HELLO", "Hello") + string("BYE", "Bye") + string("NEW", "New") + help);
            // Without -l, -d merges every language the server holds. The help file is stored under
            // help/en, and its LANGFILE entry is rewritten to that path.
            java(dir, TOOL, "-q", "-t", url, "-d", "U.xml");
            String merged = read(dir, "U.xml");
            assertTrue(merged.contains(">Hallo<") && merged.contains(">Tsch\u00fcss<") && merged.contains(">New<"), merged);
            assertTrue(new File(dir, "U.xml.bak").exists());
            assertEquals("<html>help one</html>", read(dir, "help/en/HELP1"));
            assertTrue(merged.contains("help/en/HELP1</LANGFILE>"), merged);

            // -ds writes one table per language
            table(dir, "V.xml", "TXT1", string("HELLO", "Hello") + string("BYE", "Bye"));
            // -ds leaves V.xml as it is and writes V_de.xml and V_en.xml, each holding only its
            // own language.
            java(dir, TOOL, "-q", "-t", url, "-ds", "V.xml");
            String de = read(dir, "V_de.xml");
            String en = read(dir, "V_en.xml");
            assertTrue(de.contains(">Hallo<") && !de.contains(">Hello<"), de);
            assertTrue(en.contains(">Hello<") && !en.contains(">Hallo<"), en);

            // -c and -cs name what the server lacks in German
            assertTrue(java(dir, TOOL, "-q", "-t", url, "-c", "T.xml").contains("missing NEW in  DE"));
            // -cs checks a .slim file instead of a table, so T.slim is first saved from T.xml with
            // the English texts.
            java(dir, TOOL, "-q", "-s", "-l", "en", "T.xml");
            // The check must name NEW, which has no German on the server, and must not name HELLO,
            // which has.
            String check = java(dir, TOOL, "-q", "-t", url, "-cs", "T.slim");
            assertTrue(check.contains("missing NEW in  DE") && !check.contains("missing HELLO"), check);
        } finally {
            server.stop();
        }
    }

    @Test
    void downloadsAMultipartAnswerWhosePartHeadersEndWithCrLf() throws Exception {
        SLIMServer server = SLIMServer.start(0);
        try {
            // a part whose headers end with CRLF CRLF and whose SLIM text ends in a bare blank line is merged
            table(dir, "T.xml", "TXT1", string("HELLO", "Hello", "de", "Hallo"));
            java(dir, TOOL, "-q", "-s", "-l", "de", "T.xml");
            // The PUT goes straight to the server, not through the tool, and names objname TXT1,
            // the same UID that U.xml carries.
            HttpURLConnection put = (HttpURLConnection) new URL(server.getURL() + "?objname=TXT1&.htm").openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.setRequestProperty("Content-Type", "multipart/mixed; boundary=B");
            try (OutputStream os = put.getOutputStream()) {
                os.write(("--B\r\nContent-Type: text/xml\r\n\r\n" + read(dir, "T.slim") + "\r\n--B--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // A 200 answer confirms the server accepted the part before the download is tried.
            assertEquals(200, put.getResponseCode());

            table(dir, "U.xml", "TXT1", string("HELLO", "Hello"));
            // -d with -l de asks for German only.
            java(dir, TOOL, "-q", "-t", server.getURL(), "-d", "-l", "de", "U.xml");
            assertTrue(read(dir, "U.xml").contains(">Hallo<"), read(dir, "U.xml"));
        } finally {
            server.stop();
        }
    }
}
