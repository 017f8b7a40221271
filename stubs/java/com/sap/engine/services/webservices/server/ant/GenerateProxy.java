// Stand-in for SAP's web-service generator program
// com.sap.engine.services.webservices.server.ant.GenerateProxy (run with key=value arguments:
// wsdl=, packageName=, jar=, and the flags standalone, rpcStyleMethods, rpcInterfaces). It reads the
// WSDL 1.1 document (file or URL) and writes the proxy jar: per portType a Java interface in the
// package, one method per operation with the parameters and return type of its messages, each
// throwing java.rmi.RemoteException (rpcInterfaces: the interface extends java.rmi.Remote), compiled
// and packed with its source. standalone and rpcStyleMethods are accepted and have no effect here.
// Exit code 0 on success, 1 on a wrong argument or a failure.
package com.sap.engine.services.webservices.server.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenerateProxy {

    static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

    public static void main(String[] args) {
        try {
            Map a = arguments(args, "wsdl packageName jar standalone rpcStyleMethods rpcInterfaces");
            String wsdl = (String) required(a, "wsdl");
            String pkg = (String) required(a, "packageName");
            File jar = new File((String) required(a, "jar"));
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new File(wsdl).exists() ? new File(wsdl).toURI().toString() : wsdl);

            File work = Files.createTempDirectory("proxy").toFile();
            File src = new File(work, pkg.replace('.', '/'));
            src.mkdirs();
            List sources = new ArrayList();
            NodeList portTypes = doc.getElementsByTagNameNS(WSDL, "portType");
            for (int i = 0; i < portTypes.getLength(); i++) {
                Element pt = (Element) portTypes.item(i);
                File java = new File(src, pt.getAttribute("name") + ".java");
                writeInterface(doc, pt, pkg, a.containsKey("rpcInterfaces"), java);
                sources.add(java.getPath());
            }
            if (sources.isEmpty()) {
                throw new IllegalArgumentException("no portType in " + wsdl);
            }
            sources.add(0, "-d");
            sources.add(1, work.getPath());
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) sources.toArray(new String[0])) != 0) {
                throw new IllegalStateException("the proxy classes do not compile");
            }
            JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
            File[] files = src.listFiles();
            for (int i = 0; i < files.length; i++) {
                out.putNextEntry(new JarEntry(pkg.replace('.', '/') + "/" + files[i].getName()));
                out.write(Files.readAllBytes(files[i].toPath()));
            }
            out.close();
            Files.walk(work.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            System.out.println("proxy for " + wsdl + " written to " + jar);
        } catch (Exception e) {
            System.err.println("GenerateProxy failed: " + e);
            System.exit(1);
        }
    }

    private static void writeInterface(Document doc, Element portType, String pkg, boolean remote, File java) throws Exception {
        PrintWriter w = new PrintWriter(java, "UTF-8");
        w.println("package " + pkg + ";");
        w.println("public interface " + portType.getAttribute("name") + (remote ? " extends java.rmi.Remote" : "") + " {");
        NodeList ops = portType.getElementsByTagNameNS(WSDL, "operation");
        for (int i = 0; i < ops.getLength(); i++) {
            Element op = (Element) ops.item(i);
            List in = parts(doc, op, "input");
            List out = parts(doc, op, "output");
            StringBuffer params = new StringBuffer();
            for (int p = 0; p < in.size(); p++) {
                Element part = (Element) in.get(p);
                params.append(p > 0 ? ", " : "").append(GenerateWSDL.javaType(part.getAttribute("type")))
                    .append(' ').append(part.getAttribute("name"));
            }
            String result = out.isEmpty() ? "void" : GenerateWSDL.javaType(((Element) out.get(0)).getAttribute("type"));
            w.println("    " + result + " " + op.getAttribute("name") + "(" + params + ") throws java.rmi.RemoteException;");
        }
        w.println("}");
        w.close();
    }

    /** The parts of the message an operation's input or output names. */
    private static List parts(Document doc, Element op, String direction) {
        List result = new ArrayList();
        NodeList io = op.getElementsByTagNameNS(WSDL, direction);
        if (io.getLength() == 0) {
            return result;
        }
        String message = ((Element) io.item(0)).getAttribute("message");
        message = message.substring(message.indexOf(':') + 1);
        NodeList messages = doc.getElementsByTagNameNS(WSDL, "message");
        for (int i = 0; i < messages.getLength(); i++) {
            Element m = (Element) messages.item(i);
            if (m.getAttribute("name").equals(message)) {
                NodeList parts = m.getElementsByTagNameNS(WSDL, "part");
                for (int p = 0; p < parts.getLength(); p++) {
                    result.add(parts.item(p));
                }
            }
        }
        return result;
    }

    /** Reads key=value arguments and bare flags (a flag maps to ""); unknown keys are refused. */
    static Map arguments(String[] args, String keys) {
        Map a = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String key = eq < 0 ? args[i] : args[i].substring(0, eq);
            if ((" " + keys + " ").indexOf(" " + key + " ") < 0) {
                throw new IllegalArgumentException("unknown argument " + args[i]);
            }
            a.put(key, eq < 0 ? "" : args[i].substring(eq + 1));
        }
        return a;
    }

    static Object required(Map a, String key) {
        if (!a.containsKey(key)) {
            throw new IllegalArgumentException("argument " + key + "= is missing");
        }
        return a.get(key);
    }
}
