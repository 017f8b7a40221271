/*
 * Runs the cdmirror task over a build folder and parses the XML copy list it writes into the
 * mirror folder. Each file entry must take its source folder from sourceBaseDir plus the file's
 * subfolder and its destination from ${dest.dir}, destBaseDir and destPath plus the same
 * subfolder. Files matched by removeFromExternalCD must be left out of the list and logged.
 */
package com.sap.tools.ant.taskdefs.genfilelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class CDMirrorTest {

    @TempDir
    File dir;

    @Test
    void writesTheCopyListOfItsFilesLeavingOutTheRemovedOnes() throws Exception {
        AntRun.write(dir, "build/docs/readme.txt", "read me");
        AntRun.write(dir, "build/docs/internal.txt", "internal");
        AntRun.write(dir, "build/bin/tool.sh", "echo");
        new File(dir, "mirror").mkdirs();
        AntRun ant = AntRun.of(dir, "<property name='d' value='" + dir + "'/>\n"
            + "<taskdef name='cdmirror' classname='com.sap.tools.ant.taskdefs.genfilelist.CDMirror'/>\n"
            + "<target name='main'><cdmirror outputdir='${d}/mirror' outputfile='tools_mirror.xml' sourceBaseDir='/depot/tools'"
            + " destBaseDir='cd1' destPath='tools' removeFromExternalCD='internal.txt, bin/*.bat'>"
            + "<fileset dir='${d}/build'/></cdmirror></target>");
        ant.run("main");
        String list = AntRun.read(new File(dir, "mirror/tools_mirror.xml"));
        assertTrue(list.contains("<filelist name=\"standard\">") && list.contains("name=\"dest.dir\" value=\"${cd.mirror.dir}\""), list);
        // Captures destdir, name and srcdir in the attribute order they are written in; entries
        // with another order would not be counted.
        Matcher m = Pattern.compile("<file destdir=\"([^\"]*)\" name=\"([^\"]*)\" srcdir=\"([^\"]*)\"").matcher(list);
        StringBuilder files = new StringBuilder();
        while (m.find()) {
            files.append(m.group(2) + ": " + m.group(3) + " -> " + m.group(1) + "\n");
        }
        assertTrue(files.toString().contains("readme.txt: /depot/tools/docs -> ${dest.dir}/cd1/tools/docs\n"), files.toString());
        assertTrue(files.toString().contains("tool.sh: /depot/tools/bin -> ${dest.dir}/cd1/tools/bin\n"), files.toString());
        assertEquals(2, files.toString().split("\n").length, files.toString());
        assertTrue(ant.log.toString().contains("Removed from external CD: docs/internal.txt"));
    }
}
