/*
 * Shared code of the stand-ins for SAP's generators com.sap.{commonmodel|dictionary|webdynpro}
 * .generation.ant.GenerationAnt, which can't be had (this base is no SAP class). Only what
 * CMGenAntTask, DDGenAntTask and WDGenAntTask call: setAntTask, main, isErrorIndicator,
 * clearAntTask and the COMMAND_PARAMETER_* and DEFAULT_VENDOR constants.
 *
 * Each file under -sourcepath is a source object named by its file name up to the first dot; the
 * flags -model, -component, -componentinterfacedefinition, -simpletype, -structure and -dbtable
 * (comma lists) pick objects by name, else all are taken. For each object a Java class of that
 * name is written under -targetpath, in the -package given or else the package of its folder, with
 * the first word of each line of the source as a String constant of ELEMENTS. -test generates
 * nothing but the checks. A named object that isn't found, or no object at all, sets the error
 * indicator.
 */
package com.sap.generation.ant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class GenerationAntBase {

    public static final String COMMAND_PARAMETER_SOURCEPATH = "-sourcepath";
    public static final String COMMAND_PARAMETER_TARGETPATH = "-targetpath";
    public static final String COMMAND_PARAMETER_PACKAGE = "-package";
    public static final String COMMAND_PARAMETER_TEST = "-test";
    public static final String COMMAND_PARAMETER_LANGUAGE = "-language";
    public static final String COMMAND_PARAMETER_ADDPATHS = "-addpaths";
    public static final String COMMAND_PARAMETER_DEPLOYMENT = "-deployment";
    public static final String COMMAND_PARAMETER_ARCHIVE_NAME = "-archivename";
    public static final String COMMAND_PARAMETER_VENDOR = "-vendor";
    public static final String COMMAND_PARAMETER_DC_NAME = "-dcname";
    public static final String COMMAND_PARAMETER_MODEL = "-model";
    public static final String COMMAND_PARAMETER_COMPONENT = "-component";
    public static final String COMMAND_PARAMETER_COMPONENT_INTERFACE_DEFINITION = "-componentinterfacedefinition";
    public static final String COMMAND_PARAMETER_SIMPLE_TYPE = "-simpletype";
    public static final String COMMAND_PARAMETER_STRUCTURE = "-structure";
    public static final String COMMAND_PARAMETER_DB_TABLE = "-dbtable";
    public static final String DEFAULT_VENDOR = "sap.com";

    private static final List FLAGS = Arrays.asList(new String[] {COMMAND_PARAMETER_TEST, COMMAND_PARAMETER_DEPLOYMENT});
    private static final List PICKS = Arrays.asList(new String[] {COMMAND_PARAMETER_MODEL, COMMAND_PARAMETER_COMPONENT,
        COMMAND_PARAMETER_COMPONENT_INTERFACE_DEFINITION, COMMAND_PARAMETER_SIMPLE_TYPE, COMMAND_PARAMETER_STRUCTURE,
        COMMAND_PARAMETER_DB_TABLE});

    private static Task antTask;
    private static boolean errorIndicator;

    public static void setAntTask(Task task) {
        antTask = task;
    }

    public static void clearAntTask() {
        antTask = null;
    }

    public static boolean isErrorIndicator() {
        return errorIndicator;
    }

    /** Runs the generator named kind on the command line args. */
    protected static void generate(String kind, String[] args) {
        errorIndicator = false;
        Map options = new HashMap();
        List picked = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (FLAGS.contains(args[i])) {
                options.put(args[i], "true");
            } else if (i + 1 < args.length) {
                options.put(args[i], args[i + 1]);
                if (PICKS.contains(args[i])) {
                    picked.addAll(Arrays.asList(args[i + 1].split("\\s*,\\s*")));
                }
                i++;
            }
        }
        String source = (String) options.get(COMMAND_PARAMETER_SOURCEPATH);
        String target = (String) options.get(COMMAND_PARAMETER_TARGETPATH);
        if (source == null || target == null || !new File(source).isDirectory()) {
            error(kind + " generator: sourcepath " + source + " is no folder or targetpath is missing");
            return;
        }
        DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(source);
        ds.scan();
        String[] files = ds.getIncludedFiles();
        List found = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            String rel = files[i].replace(File.separatorChar, '/');
            String name = rel.substring(rel.lastIndexOf('/') + 1).split("\\.")[0];
            if (!picked.isEmpty() && !picked.contains(name)) {
                continue;
            }
            found.add(name);
            String pkg = (String) options.get(COMMAND_PARAMETER_PACKAGE);
            if (pkg == null) {
                pkg = rel.lastIndexOf('/') < 0 ? "" : rel.substring(0, rel.lastIndexOf('/')).replace('/', '.');
            }
            File out = new File(target, (pkg.length() > 0 ? pkg.replace('.', '/') + "/" : "") + name + ".java");
            if (options.containsKey(COMMAND_PARAMETER_TEST)) {
                log(kind + " generator: test mode, " + out + " not written");
                continue;
            }
            try {
                StringBuffer java = new StringBuffer("// Generated by the " + kind + " generator from " + rel + ".\n");
                if (pkg.length() > 0) {
                    java.append("package " + pkg + ";\n\n");
                }
                java.append("public class " + name + " {\n    public static final String[] ELEMENTS = {");
                Iterator lines = Files.readAllLines(new File(source, files[i]).toPath()).iterator();
                for (String sep = ""; lines.hasNext();) {
                    String[] words = ((String) lines.next()).trim().split("\\s+");
                    if (words[0].length() > 0 && !words[0].startsWith("#")) {
                        java.append(sep + "\"" + words[0].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                        sep = ", ";
                    }
                }
                java.append("};\n}\n");
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), java.toString().getBytes("UTF-8"));
                log(kind + " generator: wrote " + out);
            } catch (IOException e) {
                error(kind + " generator: " + e);
            }
        }
        for (Iterator it = picked.iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (!found.contains(name)) {
                error(kind + " generator: no " + name + " in " + source);
            }
        }
        if (found.isEmpty()) {
            error(kind + " generator: nothing to generate in " + source);
        }
    }

    private static void error(String message) {
        errorIndicator = true;
        if (antTask != null) {
            antTask.log(message, Project.MSG_ERR);
        } else {
            System.err.println(message);
        }
    }

    private static void log(String message) {
        if (antTask != null) {
            antTask.log(message);
        } else {
            System.out.println(message);
        }
    }
}
