/*
 * Tests the javac compiler adapter JlinAdapter13, which compiles the sources and also runs a
 * source checker configured from a home folder. The checker writes request, result and log files
 * under the log folder for the project name. jlinProject is public and builds a complete sample
 * project for reuse. Its targets compile, collect and report all depend on init, which sets the
 * checker's properties to paths inside the given folder.
 */
package com.sap.tools.ant;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

public class JlinAdapter13Test {

    @TempDir
    File dir;

    /**
     * A JLin home, two source folders (src2 is classified "test", a.A has a line of more than 40
     * characters) and a build file with the targets compile, collect and report.
     */
    public static AntRun jlinProject(File dir) throws Exception {
        // The checker's test list: one check named lineLength, active, with maxLength 40.
        AntRun.write(dir, "jlin/config/config.xml", "<config><testDescription name='lineLength'"
            + " description='Lines longer than maxLength'/></config>");
        AntRun.write(dir, "jlin/testconfig/testconfig.xml", "<testSet><test name='lineLength' active='true'"
            + " maxLength='40'/></testSet>");
        // Folders whose path ends in /src2 are classified test, and the others fall back to all,
        // as the request file shows.
        AntRun.write(dir, "codeClassification.xml", "<codeClassification>"
            + "<classificationRule baseDirPattern='/src2$' attributes='test'/></codeClassification>");
        // The second line of A.java exceeds 40 characters and gives the finding at location 2
        // checked below.
        AntRun.write(dir, "src/a/A.java", "package a;\npublic class A { /* longer than forty characters */ }\n");
        AntRun.write(dir, "src2/b/C.java", "package b;\nclass C { }\n");
        // compiler names the adapter class, so javac runs through it, and both source folders go
        // into one srcdir.
        return AntRun.of(dir,
            "<target name='init'><property name='jlin.home.dir' location='jlin'/>"
            + "<property name='jlin.log.dir' location='log'/><property name='jlin.project.name' value='core'/>"
            + "<property name='jlin.codeclassification.file' location='codeClassification.xml'/></target>\n"
            + "<target name='compile' depends='init'><mkdir dir='classes'/><javac srcdir='src:src2' destdir='classes'"
            + " compiler='com.sap.tools.ant.JlinAdapter13' includeantruntime='false'/></target>\n"
            + "<taskdef name='collect' classname='com.sap.tools.ant.taskdefs.jlin.CollectResultsTask'/>\n"
            + "<taskdef name='report' classname='com.sap.tools.ant.taskdefs.jlin.RunReportTask'/>\n"
            + "<target name='collect' depends='init'><collect><property name='ProjectId' value='core'/></collect></target>\n"
            + "<target name='report' depends='init'><report logdir='log' outputdir='report'/></target>");
    }

    @Test
    void compilesAndChecksTheFilesOfEachSourceFolderUnderTheirCodeClass() throws Exception {
        jlinProject(dir).run("compile");
        assertTrue(new File(dir, "classes/a/A.class").isFile() && new File(dir, "classes/b/C.class").isFile());
        File core = new File(dir, "log/core");
        // The request groups files by source folder, each with that folder's code class.
        String request = AntRun.read(new File(core, "JLRequest_0.xml"));
        assertTrue(Pattern.compile("/src\" codeClass=\"all\">\\s*<file name=\"a/A.java\"/>").matcher(request).find(),
            request);
        assertTrue(Pattern.compile("/src2\" codeClass=\"test\">\\s*<file name=\"b/C.java\"/>").matcher(request).find(),
            request);
        String results = AntRun.read(new File(core, "JLResults_0.xml"));
        // Location 2 is the long second line of A.java, and C.java does not appear in the results.
        assertTrue(results.contains("location=\"2\"") && results.contains("/src/a/A.java\""), results);
        assertTrue(!results.contains("C.java"), results);
        assertTrue(new File(core, "jlin_log.txt").isFile());
        // Settings copied into the log folder include the test config variant and the test
        // descriptions.
        assertTrue(new File(dir, "log/jlin_settings/variants/testconfig.xml").isFile());
        assertTrue(AntRun.read(new File(dir, "log/jlin_settings/tests/tests.xml")).contains("lineLength"));
    }

    @Test
    void stillChecksTheSourcesWhenCompilationFailsAndSaysSo() throws Exception {
        AntRun ant = jlinProject(dir);
        // Overwritten after jlinProject so that C.java no longer compiles.
        AntRun.write(dir, "src2/b/C.java", "package b;\nclass C { broken }\n");
        // The build fails, yet the checker still runs and records the parse failure next to
        // A.java's finding.
        assertThrows(BuildException.class, () -> ant.run("compile"));
        String results = AntRun.read(new File(dir, "log/core/JLResults_0.xml"));
        assertTrue(results.contains("Source parsing failed due to syntax error(s)"), results);
        assertTrue(results.contains("/src/a/A.java\""), results);
    }
}
