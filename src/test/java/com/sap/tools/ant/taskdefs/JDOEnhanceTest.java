/*
 * Compiles a plain class with the system Java compiler, describes it in a metadata file, and runs
 * the jdoenhance task on it through Ant. Loading the output through a class loader over the out
 * folder checks that the class now implements an interface whose name contains Persistable. A
 * second target points at a metadata file that doesn't exist and must fail with a metadata error.
 */
package com.sap.tools.ant.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class JDOEnhanceTest {

    @TempDir
    File dir;

    @Test
    void enhancesTheClassAndFailsOnABadMetadataFile() throws Exception {
        File src = AntRun.write(dir, "src/shop/Item.java",
            "package shop; public class Item { String name; public Item() { } }");
        // A return of 0 from the compiler means success; the class file goes under classes.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", new File(dir, "classes").getPath(), src.getPath()));
        AntRun.write(dir, "package.jdo", "<?xml version='1.0'?>\n<jdo><package name='shop'>"
            + "<class name='Item'><field name='name'/></class></package></jdo>\n");
        AntRun ant = AntRun.of(dir,
            "<taskdef name='jdoenhance' classname='com.sap.tools.ant.taskdefs.JDOEnhance'/>\n"
            + "<target name='main'><jdoenhance classfile='" + dir + "/classes/shop/Item.class' metadata='" + dir + "/package.jdo'"
            + " dst='" + dir + "/out' verbose='true'/></target>\n"
            + "<target name='bad'><jdoenhance classfile='" + dir + "/classes/shop/Item.class' metadata='" + dir + "/none.jdo'/></target>");
        ant.run("main");
        // The test class loader is the parent, so the interfaces the enhanced class names resolve
        // from the test classpath, while shop.Item is found in out.
        Class item = new URLClassLoader(new URL[] {new File(dir, "out").toURI().toURL()}, getClass().getClassLoader())
            .loadClass("shop.Item");
        assertTrue(Arrays.toString(item.getInterfaces()).contains("Persistable"), Arrays.toString(item.getInterfaces()));
        BuildException e = assertThrows(BuildException.class, () -> ant.run("bad"));
        assertTrue(e.getMessage().contains("metadata error"), e.getMessage());
    }
}
