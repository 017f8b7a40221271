/*
 * Runs the ImportLibs task in forked Ant builds against a local p4 server that holds a.jar and two
 * jars under dir. Three targets import the import lines of a versions file with sync, import a
 * p4View with sync, and copy from a local library folder named by portalsexlibs.dir. A separate
 * build then asks for the whole depot and must be refused.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;
import testutil.ForkedAnt;

class ImportLibsTest {

    @TempDir
    File dir;

    @Test
    void syncsAndCopiesTheImportsOrCopiesFromTheLocalLibraries() throws Exception {
        String port = new File(dir, "srv").getPath();
        ForkedAnt.p4Submit(dir, port, "//lib/sap/a.jar", "a", "//lib/sap/dir/b.jar", "b", "//lib/sap/dir/c.jar", "c");
        ForkedAnt.p4Client(dir, port, "package", new File(dir, "c:/temp/libctrl"));
        AntRun.write(dir, "local/sap/a.jar", "local a");
        // There are two import lines, one for a single jar and one for a whole folder through the
        // ... wildcard; the export line must not be imported.
        AntRun.write(dir, "versions.txt", "import:/sap/a.jar\nimport:/sap/dir/...\nexport:/sap/x.jar\n");
        AntRun.write(dir, "build.xml", "<project basedir='.'>\n"
            + "<taskdef name='importlibs' classname='com.sap.tools.ant.taskdefs.libcontrol.ImportLibs'/>\n"
            + "<target name='sync'><importlibs versionFile='versions.txt' p4Port='${port}' p4Depot='//lib' sync='yes' todir='imported'/></target>\n"
            + "<target name='view'><importlibs p4View='/sap/dir/...' p4Port='${port}' p4Depot='//lib' sync='yes' todir='view'/></target>\n"
            + "<target name='local'><property name='portalsexlibs.dir' location='local'/>\n"
            + "  <importlibs versionFile='versions.txt' p4Port='${port}' p4Depot='//lib' todir='fromlocal'/></target>\n"
            + "<target name='whole'><property name='portalsexlibs.dir' location='local'/>\n"
            + "  <importlibs p4View='/...' p4Port='${port}' p4Depot='//lib' todir='whole'/></target>\n"
            + "</project>\n");

        String out = ForkedAnt.ant(dir, "-Dport=" + port, "sync", "view", "local");

        assertTrue(out.contains("BUILD SUCCESSFUL"), out);
        // From the versions file all three jars land flat in imported, with b.jar and c.jar
        // outside their dir folder.
        assertEquals("[a.jar, b.jar, c.jar]", list(new File(dir, "imported")));
        assertEquals("c", AntRun.read(new File(dir, "imported/c.jar")));
        assertEquals("[dir]", list(new File(dir, "view")));
        // With p4View the folder below /sap is kept, so the jars sit in view/dir.
        assertEquals("[b.jar, c.jar]", list(new File(dir, "view/dir")));
        // With portalsexlibs.dir set and no sync, a.jar is taken from the local folder, whose
        // content differs from the depot copy.
        assertEquals("local a", AntRun.read(new File(dir, "fromlocal/a.jar")));

        // A view of the whole depot is refused and nothing is copied
        out = ForkedAnt.ant(dir, "-Dport=" + port, "whole");
        assertTrue(out.contains("Try to sync the whole perforce depot"), out);
        assertTrue(!new File(dir, "whole").exists(), out);
    }

    /**
     * Returns a folder's file names sorted and printed as text such as [a.jar, b.jar], so the
     * checks do not depend on listing order. File.list gives null for a folder that does not
     * exist, so only folders expected to exist are passed in.
     */
    private static String list(File d) {
        String[] names = d.list();
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }
}
