/*
 * Tests StringTable by compiling small subclasses into a temporary directory, writing their XML
 * tables next to them, and running them in a separate JVM. The first test checks that a table is
 * chosen by user.language, that calling initializeStringTable again picks up a changed language,
 * and that a missing entry fails class loading. The second test checks that a file entry with a
 * URL fragment resolves beside the table.
 */
package com.sap.hcm.ls.shared.util;

import static com.sap.hcm.ls.shared.util.i18n.SLIMFixture.compile;
import static com.sap.hcm.ls.shared.util.i18n.SLIMFixture.java;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class StringTableTest {

    @TempDir
    File dir;

    /**
     * Places a comment and indentation before the entries, so loading only passes if the reader
     * copes with them.
     */
    private void xml(String name, String strings) throws Exception {
        AntRun.write(dir, "p/" + name, "<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE STRINGTABLE [\n"
            + StringTable.getDTD(StringTable.class) + "]>\n<STRINGTABLE>\n  <!-- texts -->\n" + strings + "</STRINGTABLE>\n");
    }

    @Test
    void fillsTheStaticFieldsFromTheTableOfTheLanguage() throws Exception {
        compile(dir, "p.Texts", "package p;\n"
            + "public class Texts extends com.sap.hcm.ls.shared.util.StringTable {\n"
            + "  public static String HELLO; public static String BYE;\n"
            + "  static { initializeStringTable(Texts.class); checkStringTable(Texts.class); }\n"
            + "  public static void main(String[] a) {\n"
            + "    System.out.println(HELLO + '|' + BYE);\n"
            + "    System.setProperty(\"user.language\", \"fr\");\n"
            + "    initializeStringTable(Texts.class);\n"
            + "    System.out.println(HELLO + '|' + BYE);\n"
            + "    try { Class.forName(\"p.Broken\"); } catch (Throwable t) { System.out.println(t); }\n"
            + "  }\n"
            + "}\n");
        compile(dir, "p.Broken", "package p;\n"
            + "public class Broken extends com.sap.hcm.ls.shared.util.StringTable {\n"
            + "  public static String HELLO; public static String GONE;\n"
            + "  static { initializeStringTable(Broken.class); checkStringTable(Broken.class); }\n"
            + "}\n");
        // This is the default table, used when no table exists for the language.
        xml("Texts.xml", "  <STRING NAME='HELLO'><LABEL>Hello</LABEL></STRING>\n  <STRING NAME='BYE'><LABEL>Bye</LABEL></STRING>\n");
        // The German table holds an English label that must be ignored, and a label split into
        // CDATA "Tsch" and text "uess" that must read as Tschuess.
        xml("Texts_de.xml", "  <STRING NAME='HELLO'>\n    <LABEL LANG='de'>Hallo</LABEL>\n  </STRING>\n"
            + "  <STRING NAME='BYE'><LABEL LANG='en'>Bye</LABEL><LABEL LANG='de'><![CDATA[Tsch]]>uess</LABEL></STRING>\n");
        // GONE has no entry here, so loading p.Broken must fail.
        xml("Broken.xml", "  <STRING NAME='HELLO'><LABEL>Hello</LABEL></STRING>\n");

        // With German, Texts_de.xml gives Hallo|Tschuess; after the switch to fr no Texts_fr.xml
        // exists, so Texts.xml gives Hello|Bye.
        String out = java(dir, "-Duser.language=de", "p.Texts");
        // The regex drops every line that does not start with Hallo, Hello or java.lang.Error, so
        // other output from the JVM does not break the comparison; the full output is the failure
        // message.
        assertEquals("Hallo|Tschuess\nHello|Bye\njava.lang.Error: not initialize field in: p.Broken\n",
            out.replaceAll("(?m)^(?!Hallo|Hello|java.lang.Error).*\n", ""), out);
    }

    @Test
    void resolvesAUrlFileWithAFragmentBesideTheTable() throws Exception {
        // the URL of a file named with a fragment points to that file, the fragment kept
        compile(dir, "p.Help", "package p;\n"
            + "public class Help extends com.sap.hcm.ls.shared.util.StringTable {\n"
            + "  public static java.net.URL PAGE;\n"
            + "  static { initializeStringTable(Help.class); }\n"
            + "  public static void main(String[] a) { System.out.println(\"URL=\" + PAGE); }\n"
            + "}\n");
        // The entry names help/a.html with the fragment #sec, relative to the table in p/.
        xml("Help.xml", "  <FILEDATA NAME='PAGE'><LANGFILE>help/a.html#sec</LANGFILE></FILEDATA>\n");
        AntRun.write(dir, "p/help/a.html", "<html/>");

        String out = java(dir, "p.Help");
        // The expected value is the file URL of p/help/a.html with "#sec" appended.
        assertTrue(out.contains("URL=" + new File(dir, "p/help/a.html").toURI().toURL() + "#sec\n"), out);
    }
}
