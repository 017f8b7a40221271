package com.sap.tools.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.compilers.CompilerAdapter;
import org.apache.tools.ant.taskdefs.compilers.CompilerAdapterFactory;
import org.apache.tools.ant.taskdefs.compilers.DefaultCompilerAdapter;
import org.apache.tools.ant.types.Path;

/**
 * Compiler adapter that applies compiler settings from central build properties.
 */
public class SAPJavac extends DefaultCompilerAdapter {

    public SAPJavac() {
    }

    /**
     * Compiles the source files with the settings defined via properties.
     *
     * @exception BuildException If the call of the compiler class has problems.
     */
    public boolean execute() throws BuildException {
        // The initial value is kept for the error message in case an exception occurs before the
        // compiler is chosen.
        String compilerImpl = "modern"; // default compiler;

        try {
            // Fetch the properties which could influence the compiler settings.
            String compDebug = project.getProperty("central.build.compiler.debug");
            String compOptimize = project.getProperty("central.build.compiler.optimize");
            String compDeprecation = project.getProperty("central.build.compiler.deprecation");
            String compVerbose = project.getProperty("central.build.compiler.verbose");
            String compEncoding = project.getProperty("central.build.compiler.encoding");
            String compTarget = project.getProperty("central.build.compiler.target");
            String compSource = project.getProperty("central.build.compiler.source");
            String compBootClassPath = project.getProperty("central.build.compiler.bootclasspath");
            String compCompiler = project.getProperty("central.build.compiler.compiler");
            String compFork = project.getProperty("central.build.compiler.fork");

            // Explicit set forking.
            if (compFork != null) {
                // Values are trimmed and compared without case. "on"/"true" and "off"/"false" set
                // the flag; any other value leaves the task's setting as it was. The same rule
                // applies to debug, optimize, deprecation and verbose.
                compFork = compFork.trim().toLowerCase();
                if (compFork.equals("on") || compFork.equals("true")) {
                    attributes.setFork(true);
                } else if (compFork.equals("off") || compFork.equals("false")) {
                    attributes.setFork(false);
                }
            }

            // Define compiler to start. Check if forking is set.
            if (attributes.isForkedJavac()) {
                compilerImpl = "extJavac";
            } else {
                if (compCompiler != null) {
                    compilerImpl = compCompiler;
                } else {
                    compilerImpl = "modern";
                }
            }

            // Explicit set debugging.
            if (compDebug != null) {
                // Convert to definite values.
                compDebug = compDebug.trim().toLowerCase();
                if (compDebug.equals("on") || compDebug.equals("true")) {
                    attributes.setDebug(true);
                } else if (compDebug.equals("off") || compDebug.equals("false")) {
                    attributes.setDebug(false);
                }
            }

            // Explicit set optimization.
            if (compOptimize != null) {
                // Convert to definite values.
                compOptimize = compOptimize.trim().toLowerCase();
                if (compOptimize.equals("on") || compOptimize.equals("true")) {
                    attributes.setOptimize(true);
                } else if (compOptimize.equals("off") || compOptimize.equals("false")) {
                    attributes.setOptimize(false);
                }
            }

            // Explicit set deprecation.
            if (compDeprecation != null) {
                // Convert to definite values.
                compDeprecation = compDeprecation.trim().toLowerCase();
                if (compDeprecation.equals("on") || compDeprecation.equals("true")) {
                    attributes.setDeprecation(true);
                } else if (compDeprecation.equals("off") || compDeprecation.equals("false")) {
                    attributes.setDeprecation(false);
                }
            }

            // Explicit set verbosity.
            if (compVerbose != null) {
                // Convert to definite values.
                compVerbose = compVerbose.trim().toLowerCase();
                if (compVerbose.equals("on") || compVerbose.equals("true")) {
                    attributes.setVerbose(true);
                } else if (compVerbose.equals("off") || compVerbose.equals("false")) {
                    attributes.setVerbose(false);
                }
            }

            // Explicit set target. The higher value of "target" wins.
            // Set new value if the current is null or the new one is higher.
            String currentTarget = attributes.getTarget();
            // The target is only ever raised, never lowered. With 1.4 set on the task, a property
            // of 1.5 gives 1.5, while 1.3 keeps 1.4. If either value is not a float, the strings
            // are compared with compareTo instead.
            if (compTarget != null) {
                // If current value present, check if new value is higher
                if (currentTarget != null) {
                    try {
                        float srcExt = Float.parseFloat(compTarget);
                        float srcSet = Float.parseFloat(currentTarget);
                        if (srcExt > srcSet) {
                            attributes.setTarget(compTarget);
                        }
                    } catch (NumberFormatException exception) {
                        // Not a number, so compare lexically.
                        if (compTarget.compareTo(currentTarget) > 0) {
                            attributes.setTarget(compTarget);
                        }
                    }
                } else {
                    // Set new higher value.
                    attributes.setTarget(compTarget);
                }
            }

            // Explicit set source. The higher value of "source" wins.
            // Set new value if the current is null or the new one is higher.
            String currentSource = attributes.getSource();
            // The source follows the same rule as the target: it is raised only, comparing
            // numerically and falling back to string order.
            if (compSource != null) {
                // If current value present, check if new value is higher
                if (currentSource != null) {
                    try {
                        float srcExt = Float.parseFloat(compSource);
                        float srcSet = Float.parseFloat(currentSource);
                        if (srcExt > srcSet) {
                            attributes.setSource(compSource);
                        }
                    } catch (NumberFormatException exception) {
                        // Not a number, so compare lexically.
                        if (compSource.compareTo(currentSource) > 0) {
                            attributes.setSource(compSource);
                        }
                    }
                } else {
                    // Set new higher value.
                    attributes.setSource(compSource);
                }
            }

            // Explicit set bootclasspath.
            if (compBootClassPath != null) {
                // The property replaces any bootclasspath set on the task entirely.
                Path BootClassPath = new Path(project, compBootClassPath);
                attributes.setBootclasspath(BootClassPath);
            }

            // Set CompilerClasspath, if not defined.
            if (compileClasspath == null) {
                // With no classpath on the task, an empty path is set on both the task and this
                // adapter, so the classpath listing below has a path to read.
                attributes.setClasspath(new Path(project));
                compileClasspath = new Path(project);
            }

            // Explicit set encoding.
            if (compEncoding != null) {
                // The encoding overrides the task's value unconditionally, unlike target and
                // source.
                attributes.setEncoding(compEncoding);
            }

            // Print compiler settings.
            attributes.log("Settings:");
            attributes.log("  debug:         " + (attributes.getDebug() ? "on" : "off"));
            attributes.log("  optimize:      " + (attributes.getOptimize() ? "on" : "off"));
            attributes.log("  deprecation:   " + (attributes.getDeprecation() ? "on" : "off"));
            attributes.log("  verbose:       " + (attributes.getVerbose() ? "on" : "off"));
            attributes.log("  encoding:      "
                    + (attributes.getEncoding() == null ? "default" : attributes.getEncoding()));
            attributes.log("  target:        "
                    + (attributes.getTarget() == null ? "default" : attributes.getTarget()));
            attributes.log("  source:        "
                    + (attributes.getSource() == null ? "default" : attributes.getSource()));
            attributes.log("  fork:          "
                    + (attributes.isForkedJavac() ? "on" : "off"));
            attributes.log("  bootclasspath: "
                    + (attributes.getBootclasspath() == null ? "default" : attributes.getBootclasspath().toString()));
            // Print classpath to see if everything is ok.
            String[] cpArray = getCompileClasspath().list();
            attributes.log("  Used Classpath:");
            if (cpArray.length > 0) {
                for (int i = 0; i < cpArray.length; i++) {
                    File file = new File(cpArray[i]);
                    attributes.log("    " + file.getName() + " - (" + file.getAbsolutePath() + ")");
                }
            } else {
                attributes.log("    Classpath is empty");
            }

            // Compile the java classes with settings defined via properties.
            CompilerAdapter compiler = CompilerAdapterFactory.getCompiler(compilerImpl, attributes);
            // The delegate picks -source, -target and -g by the task's compiler name: let it see its own.
            String self = attributes.getCompilerVersion();
            attributes.setCompiler(compilerImpl);
            compiler.setJavac(attributes);
            try {
                return compiler.execute();
            } finally {
                attributes.setCompiler(self);
            }
        } catch (Exception ex) {
            // A BuildException is rethrown as it is; other exceptions are wrapped with the name of
            // the compiler that was chosen.
            if (ex instanceof BuildException) {
                throw (BuildException)ex;
            }
            throw new BuildException("Error starting" + " " + compilerImpl + " compiler", ex, location);
        }
    }

}
