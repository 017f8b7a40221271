/*
 * Builds packages with the partoept and epa Ant tasks and reads the results back with the
 * transport library's own readers. partoept wraps each .par in a .ept whose object descriptor
 * carries ParToEptTask's URL, type and import handler constants. epa takes .ept files, and
 * converts any .par it is given, into one .epa archive or a destination folder with a package
 * descriptor. Package properties come from a properties file and nested property elements, and
 * nested ones win. A bad or duplicate input fails the build and leaves an existing archive
 * untouched.
 */
package com.sap.portal.pcd.transport.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torberel.portal.transport.EptFile;
import com.torberel.portal.transport.IObjectDescriptor;
import com.torberel.portal.transport.TransportDataEntry;
import com.torberel.portal.transport.app.EpaOutputStream;
import com.torberel.portal.transport.app.IPackageEntry;
import com.torberel.portal.transport.app.PackageDescriptorHandler;

import testutil.AntRun;

/** partoept and epa through Ant; what they write is read back through EptFile and PackageDescriptorHandler. */
class EpaTaskTest {

    /**
     * Both tasks are declared at the top of every build file used here.
     */
    private static final String TASKDEFS =
        "<taskdef name='partoept' classname='com.sap.portal.pcd.transport.tools.ant.taskdefs.ParToEptTask'/>\n"
        + "<taskdef name='epa' classname='com.sap.portal.pcd.transport.tools.ant.taskdefs.EpaTask'/>\n";

    @TempDir
    File dir;

    @Test
    void parToEptThenEpaFile() throws Exception {
        // makePar returns the exact bytes of each .par so the tests can show they are stored
        // unchanged.
        byte[] app = makePar("app.par", "app");
        byte[] other = makePar("other.par", "other");
        // level is set here and again by a nested property, to show which source wins.
        AntRun.write(dir, "pkg.properties", "owner=team\nlevel=file\n");
        // other.par goes in as a plain .par next to the .ept that partoept writes, and epa
        // converts it itself, so two files are added.
        AntRun ant = AntRun.of(dir, TASKDEFS
            + "<target name='main'>\n"
            + "  <mkdir dir='ept'/>\n"
            + "  <partoept file='src/app.par' todir='ept'/>\n"
            + "  <epa epafile='out/pkg.epa' propertiesfile='pkg.properties'>\n"
            + "    <property name='level' value='nested'/>\n"
            + "    <fileset dir='ept' includes='*.ept'/>\n"
            + "    <fileset dir='src' includes='other.par'/>\n"
            + "  </epa>\n"
            + "</target>");
        ant.run("main");
        // The log reports one .ept written by partoept and two entries added by epa.
        assertEquals(true, ant.log.toString().contains("1 EPT file created."), ant.log.toString());
        assertEquals(true, ant.log.toString().contains("2 files added."), ant.log.toString());
        assertEptHoldsPar(new File(dir, "ept/app.par.ept"), "app.par", app);

        File epa = new File(dir, "out/pkg.epa");
        try (JarFile jar = new JarFile(epa)) {
            // The manifest's Creator-Context embeds the running Ant version.
            assertEquals("EPA Task [" + ant.project.getProperty("ant.version") + "]",
                jar.getManifest().getMainAttributes().getValue("Creator-Context"));
            PackageDescriptorHandler pd = new PackageDescriptorHandler();
            try (InputStream is = jar.getInputStream(jar.getEntry(EpaOutputStream.PACKAGE_DESCRIPTOR))) {
                pd.read(is);
            }
            assertEquals("team", pd.getPackageProperties().getProperty("owner"));
            // The nested property replaced the value from pkg.properties.
            assertEquals("nested", pd.getPackageProperties().getProperty("level"));
            List entries = pd.getEntries();
            assertEquals(2, entries.size());
            // Entries follow fileset order, and the .ept fileset comes first.
            assertPackageEntry((IPackageEntry) entries.get(0), "app.par");
            assertPackageEntry((IPackageEntry) entries.get(1), "other.par");
            // The .ept files sit at the archive root, each named after its .par plus .ept.
            assertEptHoldsPar(extract(jar, "app.par.ept"), "app.par", app);
            assertEptHoldsPar(extract(jar, "other.par.ept"), "other.par", other);
        }
    }

    @Test
    void epaIntoDirectory() throws Exception {
        makePar("app.par", "app");
        byte[] other = makePar("other.par", "other");
        // With dest instead of epafile, the descriptor and the .ept files are written as separate
        // files in out.
        AntRun ant = AntRun.of(dir, TASKDEFS
            + "<target name='main'>\n"
            + "  <mkdir dir='ept'/><mkdir dir='out'/>\n"
            + "  <partoept todir='ept'><fileset dir='src' includes='app.par'/></partoept>\n"
            + "  <epa dest='out'>\n"
            + "    <property name='owner' value='team'/>\n"
            + "    <fileset dir='ept'/><fileset dir='src' includes='other.par'/>\n"
            + "  </epa>\n"
            + "</target>");
        ant.run("main");
        File out = new File(dir, "out");
        PackageDescriptorHandler pd = new PackageDescriptorHandler();
        try (InputStream is = new FileInputStream(new File(out, EpaOutputStream.PACKAGE_DESCRIPTOR))) {
            pd.read(is);
        }
        assertEquals("team", pd.getPackageProperties().getProperty("owner"));
        assertEquals(2, pd.getEntries().size());
        assertPackageEntry((IPackageEntry) pd.getEntries().get(1), "other.par");
        // An existing .ept is copied byte for byte, not rebuilt.
        assertArrayEquals(Files.readAllBytes(new File(dir, "ept/app.par.ept").toPath()),
            Files.readAllBytes(new File(out, "app.par.ept").toPath()));
        assertEptHoldsPar(new File(out, "other.par.ept"), "other.par", other);
    }

    @Test
    void epaKeepsTheOldArchiveWhenAnInputIsBad() throws Exception {
        makePar("app.par", "app");
        // The existing pkg.epa holds the text old, which must survive both failures.
        AntRun.write(dir, "out/pkg.epa", "old");
        new File(dir, "bad").mkdir();
        // bad.ept is a valid zip whose only entry is the catalog, so it has no object descriptor.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, "bad/bad.ept")))) {
            zos.putNextEntry(new ZipEntry("TRANSPORT-INF/Catalog")); // no object descriptor
        }
        // A second app.par in another folder gives epa two inputs with the same entry name.
        AntRun.write(dir, "dup/app.par", "other origin");
        AntRun ant = AntRun.of(dir, TASKDEFS
            + "<target name='bad'><epa epafile='out/pkg.epa'><fileset dir='bad'/></epa></target>\n"
            + "<target name='dup'><epa epafile='out/pkg.epa'><fileset dir='src'/><fileset dir='dup'/></epa></target>");
        for (String target : new String[] {"bad", "dup"}) {
            BuildException e = assertThrows(BuildException.class, () -> ant.run(target));
            assertEquals(true, e.getMessage().contains(target.equals("bad") ? "object descriptor entry" : "duplicate entries"),
                e.getMessage());
            // On failure the old archive is neither replaced nor truncated.
            assertEquals("old", AntRun.read(new File(dir, "out/pkg.epa")));
            // No temporary file is left beside it in out.
            assertEquals(1, new File(dir, "out").list().length);
        }
    }

    private byte[] makePar(String name, String content) throws Exception {
        // The .par goes under src, where the build files' filesets and file attribute look for it.
        File par = new File(dir, "src/" + name);
        par.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(par))) {
            // The single portalapp.xml entry names the application after content, so each .par has
            // different bytes.
            zos.putNextEntry(new ZipEntry("PORTAL-INF/portalapp.xml"));
            zos.write(("<application name='" + content + "'/>").getBytes("UTF-8"));
        }
        return Files.readAllBytes(par.toPath());
    }

    private File extract(JarFile jar, String name) throws Exception {
        // Entries are written to disk because EptFile is opened from a File.
        File f = new File(dir, "extracted/" + name);
        f.getParentFile().mkdirs();
        try (InputStream is = jar.getInputStream(jar.getEntry(name))) {
            Files.write(f.toPath(), is.readAllBytes());
        }
        return f;
    }

    private static void assertPackageEntry(IPackageEntry e, String par) {
        // A package entry carries the URL built from PAR_ROOT_URL and the .par name, plus the type
        // and import handler constants, and names the .ept file.
        assertEquals(ParToEptTask.PAR_ROOT_URL + "/" + par, e.getObjectUrl());
        assertEquals(ParToEptTask.PAR_OBJECTTYPE, e.getObjectType());
        assertEquals(ParToEptTask.PAR_IMPORTHANDLER, e.getImportHandlerFactoryName());
        assertEquals(par + ".ept", e.getFileName());
    }

    private static void assertEptHoldsPar(File ept, String par, byte[] bytes) throws Exception {
        // The finally block closes EptFile, so the file is released even when an assertion fails.
        EptFile eptFile = new EptFile(ept);
        try {
            IObjectDescriptor od = eptFile.getObjectDescriptor();
            assertEquals(ParToEptTask.PAR_ROOT_URL + "/" + par, od.getObjectURL());
            assertEquals(ParToEptTask.PAR_OBJECTTYPE, od.getObjectType());
            assertEquals(ParToEptTask.PAR_IMPORTHANDLER, od.getImportHandler());
            // Exactly one entry, the .par itself, and no catalog entry.
            assertEquals(1, eptFile.getEntryList().size());
            assertNull(eptFile.getEntry("TRANSPORT-INF/Catalog"));
            TransportDataEntry entry = eptFile.getEntry(par);
            try (InputStream is = eptFile.getInputStream(entry)) {
                // The .par bytes come back identical.
                assertArrayEquals(bytes, is.readAllBytes());
            }
        } finally {
            eptFile.close();
        }
    }
}
