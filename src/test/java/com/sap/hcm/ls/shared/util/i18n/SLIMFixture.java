package com.sap.hcm.ls.shared.util.i18n;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;
import com.sap.slim.SLIMServer;

import testutil.AntRun;

/** Inputs the string-table tests share: tables, compiled classes and forked program runs. */
public class SLIMFixture {

    /** A string table with a GENERAL header (original language EN) around the given STRING elements. */
    public static File table(File dir, String name, String uid, String strings) throws IOException {
        return table(dir, name, "STRINGTABLE", uid, strings);
    }

    public static File table(File dir, String name, String root, String uid, String strings) throws IOException {
        return AntRun.write(dir, name, "<?xml version='1.0' encoding='UTF-8'?>\n<" + root + ">\n"
            + "  <GENERAL><UID DESCRIPTION='t/Texts'>" + uid + "</UID><RESPONSIBLE>me</RESPONSIBLE>"
            + "<PACKAGE>pkg</PACKAGE><DOMAIN>HR</DOMAIN><ORIGLANG>EN</ORIGLANG><DESCRIPTION>texts</DESCRIPTION></GENERAL>\n"
            + strings + "</" + root + ">\n");
    }

    /** Uploads the table in each language to the server, as the translators' side would. */
    public static SLIM_StringTable upload(File table, SLIMServer server, String release, String... langs) throws Exception {
        SLIM_StringTable slimST = SLIM_StringTable.parseStringTable(table.getPath(), false);
        SLIMTransport.enableDebug(false);
        for (int i = 0; i < langs.length; i++) {
            SLIMTransport.uploadSLIM(slimST, SLIM_StringTable.createHelpFileLoader(table), release, server.getURL(), langs[i]);
        }
        return slimST;
    }

    /** A STRING with an English label and, unless null, labels in other languages ("de", "Hallo", ...). */
    public static String string(String name, String en, String... others) {
        StringBuilder sb = new StringBuilder("  <STRING NAME='" + name + "' TYPE='XTXT' MAXLEN='0'><LABEL LANG='en'>" + en + "</LABEL>");
        for (int i = 0; i < others.length; i += 2) {
            sb.append("<LABEL LANG='").append(others[i]).append("'>").append(others[i + 1]).append("</LABEL>");
        }
        return sb.append("</STRING>\n").toString();
    }

    /** Compiles the Java source of class pkg.name into dir. */
    public static void compile(File dir, String className, String source) throws IOException {
        File src = AntRun.write(dir, className.replace('.', '/') + ".java", source);
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath());
        if (rc != 0) throw new IllegalStateException("compile failed: " + className);
    }

    /** Runs a main class in a new JVM (dir first on the class path, working directory dir); returns its output. */
    public static String java(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "jdk.jartool/sun.tools.jar=ALL-UNNAMED",
            "-cp", dir.getPath() + File.pathSeparator + System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("exit " + p.exitValue() + ":\n" + out);
        return out;
    }

    public static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
