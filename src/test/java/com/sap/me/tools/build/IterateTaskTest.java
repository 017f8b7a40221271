/*
 * Checks that IterateTask calls doTarget once for each comma-separated value of inList, in list
 * order, with the value in the property named by for.
 */
package com.sap.me.tools.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class IterateTaskTest {

    @TempDir
    File dir;

    @Test
    void callsTheTargetOncePerListValue() throws Exception {
        AntRun ant = AntRun.of(dir,
            "<taskdef name='iterate' classname='com.sap.me.tools.build.IterateTask'/>\n"
            + "<target name='main'><iterate inList='a,b,c' for='v' doTarget='each'/></target>\n"
            + "<target name='each'><echo message='value=${v}'/></target>");
        ant.run("main");
        // Keeping only lines that start with value= drops Ant's target headers.
        assertEquals("value=a\nvalue=b\nvalue=c\n", ant.log.toString().replaceAll("(?m)^(?!value=).*\n", ""));
    }
}
