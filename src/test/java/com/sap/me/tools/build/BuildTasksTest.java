/*
 * Runs five custom Ant tasks from small build files in a real Ant project under a temporary
 * folder. Each test checks what the task prints, writes or throws. The ant helper declares the
 * task with a taskdef ahead of the given targets. echoed keeps only log lines that start with ">
 * ", so assertions see just the echoes the targets emitted, in order. The cabwiz tests run an
 * executable at stubs/bin/cabwiz or /bin/false, so those must exist on the machine running them.
 */
package com.sap.me.tools.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

/** trytarget, prop2htrc, xtar, tokenizer and cabwiz, each from a build file in real Ant. */
class BuildTasksTest {

    /**
     * JUnit creates a new folder for each test and removes it afterwards; every file the tests
     * write goes inside it.
     */
    @TempDir
    File dir;

    private AntRun ant(String task, String cls, String targets) throws Exception {
        // cls is appended to this test's own package name, so it must be a simple class name.
        return AntRun.of(dir, "<taskdef name='" + task + "' classname='com.sap.me.tools.build." + cls + "'/>\n" + targets);
    }

    private String echoed(AntRun ant) {
        // The multiline pattern deletes each newline-terminated line that does not begin with ">
        // ", which includes Ant's target headers.
        return ant.log.toString().replaceAll("(?m)^(?!> ).*\n", "");
    }

    @Test
    void tryTargetRunsCatchAndFinallyAndRethrowsUnlessContinue() throws Exception {
        // main catches and continues, while stop has only a finally block and must rethrow; bad
        // echoes and then fails with the message "broken".
        AntRun ant = ant("trytarget", "TryTargetTask",
            "<target name='main'><trytarget tryTarget='bad' catchTarget='catch' finallyTarget='fin' continue='true'/>"
            + "<echo message='&gt; after'/></target>\n"
            + "<target name='stop'><trytarget tryTarget='bad' finallyTarget='fin'/><echo message='&gt; not reached'/></target>\n"
            + "<target name='bad'><echo message='&gt; try'/><fail message='broken'/></target>\n"
            + "<target name='catch'><echo message='&gt; catch'/></target>\n"
            + "<target name='fin'><echo message='&gt; finally'/></target>");
        ant.run("main");
        // The order shows try, then catch, then finally, and with continue='true' the rest of main
        // still runs.
        assertEquals("> try\n> catch\n> finally\n> after\n", echoed(ant));
        // The log is shared between runs, so it is cleared and the second run's echoes are checked
        // on their own.
        ant.log.setLength(0);
        BuildException e = assertThrows(BuildException.class, () -> ant.run("stop"));
        // The rethrown exception keeps the fail task's message, and "not reached" is absent
        // because the target stops after finally.
        assertEquals("broken", e.getMessage());
        assertEquals("> try\n> finally\n", echoed(ant));
    }

    @Test
    void prop2htrcWritesSortedEscapedLines() throws Exception {
        String props = "zeta=a \"b\" & <c>\nalpha=Gr\\u00fc\\u00df\n";
        AntRun.write(dir, "one.properties", props);
        AntRun.write(dir, "src/de/msg.properties", "k=v\n");
        ant("prop2htrc", "Prop2HtrcTask",
            "<target name='main'><prop2htrc file='one.properties' toFile='one.htrc'/>"
            + "<prop2htrc toDir='out'><fileset dir='src' includes='**/*.properties'/></prop2htrc></target>").run("main");
        // Each line is the key, a space, and the value with &, <, > and double quotes as entities
        // and non-ASCII characters as hexadecimal references, ended by CRLF.
        assertEquals("alpha Gr&#xfc;&#xdf;\r\nzeta a &quot;b&quot; &amp; &lt;c&gt;\r\n", AntRun.read(new File(dir, "one.htrc")));
        // With toDir and a fileset, the relative folder de is kept and .properties becomes .htrc.
        assertEquals("k v\r\n", AntRun.read(new File(dir, "out/de/msg.htrc")));
    }

    @Test
    void xtarTakesDestfileAndGzipsWithDotSlashPaths() throws Exception {
        AntRun.write(dir, "src/a.txt", "A");
        AntRun.write(dir, "src/sub/b.txt", "B");
        // With gzip='true', the archive is written to destfile plus .gz, and entry names start
        // with "./" by default.
        ant("xtar", "XTarTask",
            "<target name='main'><xtar destfile='out.tar' gzip='true'><fileset dir='src'/></xtar>"
            + "<xtar destfile='plain.tar' dotSlashPath='false'><fileset dir='src' includes='**/*.txt'/></xtar></target>").run("main");
        // No uncompressed out.tar is left beside the .gz.
        assertFalse(new File(dir, "out.tar").exists());
        List<String> names = new ArrayList<>();
        try (TarInputStream in = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(dir, "out.tar.gz"))))) {
            for (TarEntry e; (e = in.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        assertTrue(names.contains("./a.txt") && names.contains("./sub/b.txt"), names.toString());
        names.clear();
        try (TarInputStream in = new TarInputStream(new FileInputStream(new File(dir, "plain.tar")))) {
            for (TarEntry e; (e = in.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        // dotSlashPath='false' drops the "./" prefix, and this archive is not compressed.
        assertTrue(names.contains("a.txt") && names.contains("sub/b.txt"), names.toString());
    }

    @Test
    void tokenizerPicksNumberedTokensAndJoinsThem() throws Exception {
        AntRun ant = ant("tokenizer", "TokenizerTask",
            "<target name='main'><tokenizer input='1.22.333.4' inSep='.' tokens='3,1' outSep='-' outProperty='picked'/>"
            + "<tokenizer input=' x  y z' outProperty='all'/></target>\n"
            + "<target name='bad'><tokenizer input='a,b' inSep=',' tokens='3' outProperty='none'/></target>").run("main");
        assertEquals("333-1", ant.project.getProperty("picked"));
        // With no separators given, the input splits on runs of spaces, the leading space is
        // dropped, and the tokens are joined by single spaces.
        assertEquals("x y z", ant.project.getProperty("all"));
        BuildException e = assertThrows(BuildException.class, () -> ant.run("bad"));
        // Asking for token 3 of a two-token input fails the build with a message naming that
        // token.
        assertTrue(e.getMessage().contains("Token 3"), e.getMessage());
    }

    @Test
    void cabwizWritesTheInfAndTheCabinet() throws Exception {
        // Two files named a.txt in different folders force the task to give one of them a unique
        // name.
        AntRun.write(dir, "app/a.txt", "top level a");
        AntRun.write(dir, "app/lib/a.txt", "library a");
        AntRun.write(dir, "app/lib/b.jar", "bee");
        // The path is resolved against the working folder of the test run, so the tests must run
        // from the project root.
        String cabwiz = new File("stubs/bin/cabwiz").getAbsolutePath();
        ant("cabwiz", "CabWizardTask",
            "<target name='main'><cabwiz cabWizExe='" + cabwiz + "' cabFile='App.CAB' appName='App' provider='Me'>"
            + "<instDir src='app'/></cabwiz></target>").run("main");
        String inf = AntRun.read(new File(dir, "App.inf"));
        String app = new File(dir, "app").getAbsolutePath();
        // The .inf is named after cabFile and uses CRLF line ends, and Provider comes from the
        // provider attribute.
        assertTrue(inf.startsWith("[Version]\r\nSignature = \"$Windows NT$\"\r\nProvider = \"Me\"\r\n"), inf);
        assertTrue(inf.contains("[CEStrings]\r\nAppName = \"App\"\r\nInstallDir = %CE1%\\App\r\n"), inf);
        // Each folder of the install tree gets its own Dir entry: the top folder is Dir001 and lib
        // is Dir002.
        assertTrue(inf.contains("[DestinationDirs]\r\nDir001 = 0, %InstallDir%\r\nDir002 = 0, %InstallDir%\\lib\r\n"), inf);
        // Source disks match those folders one to one, by absolute path.
        assertTrue(inf.contains("[SourceDisksNames]\r\n1 =,\"SourceDisk 1\",,"  + app + "\r\n"
            + "2 =,\"SourceDisk 2\",," + app + File.separator + "lib\r\n"), inf);
        // b.jar is unique and maps straight to disk 2, while one a.txt is listed under the name
        // 1000a.txt.
        assertTrue(inf.contains("\"b.jar\" = 2\r\n") && inf.contains("\"1000a.txt\" = "), inf);
        assertTrue(inf.contains("CopyFiles = Dir001, Dir002\r\n"), inf);
        // Both copy lines name a.txt as the target, one with 1000a.txt as its source, so both
        // files install as a.txt.
        assertTrue(inf.contains("\"a.txt\",\"a.txt\",,0x40000002\r\n") && inf.contains("\"a.txt\",\"1000a.txt\",,0x40000002\r\n"), inf);
        // the renamed copy is gone again, and the cabinet holds all three files under their unique names
        assertFalse(new File(dir, "app/1000a.txt").exists() || new File(dir, "app/lib/1000a.txt").exists());
        // ISO-8859-1 maps each byte to one char, so the binary cabinet can be searched as text.
        String cab = new String(Files.readAllBytes(new File(dir, "App.CAB").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(cab.startsWith("MSCF"));
        for (String s : new String[] {"a.txt", "1000a.txt", "b.jar", "top level a", "library a", "bee"}) {
            assertTrue(cab.contains(s), s);
        }
    }

    @Test
    void cabwizThatFailsFailsTheBuildAndStillDeletesTheRenamedCopy() throws Exception {
        // a cabwiz exiting non-zero fails the build, and the renamed copy is removed all the same
        AntRun.write(dir, "app/a.txt", "top level a");
        AntRun.write(dir, "app/lib/a.txt", "library a");
        // /bin/false exits with a non-zero status and writes nothing, so the task has to report
        // the failure.
        AntRun ant = ant("cabwiz", "CabWizardTask",
            "<target name='main'><cabwiz cabWizExe='/bin/false' cabFile='App.CAB' appName='App' provider='Me'>"
            + "<instDir src='app'/></cabwiz></target>");
        assertThrows(BuildException.class, () -> ant.run("main"));
        // 1000a.txt is removed on failure too, so the source tree is left as it was.
        assertFalse(new File(dir, "app/1000a.txt").exists() || new File(dir, "app/lib/1000a.txt").exists());
    }
}
