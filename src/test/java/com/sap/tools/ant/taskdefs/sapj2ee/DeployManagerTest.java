/*
 * Exercises EAR deployment through DeployManagerTask and through the two command-line programs
 * DeployManagerMain and DeployManagerMain620. The j2ee.deploy.dir property points both at a server
 * folder under the temp dir. Deployed archives appear there as files per host and port, so state
 * carries from one call to the next. The task test goes through deploy, a repeated deploy, client
 * jar retrieval and removal, in that order. The program test checks the exit code of each call,
 * each in its own JVM.
 */
package com.sap.tools.ant.taskdefs.sapj2ee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class DeployManagerTest {

    @TempDir
    File dir;

    /**
     * Writes a zip with the given name into the temp dir. It holds an optional
     * META-INF/application.xml from the given text, left out when that text is null, and always a
     * client.jar entry.
     */
    File ear(String name, String applicationXml) throws Exception {
        File ear = new File(dir, name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ear));
        if (applicationXml != null) {
            out.putNextEntry(new ZipEntry("META-INF/application.xml"));
            out.write(applicationXml.getBytes("UTF-8"));
        }
        out.putNextEntry(new ZipEntry("client.jar"));
        out.write("client classes".getBytes("UTF-8"));
        out.close();
        return ear;
    }

    @Test
    void taskDeploysFetchesClientJarAndRemovesThroughBothServerVersions() throws Exception {
        // The descriptor names client.jar as the java module, which the client target fetches
        // later.
        ear("shop.ear", "<application><display-name>shop</display-name><module><java>client.jar</java></module></application>");
        new File(dir, "client").mkdirs();
        String common = "earFile='${d}/shop.ear' logFile='${d}/deploy.log' host='localhost' port='50100' user='admin' password='secret'";
        // Added to every task so it can load its classes and keep its deployments under
        // dir/server.
        String nested = "<classpath path='${java.class.path}'/><sysproperty key='j2ee.deploy.dir' value='${d}/server'/>";
        AntRun ant = AntRun.of(dir, "<property name='d' value='" + dir + "'/>\n"
            + "<taskdef name='deploy' classname='com.sap.tools.ant.taskdefs.sapj2ee.DeployManagerTask'/>\n"
            + "<target name='deploy'><deploy serverVersion='630' action='deploy' " + common + ">" + nested + "</deploy></target>\n"
            + "<target name='again'><deploy serverVersion='620' action='deploy' failOnError='false' success='again.ok' "
            + common + ">" + nested + "</deploy></target>\n"
            + "<target name='client'><deploy serverVersion='630' action='getclientjar' workingDir='${d}/client' "
            + common + ">" + nested + "</deploy></target>\n"
            + "<target name='remove'><deploy serverVersion='620' action='remove' success='removed' "
            + common + ">" + nested + "</deploy></target>");
        // Deployments land under server in a folder named after the host and port, here localhost
        // and 50100.
        File deployed = new File(dir, "server/localhost_50100/shop.ear");

        ant.run("deploy");
        // The deploy target gives no success attribute, yet deploy.success is expected to be true.
        assertEquals("true", ant.project.getProperty("deploy.success"));
        assertTrue(deployed.isFile());
        ant.run("again");
        // The second deploy of the same EAR is refused. failOnError='false' keeps the build going,
        // and the success property again.ok stays unset.
        assertNull(ant.project.getProperty("again.ok"));
        assertTrue(ant.log.toString().contains("already deployed on localhost:50100"), ant.log.toString());
        ant.run("client");
        // The java module's content comes out as shop_client.jar in workingDir.
        assertEquals("client classes", AntRun.read(new File(dir, "client/shop_client.jar")));
        // Removal goes through the 620 variant and must still find the deployment the 630 variant
        // made.
        ant.run("remove");
        assertEquals("true", ant.project.getProperty("removed"));
        assertFalse(deployed.exists());
    }

    /** Runs a program the way a user does, in its own JVM, and returns its exit code and output. */
    String run(String main, String... args) throws Exception {
        // Starts the named class with this JVM's java binary and class path, plus the same deploy
        // folder, so separate processes share deployments. The result is the exit code, a space,
        // then all output.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Dj2ee.deploy.dir=" + dir + "/server", "com.sap.tools.ant.taskdefs.sapj2ee." + main));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        return p.waitFor() + " " + out;
    }

    @Test
    void programsExitWithTheCodeOfTheirOutcome() throws Exception {
        File noDescriptor = ear("bad.ear", null);
        File noClient = ear("web.ear", "<application><display-name>web</display-name></application>");
        String bad = "earfile=" + noDescriptor;
        // Ports 50200 and 50201 keep the two sequences apart. This deploy of web.ear to 50200 is
        // what the following calls on that port find.
        assertTrue(run("DeployManagerMain", "action=deploy", "earfile=" + noClient, "port=50200").startsWith("0 "));
        // For the deployed web.ear, which has no java module, getclientjar exits with 4 from
        // DeployManagerMain and with 3 from DeployManagerMain620.
        assertTrue(run("DeployManagerMain", "action=getclientjar", "earfile=" + noClient, "port=50200").startsWith("4 "));
        assertTrue(run("DeployManagerMain620", "action=getclientjar", "earfile=" + noClient, "port=50200").startsWith("3 "));
        // bad.ear has no application.xml; remove exits with 5 from one program and 6 from the
        // other.
        assertTrue(run("DeployManagerMain", "action=remove", bad).startsWith("5 "));
        assertTrue(run("DeployManagerMain620", "action=remove", bad).startsWith("6 "));
        // An unknown key=value option exits with 1 and names the option.
        String unknown = run("DeployManagerMain620", "colour=red");
        assertTrue(unknown.startsWith("1 ") && unknown.contains("Unknown commandline option: colour=red"), unknown);
        // Nothing is deployed on 50201, so update exits with 1 and getclientjar with 2.
        assertTrue(run("DeployManagerMain", "action=update", "earfile=" + noClient, "port=50201").startsWith("1 "));
        assertTrue(run("DeployManagerMain", "action=getclientjar", "earfile=" + noClient, "port=50201").startsWith("2 "));
    }
}
