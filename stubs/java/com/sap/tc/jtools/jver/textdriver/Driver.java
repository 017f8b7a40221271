/*
 * Stand-in for SAP's JVer test driver com.sap.tc.jtools.jver.textdriver.Driver, which can't be had.
 * It takes the command line JVerTask builds: options (-c, -v, -x and -Version alone; -a, -addlistener,
 * -config, -d, -i, -L, -p, -selftestpath, -t, -u and -X with a value) and test class names, in any
 * order; the tests run once all options are read. Each test class is made with its no-argument
 * constructor and every public method test*() is run: one that throws flops, a class that can't be
 * loaded or has no test method is a warning. With -x the results go as XML to the -X file (else to
 * standard output). Exit code: 0 all passed, 1 flops, 2 warnings, 3 both.
 */
package com.sap.tc.jtools.jver.textdriver;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Driver {

    private static final List VALUED = Arrays.asList(new String[] {"-a", "-addlistener", "-config", "-d",
        "-i", "-L", "-p", "-selftestpath", "-t", "-u", "-X"});

    public static void main(String[] args) throws IOException {
        boolean verbose = false;
        boolean xml = false;
        String xmlFile = null;
        int flops = 0;
        int warnings = 0;
        StringBuffer report = new StringBuffer("<jver>\n");
        List tests = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (VALUED.contains(arg)) {
                if (arg.equals("-X")) {
                    xmlFile = args[i + 1];
                }
                i++;
            } else if (arg.equals("-v")) {
                verbose = true;
            } else if (arg.equals("-x")) {
                xml = true;
            } else if (arg.equals("-Version")) {
                System.out.println("JVer text driver (stand-in)");
            } else if (!arg.startsWith("-")) {
                tests.add(arg);
            }
        }
        for (int t = 0; t < tests.size(); t++) {
            String arg = (String) tests.get(t);
            String result;
            try {
                Class test = Class.forName(arg);
                Object instance = test.getConstructor().newInstance();
                Method[] methods = test.getMethods();
                int run = 0;
                for (int m = 0; m < methods.length; m++) {
                    if (!methods[m].getName().startsWith("test") || methods[m].getParameterTypes().length > 0
                            || Modifier.isStatic(methods[m].getModifiers())) {
                        continue;
                    }
                    run++;
                    String name = arg + "." + methods[m].getName();
                    try {
                        methods[m].invoke(instance);
                        result = "passed";
                    } catch (InvocationTargetException e) {
                        flops++;
                        result = "flopped";
                        System.out.println("FLOP " + name + ": " + e.getTargetException());
                    }
                    if (verbose) {
                        System.out.println(name + " " + result);
                    }
                    report.append("  <test name=\"" + name + "\" result=\"" + result + "\"/>\n");
                }
                if (run == 0) {
                    warnings++;
                    System.out.println("WARNING " + arg + ": no test methods");
                    report.append("  <warning test=\"" + arg + "\">no test methods</warning>\n");
                }
            } catch (Exception e) {
                warnings++;
                System.out.println("WARNING " + arg + ": " + e);
                report.append("  <warning test=\"" + arg + "\">cannot run</warning>\n");
            }
        }
        report.append("</jver>\n");
        if (xml) {
            PrintWriter out = xmlFile != null ? new PrintWriter(new FileWriter(xmlFile)) : new PrintWriter(System.out);
            out.print(report);
            out.close();
        }
        System.out.println("flops: " + flops + ", warnings: " + warnings);
        System.exit((flops > 0 ? 1 : 0) + (warnings > 0 ? 2 : 0));
    }
}
