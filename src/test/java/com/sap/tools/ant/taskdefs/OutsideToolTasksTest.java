/*
 * Gives each task that hands its work to an outside tool an input written into a temporary folder
 * and checks what it writes and, where tested, that a rejected input fails the build. Most tests
 * load the project in this JVM through AntRun. The class mapper test starts Ant as a separate Java
 * process instead, so its runs see a user's environment. The ant helper builds a project that
 * defines one task of this package and a main target around the given body.
 */
package com.sap.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

/** The tasks that hand their work on to outside tools, each run through Ant. */
class OutsideToolTasksTest {

    @TempDir
    File dir;

    private AntRun ant(String taskdef, String classname, String body) throws Exception {
        return AntRun.of(dir, "<taskdef name='" + taskdef + "' classname='com.sap.tools.ant.taskdefs." + classname
            + "'/>\n<target name='main'>" + body + "</target>");
    }

    @Test
    void jflexWritesTheLexer() throws Exception {
        // A minimal standalone spec: a run of lower-case letters is printed, and any other
        // character or newline does nothing.
        AntRun.write(dir, "words.flex", "%%\n%class Words\n%standalone\n%%\n[a-z]+ { System.out.println(yytext()); }\n"
            + ".|\\n { }\n");
        ant("jflex", "JFlex", "<jflex file='" + dir + "/words.flex' destdir='" + dir + "/out'/>").run("main");
        String lexer = AntRun.read(new File(dir, "out/Words.java"));
        assertTrue(lexer.contains("class Words") && lexer.contains("public int yylex()"), lexer);
        // a grammar JFlex rejects fails the build
        AntRun.write(dir, "bad.flex", "%%\nbogus {{{\n");
        AntRun bad = ant("jflex", "JFlex", "<jflex file='" + dir + "/bad.flex' destdir='" + dir + "/out'/>");
        BuildException e = assertThrows(BuildException.class, () -> bad.run("main"));
        // The exact message carries the tool's exit code, 1 for a rejected grammar.
        assertEquals("JFlex returned exit code 1", e.getMessage());
    }

    @Test
    void ggperfWritesTheKeywordLookup() throws Exception {
        // The %{ %} block holds the package line, and else carries an explicit value 2; the log
        // must show while mapped to 2.
        AntRun.write(dir, "kw.gperf", "%{\npackage kw;\n%}\n%%\nif\nelse, 2\nwhile\n%%\n");
        AntRun ant = ant("ggperf", "GGPerf", "<ggperf inputfile='" + dir + "/kw.gperf' outputfile='" + dir
            + "/Keywords.java'/>");
        ant.run("main");
        String java = AntRun.read(new File(dir, "Keywords.java"));
        assertTrue(java.startsWith("package kw;\npublic class Keywords {") && java.contains("\"else\""), java);
        assertTrue(ant.log.toString().contains("while -> 2"), ant.log.toString());
        // a keyword list the generator rejects fails the build
        AntRun.write(dir, "kw.gperf", "%%\nif\nif\n%%\n");
        BuildException e = assertThrows(BuildException.class, () -> ant.run("main"));
        assertEquals("GGPerf failed with exit code 1", e.getMessage());
    }

    @Test
    void classMapperMapsEveryClassOfTheFolder() throws Exception {
        for (String name : new String[] {"One", "Two"}) {
            AntRun.write(dir, "src/a/" + name + ".java", "package a;\npublic class " + name + " {\n}\n");
            // Each class file holds only the eight given bytes; the mapper must pair it with the
            // source of the same name under src.
            Files.write(AntRun.write(dir, "classes/a/" + name + ".class", "").toPath(), new byte[] {(byte) 0xCA, (byte) 0xFE,
                (byte) 0xBA, (byte) 0xBE, 0, 0, 0, 61});
        }
        AntRun.write(dir, "build.xml", "<project><taskdef name='classmapper' classname='com.sap.tools.ant.taskdefs"
            + ".ClassMapper'/><target name='main'><classmapper srcdir='src' destdir='classes' includes='**/*.class'/>"
            + "</target></project>");
        // Ant runs as users start it, without the CLASSPATH variable surefire sets, which the forks would inherit.
        ProcessBuilder ant = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "org.apache.tools.ant.Main", "main").directory(dir).inheritIO();
        // Only the child's environment changes; the test JVM keeps its own variables.
        ant.environment().remove("CLASSPATH");
        // Exit code 0 means the build succeeded; inheritIO sends the child's output to the test's
        // console.
        assertEquals(0, ant.start().waitFor());
        for (String name : new String[] {"One", "Two"}) {
            // Each map file names the class, the absolute path of its source and its line count, 3
            // for the three lines written above.
            assertEquals("class=" + name + "\nsource=" + dir + "/src/a/" + name + ".java\nlines=3\n",
                AntRun.read(new File(dir, "classes/a/" + name + ".map")));
        }
        // without includes the files other than classes (the .map files written above) are passed over
        AntRun.write(dir, "build.xml", "<project><taskdef name='classmapper' classname='com.sap.tools.ant.taskdefs"
            + ".ClassMapper'/><target name='main'><classmapper srcdir='src' destdir='classes'/></target></project>");
        // The same ProcessBuilder starts Ant again, now on the rewritten build file.
        assertEquals(0, ant.start().waitFor());
        // a class the mapper fails on (it has no source) fails the build
        Files.write(AntRun.write(dir, "classes/a/Three.class", "").toPath(), new byte[] {(byte) 0xCA, (byte) 0xFE,
            (byte) 0xBA, (byte) 0xBE, 0, 0, 0, 61});
        // Ant exits with 1 when the build fails.
        assertEquals(1, ant.start().waitFor());
    }

    @Test
    void debeautyCompactsIntoSubfolders() throws Exception {
        // The input mixes a header comment, doubled spaces, a blank line, a // inside a string, a
        // trailing comment and a regex literal with spaces and an escaped slash.
        AntRun.write(dir, "js/lib/app.js", "// header\nfunction  f( a ,b ) {\n\n    var s = \"a  // b\";"
            + "  // why\n    return a.replace( /x  \\/ y/g , '  ' ) + + b;\n}\n");
        ant("debeauty", "Debeauty", "<debeauty srcdir='" + dir + "/js' destdir='" + dir + "/out'/>").run("main");
        // Comments, blank lines, indentation and spaces around punctuation are gone, but string
        // and regex contents stay as written. The space in + +b stays, so the two plus signs don't
        // merge into ++. The lib subfolder is kept under out.
        assertEquals("function f(a,b){\nvar s=\"a  // b\";\nreturn a.replace(/x  \\/ y/g,'  ')+ +b;\n}\n",
            AntRun.read(new File(dir, "out/lib/app.js")));
    }

    @Test
    void sqljTranslatesIntoJava() throws Exception {
        AntRun.write(dir, "sql/p/Q.sqlj", "package p;\nclass Q { void f() { #sql { DELETE FROM T }; } }\n");
        ant("sqlj", "Sqlj", "<sqlj srcdir='" + dir + "/sql' destdir='" + dir + "/gen'/>").run("main");
        // The #sql clause must come out as a block comment, the rest of the line unchanged, and
        // the output keeps the package folder p.
        assertEquals("package p;\nclass Q { void f() { /* sql { DELETE FROM T } */ } }\n",
            AntRun.read(new File(dir, "gen/p/Q.java")));
    }

    @Test
    void jverRunsTheTestsAndFailsOnFlops() throws Exception {
        // Ok's test method returns normally, while Bad's throws; that is the flop the bad target
        // must report.
        File ok = AntRun.write(dir, "t/t/Ok.java", "package t; public class Ok { public void testA() { } }");
        File bad = AntRun.write(dir, "t/t/Bad.java",
            "package t; public class Bad { public void testB() { throw new IllegalStateException(); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir + "/classes",
            ok.getPath(), bad.getPath()));
        // The file sits on the classpath given to the task; the ok target then expects the
        // property it names, tests.ok, to be true.
        AntRun.write(dir, "classes/jver.properties", "success=tests.ok\n");
        AntRun ant = AntRun.of(dir, "<taskdef name='jver' classname='com.sap.tools.ant.taskdefs.JVerTask'/>\n"
            + "<target name='ok'><jver tests='t.Ok' xml='true' xmlfile='" + dir + "/r.xml'>"
            + "<classpath path='" + dir + "/classes'/></jver></target>\n"
            + "<target name='bad'><jver tests='t.Ok, t.Bad'><classpath path='" + dir + "/classes'/></jver></target>");
        ant.run("ok");
        assertEquals("true", ant.project.getProperty("tests.ok"));
        // The XML report lists each test as class name dot method name with its result.
        assertTrue(AntRun.read(new File(dir, "r.xml")).contains("name=\"t.Ok.testA\" result=\"passed\""));
        BuildException e = assertThrows(BuildException.class, () -> ant.run("bad"));
        assertTrue(e.getMessage().contains("tests have flopped"), e.getMessage());
    }

    @Test
    void generatorsWriteTheirSources() throws Exception {
        // Each input lists one element per line; the folder shop becomes the package of the class
        // generated from it.
        AntRun.write(dir, "cm/shop/Order.cmodel", "id\ncustomer\n");
        AntRun.write(dir, "dd/Price.dtsimpletype", "amount\n");
        AntRun.write(dir, "wd/Main.wdcomponent", "view\n");
        AntRun ant = AntRun.of(dir, "<taskdef name='cmgen' classname='com.sap.tools.ant.taskdefs.CMGenAntTask'/>\n"
            + "<taskdef name='ddgen' classname='com.sap.tools.ant.taskdefs.DDGenAntTask'/>\n"
            + "<taskdef name='wdgen' classname='com.sap.tools.ant.taskdefs.WDGenAntTask'/>\n"
            + "<target name='main'><cmgen id='cm' sourcepath='" + dir + "/cm' targetpath='" + dir + "/gen'/>\n"
            + "<ddgen id='dd' sourcepath='" + dir + "/dd' targetpath='" + dir + "/gen' package='dict'"
            + " simpletype='Price'/>\n"
            + "<wdgen sourcepath='" + dir + "/wd' targetpath='" + dir + "/gen' package='wd' test='true'/></target>\n"
            + "<target name='missing'><ddgen sourcepath='" + dir + "/dd' targetpath='" + dir + "/gen'"
            + " structure='Nothing'/></target>");
        ant.run("main");
        // The generated class keeps the elements in input order as a string array and names its
        // source path in a header comment.
        assertEquals("// Generated by the CommonModel generator from shop/Order.cmodel.\npackage shop;\n\n"
            + "public class Order {\n    public static final String[] ELEMENTS = {\"id\", \"customer\"};\n}\n",
            AntRun.read(new File(dir, "gen/shop/Order.java")));
        assertTrue(new File(dir, "gen/dict/Price.java").isFile());
        // With test set to true, wdgen must write no Main.java.
        assertFalse(new File(dir, "gen/wd/Main.java").exists());
        // The id attributes register each task object as a project reference, so its vendor value
        // can be read after the run.
        assertEquals("sap.com", ((CMGenAntTask) ant.project.getReference("cm")).getVendor());
        assertEquals("sap.com", ((DDGenAntTask) ant.project.getReference("dd")).getVendor());
        // A structure name with no matching input file must fail the build.
        assertThrows(BuildException.class, () -> ant.run("missing"));
    }
}
