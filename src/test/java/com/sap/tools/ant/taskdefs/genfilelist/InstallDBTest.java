/*
 * Lays out a plugin folder with a descriptor and a jar, a source zip, a change list log and a code
 * line file at the paths the installdb task gets from properties, then runs the task twice. The
 * main target must write the install description, the mirror list and a log into out. The ext
 * target sets only the external folder properties and must write both lists there.
 */
package com.sap.tools.ant.taskdefs.genfilelist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class InstallDBTest {

    @TempDir
    File dir;

    /**
     * Makes the parent folders, writes one entry with the given text, and closes the stream, which
     * also finishes the archive.
     */
    static void zip(File f, String entry, String content) throws Exception {
        f.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        out.putNextEntry(new ZipEntry(entry));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    @Test
    void writesInstallDbMirrorListAndLogWithChangelistAndSourceZip() throws Exception {
        // The plugin id and version, joined by an underscore, give the folder name the mirror list
        // must contain.
        AntRun.write(dir, "plugin/plugin.xml", "<plugin id='com.sap.foo' version='1.0'/>");
        zip(new File(dir, "plugin/lib/foo.jar"), "com/x/A.class", "class bytes");
        // Its name joins the depproject id and codeline given in the change list log below.
        zip(new File(dir, "srczips/dep.cl7.src.zip"), "src/com/x/A.java", "class A {}");
        AntRun.write(dir, "chgl/ChangeLists.xml", "<changelist-log><project changelist='4711'>"
            + "<depproject id='dep' codeline='cl7'><file id='foo.jar' changelist='42'/></depproject>"
            + "</project></changelist-log>");
        // The code line file sits under p4.root.dir; its entry for rel1, the make.rel value, holds
        // the 2.0 and 1.5 the install description must show.
        AntRun.write(dir, "p4/prodtools/src/dms/SAPsetup/product/JDT/CodeLines.xml",
            "<IDEversion><Overview><data CodeLine='rel1' version='2.0' min_compliant_version='1.5'/></Overview></IDEversion>");
        new File(dir, "out").mkdirs();
        new File(dir, "ext").mkdirs();
        // The installdb element also closes its target, so this one string ends both targets
        // below.
        String installdb = "<installdb componentGUID='G1' componentName='Foo' constPath='/eclipse/plugins/com.sap.foo/'>"
            + "<fileset dir='${d}/plugin'/></installdb></target>";
        AntRun ant = AntRun.of(dir,
            "<property name='d' value='" + dir + "'/>\n"
            + "<property name='projectname' value='ws/com.sap.foo.proj/build'/>\n"
            + "<property name='installDB.dir' location='${d}/out'/>\n"
            + "<property name='make.rel' value='rel1'/><property name='p4.root.dir' location='${d}/p4'/>\n"
            + "<property name='chgl.dir' location='${d}/chgl'/><property name='src.zip.dir' location='${d}/srczips'/>\n"
            + "<property name='gen.dir' location='${d}/gen'/>\n"
            + "<taskdef name='installdb' classname='com.sap.tools.ant.taskdefs.genfilelist.InstallDB'/>\n"
            + "<target name='main'><property name='mirrorlist.dir' location='${d}/out'/>" + installdb
            // without mirrorlist.dir only the external variant is written
            + "<target name='ext'><property name='installDB.ext.dir' location='${d}/ext'/>"
            + "<property name='mirrorlist.ext.dir' location='${d}/ext'/>" + installdb);
        ant.run("main");

        String install = AntRun.read(new File(dir, "out/installDB.xml"));
        assertTrue(install.contains("guid=\"G1\"") && install.contains("version=\"2.0\"")
            && install.contains("min_compliant_version=\"1.5\"") && install.contains("type=\"folder\""), install);
        String mirror = AntRun.read(new File(dir, "out/G1_mirror.xml"));
        assertTrue(mirror.contains("name=\"foosrc.zip\"") && mirror.contains("name=\"plugin.xml\"")
            && mirror.contains("com.sap.foo_1.0"), mirror);
        // The source zip must be placed next to the jar as foosrc.zip.
        assertTrue(new File(dir, "plugin/lib/foosrc.zip").isFile());
        String log = AntRun.read(new File(dir, "out/installDbLog.xml"));
        // The log must show the project change list 4711 and the jar's own 42.
        assertTrue(log.contains("Local changelist: 4711") && log.contains("with changelist: 42")
            && log.contains("isSapPlugin=\"true\""), log);
        // the jar's change list entry is saved to the plugin folder's ChangeLists.xml
        String chgl = AntRun.read(new File(dir, "plugin/ChangeLists.xml"));
        assertTrue(chgl.contains("changelist=\"42\"") && chgl.contains("file=\"lib/foo.jar\""), chgl);

        // A fresh project, so mirrorlist.dir, which only the main target sets, is not defined when
        // ext runs.
        new AntRun(new File(dir, "build.xml")).run("ext");
        assertTrue(new File(dir, "ext/installDB.xml").isFile() && new File(dir, "ext/G1_mirror.xml").isFile());
    }
}
