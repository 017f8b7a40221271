/*
 * Runs jstar through Ant three times. The checks are that it joins a fileset's scripts into one
 * file, drops comments and needless white space, leaves string and regular-expression literals as
 * they are, and copies a script unchanged when stripWhiteSpace='false'.
 */
package com.sap.tools.ant.taskdefs.wdrun;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class jsTarTest {

    @TempDir
    File dir;

    @Test
    void joinsTheScriptsStrippingCommentsAndWhiteSpace() throws Exception {
        String a = "var a = 1; // one\n/* block */ function f(x) {\n  return x + 'a  b' + \"c // d\";\n}\n";
        AntRun.write(dir, "js/a.js", a);
        AntRun.write(dir, "js/b.js", "var re = /a  b/g;\n");
        // includes='*.js' leaves this file out, so its text must not show up in all.js.
        AntRun.write(dir, "js/skip.txt", "not a script");
        AntRun.write(dir, "js2/c.js", "var x = 1//one\nvar/**/y = 2;\n");
        AntRun ant = AntRun.of(dir,
            "<taskdef name='jstar' classname='com.sap.tools.ant.taskdefs.wdrun.jsTar'/>\n"
            + "<target name='main'><jstar jsArchive='all.js'><fileset dir='js' includes='*.js'/></jstar>\n"
            + "  <jstar jsArchive='raw.js' stripWhiteSpace='false'><fileset dir='js' includes='a.js'/></jstar>\n"
            + "  <jstar jsArchive='glued.js'><fileset dir='js2'/></jstar></target>");
        ant.project.setBasedir(dir.getPath()); // surefire's basedir property would win over the build file's
        ant.run("main");

        // Traced from a.js, 'var a = 1; // one' becomes 'var a=1;'. The removed comment and
        // newline leave one space before function, and the doubled spaces inside the quoted and
        // slash-delimited literals stay.
        assertEquals("var a=1; function f(x){return x+'a  b'+\"c // d\";}\n"
            + "var re=/a  b/g;\n", AntRun.read(new File(dir, "all.js")));
        assertEquals(a, AntRun.read(new File(dir, "raw.js")));
        // A removed comment still separates the tokens on either side.
        assertEquals("var x=1 var y=2;\n", AntRun.read(new File(dir, "glued.js")));
    }
}
