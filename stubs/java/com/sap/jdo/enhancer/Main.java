/*
 * Stand-in for SAP's JDO enhancer com.sap.jdo.enhancer.Main, which can't be had. Only what
 * JDOEnhance calls: Main() and process("[-v] [-d dir] metadata classfile"). The enhancement itself
 * is handed on to the JDO enhancer that javax.jdo.JDOHelper finds (DataNucleus).
 */
package com.sap.jdo.enhancer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.jdo.JDOEnhancer;
import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;

import org.datanucleus.enhancer.asm.ClassReader;

public class Main {

    /** Returns 0 when the class was enhanced, -1 on a usage error, -2 on a metadata error. */
    public int process(String[] args) {
        boolean verbose = false;
        String dir = null;
        int i = 0;
        for (; i < args.length && args[i].startsWith("-"); i++) {
            if (args[i].equals("-v")) {
                verbose = true;
            } else if (args[i].equals("-d") && i + 1 < args.length) {
                dir = args[++i];
            } else {
                return usage("unknown option " + args[i]);
            }
        }
        if (args.length - i != 2) {
            return usage("metadata and classfile expected");
        }
        File metadata = new File(args[i]);
        File classfile = new File(args[i + 1]);
        if (!classfile.isFile()) {
            return usage("no class file " + classfile);
        }
        if (!metadata.isFile()) {
            System.err.println("JDO enhancer: no metadata file " + metadata);
            return -2;
        }
        JDOEnhancer enhancer = JDOHelper.getEnhancer();
        try {
            // The enhancer loads the class: its folder less the package's is the class path root.
            String name = new ClassReader(Files.readAllBytes(classfile.toPath())).getClassName();
            File root = classfile.getAbsoluteFile().getParentFile();
            for (int k = name.indexOf('/'); k >= 0; k = name.indexOf('/', k + 1)) {
                root = root.getParentFile();
            }
            enhancer.setClassLoader(new URLClassLoader(new URL[] {root.toURI().toURL()}, Main.class.getClassLoader()));
        } catch (IOException e) {
            return usage("cannot read " + classfile + ": " + e);
        }
        enhancer.setVerbose(verbose);
        if (dir != null) {
            enhancer.setOutputDirectory(dir);
        }
        enhancer.addFiles(new String[] {classfile.getAbsolutePath(), metadata.getAbsolutePath()});
        try {
            if (enhancer.enhance() == 0) {
                System.err.println("JDO enhancer: " + metadata + " describes no class of " + classfile);
                return -2;
            }
        } catch (JDOUserException | JDOFatalUserException e) {
            System.err.println("JDO enhancer: " + e);
            return -2;
        }
        return 0;
    }

    private static int usage(String message) {
        System.err.println("JDO enhancer: " + message + "\nusage: [-v] [-d dir] metadata classfile");
        return -1;
    }
}
