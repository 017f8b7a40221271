/*
 * Checks that the javadoc task reads a build property for the author option. The property holds
 * upper-case TRUE while the task attribute says false, yet the generated page must carry the
 * @author text, so the test expects the property to win whatever its case.
 */
package com.sap.tools.ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class SAPJavadocTest {

    @TempDir
    File dir;

    @Test
    void namesTheAuthorWhenThePropertySaysTrue() throws Exception {
        AntRun.write(dir, "src/p/A.java", "package p;\n/** A class.\n * @author Jane Roe\n */\npublic class A { }\n");
        AntRun.of(dir, "<taskdef name='sapjavadoc' classname='com.sap.tools.ant.SAPJavadoc'/>\n"
            + "<property name='central.build.javadoc.author' value='TRUE'/>\n"
            + "<target name='doc'><sapjavadoc sourcepath='src' packagenames='p' destdir='doc' author='false'/></target>")
            .run("doc");
        String page = AntRun.read(new File(dir, "doc/p/A.html"));
        assertTrue(page.contains("Jane Roe"), page);
    }
}
