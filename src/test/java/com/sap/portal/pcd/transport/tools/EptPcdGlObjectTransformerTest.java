/*
 * Runs the transformer's main method on a folder holding an XmlStructure file, which it rewrites
 * in place through an XSLT stylesheet. The folder comes first, then -p name value pairs for
 * stylesheet parameters and -f for a stylesheet file. Without -f, a built-in stylesheet sets the
 * user attributes to the new_user value, which has a default.
 */
package com.sap.portal.pcd.transport.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class EptPcdGlObjectTransformerTest {

    @TempDir
    File dir;

    @Test
    void transformsXmlStructureInPlace() throws Exception {
        File structure = AntRun.write(dir, "ept/XmlStructure", "<root user='x'><obj user='y'/></root>");
        String eptDir = structure.getParent();

        // default stylesheet, default new_user
        EptPcdGlObjectTransformer.main(new String[] {eptDir});
        // endsWith leaves room for an XML declaration that the default output may put in front.
        assertEquals(true, AntRun.read(structure).endsWith("<root user=\"SAP\"><obj user=\"SAP\"/></root>"),
            AntRun.read(structure));

        // own stylesheet with a parameter; new_user keeps its default beside it
        File xsl = AntRun.write(dir, "own.xsl",
            "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:param name='tag'/><xsl:param name='new_user'/><xsl:output omit-xml-declaration='yes'/>"
            + "<xsl:template match='/'><out tag='{$tag}' user='{$new_user}' n='{count(//@user)}'/></xsl:template></xsl:stylesheet>");
        // The own stylesheet gets tag from -p and still receives the default new_user, and n
        // counts the two user attributes of the input.
        EptPcdGlObjectTransformer.main(new String[] {eptDir, "-p", "tag", "hello", "-f", xsl.getPath()});
        // omit-xml-declaration makes the file exactly this one element.
        assertEquals("<out tag=\"hello\" user=\"SAP\" n=\"2\"/>", AntRun.read(structure));
    }

    @Test
    void failedTransformationExitsNonZero() throws Exception {
        // a missing stylesheet ends the program with a failure status and leaves XmlStructure as it was
        File structure = AntRun.write(dir, "ept/XmlStructure", "<root user='x'/>");
        // A separate JVM with the same java binary and class path is started, because main ends
        // the program with a failure status, which would end the test JVM if main were called
        // directly.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            EptPcdGlObjectTransformer.class.getName(), structure.getParent(), "-f", new File(dir, "missing.xsl").getPath())
            .directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe, and
        // stderr is merged in so the message shows in a failing assertion.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertNotEquals(0, p.waitFor(), out);
        // The file is unchanged, so a failing stylesheet load does not truncate it.
        assertEquals("<root user='x'/>", AntRun.read(structure));
    }
}
