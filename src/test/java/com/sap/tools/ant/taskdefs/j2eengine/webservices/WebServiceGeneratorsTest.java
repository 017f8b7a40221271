/*
 * Drives the WSDL and proxy generator tasks end to end inside one Ant project. A small service
 * class is compiled and jarred, a WSDL is generated from that jar, and a proxy jar is generated
 * from that WSDL, all in the main target. The proxy is then loaded through a fresh class loader to
 * check the port interface it holds. A second target points at a WSDL path that does not exist and
 * checks the failure message.
 */
package com.sap.tools.ant.taskdefs.j2eengine.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.AntRun;

class WebServiceGeneratorsTest {

    @TempDir
    File dir;

    @Test
    void wsdlFromServiceJarAndProxyJarFromThatWsdl() throws Exception {
        File src = AntRun.write(dir, "src/shop/Catalog.java", "package shop; public class Catalog {"
            + " public String price(String item, int count) { return item + count; } public void clear() { } }");
        // The system compiler is null on a runtime that has none, so this needs a JDK. A result of
        // 0 means Catalog compiled into dir/classes, which the jar step then packs into svc.jar.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir + "/classes", src.getPath()));
        // Gives both tasks the test's own class path as their nested classpath, so they can load
        // the generator classes.
        String cp = "<classpath path='${java.class.path}'/>";
        AntRun ant = AntRun.of(dir, "<property name='d' value='" + dir + "'/>\n"
            + "<taskdef name='wsdl' classname='com.sap.tools.ant.taskdefs.j2eengine.webservices.GenerateWSDL'/>\n"
            + "<taskdef name='proxy' classname='com.sap.tools.ant.taskdefs.j2eengine.webservices.GenerateProxy'/>\n"
            + "<target name='main'><jar destfile='${d}/svc.jar' basedir='${d}/classes'/>\n"
            + "<wsdl jar='${d}/svc.jar' dir='${d}/wsdl' style='rpc' hostAddress='http://localhost:8080' wsURI='urn:shop'"
            + " wsLocalName='CatalogWS'>" + cp + "</wsdl>\n"
            + "<proxy wsdl='${d}/wsdl/Catalog.wsdl' packageName='shop.proxy' jar='${d}/proxy.jar' rpcInterfaces='true'>"
            + cp + "</proxy></target>\n"
            + "<target name='broken'><proxy wsdl='${d}/missing.wsdl' packageName='p' jar='${d}/p.jar'>" + cp + "</proxy></target>");
        ant.run("main");

        String wsdl = AntRun.read(new File(dir, "wsdl/Catalog.wsdl"));
        assertTrue(wsdl.contains("targetNamespace=\"urn:shop\"") && wsdl.contains("<soap:binding style=\"rpc\"")
            && wsdl.contains("location=\"http://localhost:8080/CatalogWS\"") && wsdl.contains("type=\"xsd:int\""), wsdl);
        // Only proxy.jar is on this loader's own path, so shop.proxy.CatalogWS has to come from
        // the generated jar.
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(dir, "proxy.jar").toURI().toURL()});
        Class port = loader.loadClass("shop.proxy.CatalogWS");
        // With rpcInterfaces set, the port is expected as a Remote interface. Its methods keep the
        // service's parameter and return types and declare only RemoteException.
        assertTrue(port.isInterface() && Remote.class.isAssignableFrom(port));
        Method price = port.getMethod("price", String.class, int.class);
        assertEquals(String.class, price.getReturnType());
        assertEquals(Arrays.asList(RemoteException.class), Arrays.asList(price.getExceptionTypes()));
        assertEquals(void.class, port.getMethod("clear").getReturnType());

        // The broken target names a WSDL that no step ever writes.
        BuildException e = assertThrows(BuildException.class, () -> ant.run("broken"));
        assertEquals("[generateProxy] Generate Proxy failed", e.getMessage());
    }
}
