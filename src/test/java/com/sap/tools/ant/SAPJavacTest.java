/*
 * Compiles one empty class twice through Ant's javac with the SAPJavac compiler adapter, asking
 * once for 1.8 and once for 17, while build properties set target and source to 11. The class file
 * major version then shows the 1.8 request raised to 11 and the 17 request kept. The log must echo
 * the values used, and the debug property must show up in the class file.
 */
package com.sap.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class SAPJavacTest {

    @TempDir
    File dir;

    @Test
    void raisesTargetAndSourceFromThePropertiesButNeverLowersThem() throws Exception {
        AntRun.write(dir, "src/p/A.java", "package p; public class A { }\n");
        AntRun ant = AntRun.of(dir,
            "<property name='central.build.compiler.target' value='11'/>\n"
            + "<property name='central.build.compiler.source' value='11'/>\n"
            + "<property name='central.build.compiler.debug' value='on'/>\n"
            + "<target name='low'><mkdir dir='low'/><javac compiler='com.sap.tools.ant.SAPJavac' srcdir='src'"
            + " destdir='low' target='1.8' source='1.8' includeantruntime='false'/></target>\n"
            + "<target name='high'><mkdir dir='high'/><javac compiler='com.sap.tools.ant.SAPJavac' srcdir='src'"
            + " destdir='high' target='17' source='17' includeantruntime='false'/></target>");
        // Both targets run in order on the same project, each into its own folder, so neither
        // output is overwritten.
        ant.run("low").run("high");
        // Major version 55 is class file level 11, so 1.8 was raised to the property value; 61 is
        // level 17, left as asked.
        assertEquals(55, classVersion(new File(dir, "low/p/A.class")));
        assertEquals(61, classVersion(new File(dir, "high/p/A.class")));
        assertTrue(ant.log.toString().contains("  target:        11\n  source:        11\n"), ant.log.toString());
        // -g reached javac: the class file has a local variable table
        assertTrue(AntRun.read(new File(dir, "low/p/A.class")).contains("LocalVariableTable"));
    }

    /**
     * Reads the start of the class file header: the four-byte magic, then the minor version, and
     * returns the major version that follows.
     */
    static int classVersion(File classFile) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(classFile))) {
            in.readInt();
            in.readUnsignedShort();
            return in.readUnsignedShort();
        }
    }
}
