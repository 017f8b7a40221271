/*
 * Runs each text task through real Ant against files written into a temporary folder, then
 * compares the output text or the failure message. The helpers define one task and read a file
 * from that folder. Each test states the exact text it expects, so line endings and where output
 * lands in subfolders are checked too.
 */
package com.sap.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

/** cat, linextract, select, filewrapper, jseldoc, versioninfo, zipchecker and transformerxslt in real Ant. */
class TextTasksTest {

    @TempDir
    File dir;

    private AntRun ant(String task, String cls, String targets) throws Exception {
        return AntRun.of(dir, "<taskdef name='" + task + "' classname='com.sap.tools.ant.taskdefs." + cls + "'/>\n" + targets);
    }

    private String read(String name) throws Exception {
        return AntRun.read(new File(dir, name));
    }

    @Test
    void catJoinsTheAppendFiles() throws Exception {
        // a.txt has a CRLF line ending and no final newline; b.txt ends with LF.
        AntRun.write(dir, "src/a.txt", "one\r\ntwo");
        AntRun.write(dir, "src/b.txt", "three\n");
        ant("cat", "Cat", "<target name='main'><cat srcdir='src' destdir='.' destfile='all.txt' appendfile='b.txt, a.txt'/></target>")
            .run("main");
        // Files join in the order appendfile names them, b then a, with CRLF turned into LF and a
        // newline added after a's last line.
        assertEquals("three\none\ntwo\n", read("all.txt"));
        // an append file in a subfolder is read from that subfolder, not from srcdir
        AntRun.write(dir, "src/sub/a.txt", "sub\n");
        ant("cat", "Cat", "<target name='main'><cat srcdir='src' destdir='.' destfile='sub.txt' appendfile='sub/a.txt'/></target>")
            .run("main");
        assertEquals("sub\n", read("sub.txt"));
    }

    @Test
    void linextractWritesPrefixedLinesIntoSubfolders() throws Exception {
        // Only lines with // in the first column are picked; the code line and the indented
        // comment are left out.
        AntRun.write(dir, "src/sub/x.js", "//first\ncode();\n  //indented\n//\n//last\n");
        ant("linextract", "LineExtractor",
            "<target name='main'><linextract srcdir='src' destdir='out' striprequired='true'/></target>").run("main");
        // With striprequired the // prefix is cut, but a line that is just // stays whole; the
        // output keeps the sub folder and adds .out to the name.
        assertEquals("first\n//\nlast\n", read("out/sub/x.js.out"));
    }

    @Test
    void selectCopiesTheMatchingBlocks() throws Exception {
        // Lines starting @@! name blocks and @@# lines are notes; head comes before any marker.
        AntRun.write(dir, "src/sub/t.txt", "head\n@@!Block1 block2\none\n@@# note\n@@!block3\nthree\n@@!BLOCK10\nten\n");
        AntRun ant = ant("select", "Selector",
            "<target name='main'><select srcdir='src' destdir='out' pattern='BLOCK1'/></target>\n"
            + "<target name='bad'><select srcdir='src' destdir='out' pattern='x' prefix='#'/></target>").run("main");
        // Block1 and BLOCK10 are picked and block3 is not, so names compare without case and
        // BLOCK10 counts as a match; the output folder is the lower-cased pattern, an underscore
        // and the source subfolder.
        assertEquals("head\none\nten\n", read("out/block1_sub/t.txt"));
        AntRun.write(dir, "src/sub/t.txt", "#?oops\n");
        BuildException e = assertThrows(BuildException.class, () -> ant.run("bad"));
        assertTrue(e.getMessage().startsWith("unknown command '#?' in file ") && e.getMessage().endsWith("t.txt:1"), e.getMessage());
    }

    @Test
    void filewrapperWrapsEachFileIntoSubfolders() throws Exception {
        AntRun.write(dir, "pre.txt", "/* begin */");
        AntRun.write(dir, "post.txt", "/* end */\n");
        AntRun.write(dir, "src/sub/a.js", "var a;");
        ant("filewrapper", "FileWrapper",
            "<target name='main'><filewrapper srcdir='src' destdir='out' prefixfile='" + new File(dir, "pre.txt")
            + "' suffixfile='" + new File(dir, "post.txt") + "' destext='txt'/></target>").run("main");
        // Each part ends in exactly one newline in the output, whether or not its input had one,
        // and destext is added after the original .js.
        assertEquals("/* begin */\nvar a;\n/* end */\n", read("out/sub/a.js.txt"));
    }

    @Test
    void jseldocWritesPagesWithHeadAndAnIndex() throws Exception {
        // Lines marked //@@# are doc lines, and --- lines separate entries; the line after a
        // separator is the heading and the lines after it the body.
        AntRun.write(dir, "src/lib.jsel", "//@@# ---\n//@@# myFunc(a)\n//@@# does a thing\nvar x;\n//@@# ---\n//@@# outside\n");
        ant("jseldoc", "JavaScriptDoc",
            "<target name='main'><jseldoc srcdir='src' destdir='.' jsdocfile='lib.jsel' title='Ref' copyright='(c) Me'/></target>")
            .run("main");
        assertEquals("<HTML><HEAD><TITLE>lib</TITLE></HEAD><BODY><H3>Function Group:lib</H3><BR>"
            + "<HR><P><B> myFunc(a)</B><BR><DIV style=\"MARGIN-LEFT: 3em;\">\n does a thing<BR>\n</DIV></P>\n"
            + "<HR>(c) Me</BODY></HTML>", read("lib.html"));
        String index = read("index.html");
        // The title attribute goes to the index, which links each page by name.
        assertTrue(index.startsWith("<HTML><HEAD><TITLE>Ref</TITLE>") && index.contains("<A href=\"lib.html\">lib</A>"), index);
    }

    @Test
    void versioninfoWritesTheBuildTimeClass() throws Exception {
        // Time bounds taken around the run; the generated class must return a millisecond stamp
        // between them.
        long before = System.currentTimeMillis();
        ant("versioninfo", "VersionInfo",
            "<target name='main'><versioninfo fullyqualifiedclassname='a.b.Build' destdir='gen'/></target>").run("main");
        String src = read("gen/a/b/Build.java");
        assertTrue(src.contains("package a.b;\npublic class Build\n{"), src);
        // Pulls the digits of the return <n>L; statement out of the whole source.
        long time = Long.parseLong(src.replaceAll("(?s).*return (\\d+)L;.*", "$1"));
        assertTrue(time >= before && time <= System.currentTimeMillis(), src);
    }

    @Test
    void zipcheckerNeedsEveryIncludeAndNoExclude() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "app.zip")))) {
            // Entries are two scripts, a folder entry and a class file, all empty.
            for (String name : new String[] {"main.js", "lib/util.js", "lib/", "x.class"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        AntRun ant = ant("zipchecker", "ZipChecker",
            "<target name='ok'><zipchecker zipfile='app.zip'><patternset includes='**/*.js,*.js'/>"
            + "<patternset excludes='**/*.txt'/></zipchecker></target>\n"
            + "<target name='excluded'><zipchecker zipfile='app.zip'><patternset includes='*.js' excludes='**/*.class'/></zipchecker></target>\n"
            + "<target name='unmet'><zipchecker zipfile='app.zip'><patternset includes='**/*.js,*.css,x.*'/></zipchecker></target>");
        ant.run("ok");
        BuildException e = assertThrows(BuildException.class, () -> ant.run("excluded"));
        assertTrue(e.getMessage().startsWith("File 'x.class' in archive"), e.getMessage());
        e = assertThrows(BuildException.class, () -> ant.run("unmet"));
        assertTrue(e.getMessage().endsWith("matched these include patterns: \"*.css\""), e.getMessage());
    }

    @Test
    void transformerxsltTransformsEachSourceFile() throws Exception {
        // A text-output stylesheet that turns the who attribute of the root doc element into a
        // greeting.
        AntRun.write(dir, "style.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:template match='/doc'>Hello <xsl:value-of select='@who'/></xsl:template>"
            + "</xsl:stylesheet>");
        AntRun.write(dir, "src/sub/a.xml", "<doc who='world'/>");
        AntRun.write(dir, "src/b.xml", "<doc who='you'/>");
        ant("transformerxslt", "TransformerXSLT",
            "<target name='main'><transformerxslt srcdir='src' destdir='out' xslfile='style.xsl' destext='txt' includes='**/*.xml'/></target>")
            .run("main");
        // The output name swaps .xml for destext and keeps the subfolder; b.xml lands at the top
        // of out.
        assertEquals("Hello world", read("out/sub/a.txt"));
        assertEquals("Hello you", read("out/b.txt"));
    }
}
