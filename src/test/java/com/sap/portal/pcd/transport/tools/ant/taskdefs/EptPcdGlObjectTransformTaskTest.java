/*
 * Runs the epttransform Ant task on an ept folder, using the default stylesheet and a new_user
 * value given as a nested xslparam. Both user attributes become bob, while the other attribute and
 * the text content stay as they were.
 */
package com.sap.portal.pcd.transport.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class EptPcdGlObjectTransformTaskTest {

    @TempDir
    File dir;

    @Test
    void mapsTheUserAttributesWithTheDefaultStylesheet() throws Exception {
        File structure = AntRun.write(dir, "ept/XmlStructure",
            "<root user='x'><obj name='n' user='y'>text</obj></root>");
        AntRun ant = AntRun.of(dir,
            "<taskdef name='epttransform' classname='com.sap.portal.pcd.transport.tools.ant.taskdefs.EptPcdGlObjectTransformTask'/>\n"
            + "<target name='main'><epttransform eptdir='ept'><xslparam name='new_user' value='bob'/></epttransform></target>");
        ant.run("main");
        String xml = AntRun.read(structure);
        assertEquals(true, xml.endsWith("<root user=\"bob\"><obj name=\"n\" user=\"bob\">text</obj></root>"), xml);
        // The folder still holds only XmlStructure, so the task leaves no temporary or backup file
        // behind.
        assertEquals(1, dir.toPath().resolve("ept").toFile().list().length);
    }
}
