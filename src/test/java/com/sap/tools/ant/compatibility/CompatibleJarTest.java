/*
 * Builds a jar from a folder holding one text file and lists the archive entries in order. The
 * expected list has the manifest and the folder entry a/ but not a/B.txt.
 */
package com.sap.tools.ant.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class CompatibleJarTest {

    @TempDir
    File dir;

    @Test
    void writesTheFoldersButNoFileData() throws Exception {
        AntRun.write(dir, "in/a/B.txt", "data");
        AntRun.of(dir, "<taskdef name='cjar' classname='com.sap.tools.ant.compatibility.CompatibleJar'/>\n"
            + "<target name='jar'><cjar destfile='out.jar' basedir='in'/></target>").run("jar");
        // Raw lists hold ZipEntry objects, and ZipEntry.toString gives the entry name, which the
        // expected string compares.
        List names = new ArrayList();
        try (ZipFile zip = new ZipFile(new File(dir, "out.jar"))) {
            names.addAll(Collections.list(zip.entries()));
        }
        assertEquals("[META-INF/, META-INF/MANIFEST.MF, a/]", names.toString());
    }
}
