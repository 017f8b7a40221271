/*
 * Runs wdmanifest through Ant on two prepared manifests, once in the default mode and once with
 * mode='update'. The default mode drops the old attributes, while update keeps them. Both write
 * Implementation-Vendor from the property of that name, plus an Implementation-Version built from
 * the version, release, UTC build time, change list and host properties.
 */
package com.sap.tools.ant.taskdefs.wdrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class WDManifestTest {

    @TempDir
    File dir;

    @Test
    void replacesOrUpdatesTheManifestWithTheBuildInformation() throws Exception {
        // The test expects this Main-Class to be gone, which shows that the default mode discards
        // the old attributes.
        AntRun.write(dir, "replaced.mf", "Manifest-Version: 1.0\nMain-Class: a.Gone\n");
        // The old vendor shows that update mode overwrites an attribute it writes, and Main-Class
        // shows that it keeps the rest.
        AntRun.write(dir, "updated.mf", "Manifest-Version: 1.0\nMain-Class: a.Kept\nImplementation-Vendor: Old\n");
        AntRun ant = AntRun.of(dir,
            "<taskdef name='wdmanifest' classname='com.sap.tools.ant.taskdefs.wdrun.WDManifest'/>\n"
            + "<property name='Implementation-Vendor' value='Example'/><property name='Implementation-Version' value='7.0'/>\n"
            + "<property name='make.rel' value='630'/><property name='changelistnumber' value='42'/>\n"
            + "<property name='make.server' value='bld1'/>\n"
            + "<target name='main'><wdmanifest manifest='${basedir}/replaced.mf'/>\n"
            + "  <wdmanifest manifest='${basedir}/updated.mf' mode='update'/></target>");
        ant.project.setBasedir(dir.getPath()); // surefire's basedir property would win over the build file's
        ant.run("main");

        Attributes replaced = read("replaced.mf");
        assertNull(replaced.getValue("Main-Class"));
        assertEquals("Example", replaced.getValue("Implementation-Vendor"));
        // With the properties above only the build time varies: year-month-day, then
        // hours:minutes:seconds, followed by [UTC].
        assertTrue(replaced.getValue("Implementation-Version").matches(
            "7\\.0 \\(release=630, buildtime=\\d{4}-\\d\\d-\\d\\d:\\d\\d:\\d\\d:\\d\\d\\[UTC\\], changelist=42, host=bld1\\)"),
            replaced.getValue("Implementation-Version"));
        Attributes updated = read("updated.mf");
        assertEquals("a.Kept", updated.getValue("Main-Class"));
        assertEquals("Example", updated.getValue("Implementation-Vendor"));
        // Created-By has no fixed expectation; both modes just have to write the same value.
        assertEquals(replaced.getValue("Created-By"), updated.getValue("Created-By"));
    }

    /**
     * Only the main section is returned, so any per-entry sections go unchecked.
     */
    private Attributes read(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(dir, name))) {
            return new Manifest(in).getMainAttributes();
        }
    }
}
