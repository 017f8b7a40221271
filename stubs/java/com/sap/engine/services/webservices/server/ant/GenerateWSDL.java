// Stand-in for SAP's web-service generator program
// com.sap.engine.services.webservices.server.ant.GenerateWSDL (run with key=value arguments:
// jar=, dir=, style=, sapMode, hostAddress=, wsURI=, wsLocalName=). For each public class or
// interface in the jar it writes <dir>/<SimpleName>.wsdl: a WSDL 1.1 document with one operation
// per public method declared there, its SOAP binding in the given style (default document) and a
// service at <hostAddress>/<name>. sapMode is accepted and has no effect here. Exit code 0 on
// success, 1 on a wrong argument or a failure.
package com.sap.engine.services.webservices.server.ant;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class GenerateWSDL {

    public static void main(String[] args) {
        try {
            Map a = GenerateProxy.arguments(args, "jar dir style sapMode hostAddress wsURI wsLocalName");
            File jar = new File((String) GenerateProxy.required(a, "jar"));
            File dir = new File((String) GenerateProxy.required(a, "dir"));
            String style = a.containsKey("style") ? (String) a.get("style") : "document";
            String host = a.containsKey("hostAddress") ? (String) a.get("hostAddress") : "http://localhost:50000";
            dir.mkdirs();
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, GenerateWSDL.class.getClassLoader());
            JarFile jf = new JarFile(jar);
            int count = 0;
            for (Enumeration e = jf.entries(); e.hasMoreElements(); ) {
                String name = ((JarEntry) e.nextElement()).getName();
                if (!name.endsWith(".class") || name.indexOf('$') >= 0) {
                    continue;
                }
                Class c = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                if (Modifier.isPublic(c.getModifiers())) {
                    File wsdl = new File(dir, c.getSimpleName() + ".wsdl");
                    write(c, wsdl, style, host, (String) a.get("wsURI"), (String) a.get("wsLocalName"));
                    System.out.println("WSDL for " + c.getName() + " written to " + wsdl);
                    count++;
                }
            }
            jf.close();
            if (count == 0) {
                throw new IllegalArgumentException("no public class in " + jar);
            }
        } catch (Exception e) {
            System.err.println("GenerateWSDL failed: " + e);
            System.exit(1);
        }
    }

    private static void write(Class c, File wsdl, String style, String host, String uri, String localName) throws Exception {
        String name = localName != null ? localName : c.getSimpleName();
        String ns = uri != null ? uri : "urn:" + c.getName();
        PrintWriter w = new PrintWriter(wsdl, "UTF-8");
        w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w.println("<definitions name=\"" + name + "\" targetNamespace=\"" + ns + "\" xmlns:tns=\"" + ns + "\""
            + " xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        Method[] methods = c.getDeclaredMethods();
        StringBuffer ops = new StringBuffer();
        StringBuffer bindings = new StringBuffer();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!Modifier.isPublic(m.getModifiers())) {
                continue;
            }
            w.println("  <message name=\"" + m.getName() + "Request\">");
            Class[] params = m.getParameterTypes();
            for (int p = 0; p < params.length; p++) {
                w.println("    <part name=\"arg" + p + "\" type=\"" + xsd(params[p]) + "\"/>");
            }
            w.println("  </message>");
            w.println("  <message name=\"" + m.getName() + "Response\">");
            if (m.getReturnType() != void.class) {
                w.println("    <part name=\"return\" type=\"" + xsd(m.getReturnType()) + "\"/>");
            }
            w.println("  </message>");
            ops.append("    <operation name=\"" + m.getName() + "\"><input message=\"tns:" + m.getName()
                + "Request\"/><output message=\"tns:" + m.getName() + "Response\"/></operation>\n");
            bindings.append("    <operation name=\"" + m.getName() + "\"><soap:operation soapAction=\"\"/>"
                + "<input><soap:body use=\"literal\" namespace=\"" + ns + "\"/></input>"
                + "<output><soap:body use=\"literal\" namespace=\"" + ns + "\"/></output></operation>\n");
        }
        w.print("  <portType name=\"" + name + "\">\n" + ops + "  </portType>\n");
        w.print("  <binding name=\"" + name + "Binding\" type=\"tns:" + name + "\">\n"
            + "    <soap:binding style=\"" + style + "\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"
            + bindings + "  </binding>\n");
        w.println("  <service name=\"" + name + "Service\"><port name=\"" + name + "Port\" binding=\"tns:" + name
            + "Binding\"><soap:address location=\"" + host + "/" + name + "\"/></port></service>");
        w.println("</definitions>");
        w.close();
    }

    private static final Map XSD = new HashMap();
    static {
        String[] pairs = {"java.lang.String", "string", "int", "int", "long", "long", "boolean", "boolean",
            "double", "double", "float", "float", "short", "short", "byte", "byte"};
        for (int i = 0; i < pairs.length; i += 2) {
            XSD.put(pairs[i], pairs[i + 1]);
        }
    }

    private static String xsd(Class type) {
        String t = (String) XSD.get(type.getName());
        return "xsd:" + (t != null ? t : "anyType");
    }

    /** The Java type of an XML Schema type name ("xsd:int" gives "int"); unknown types give Object. */
    static String javaType(String xsdType) {
        String local = xsdType.substring(xsdType.indexOf(':') + 1);
        for (java.util.Iterator i = XSD.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getValue().equals(local)) {
                return (String) e.getKey();
            }
        }
        return "Object";
    }
}
