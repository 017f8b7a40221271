package com.sap.tools.ant.taskdefs;

import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.CommandlineJava;

/**
 * Task for generating hash-table-source-code for keyword classification.
 * This Ant-Task is a wrapper for GGPerf
 *
 */
public class GGPerf extends Task {

    private CommandlineJava commandline = new CommandlineJava();
    private String inputFile = null;
    private String outputFile = null;

    /**
     * Constructor; runs GGPerf in a separate VM with the current classpath
     */
    public GGPerf() {
        // The child JVM gets the java.class.path of the JVM running Ant, so perfect_hash.GGPerf
        // must be on that path; a taskdef classpath is not used.
        Properties p = System.getProperties();
        String cp = p.getProperty("java.class.path");
		// "java" is found through the operating system's search path.
		commandline.setVm("java");
        commandline.createVmArgument().setValue("-classpath");
        commandline.createVmArgument().setValue(cp);
        commandline.setClassname("perfect_hash.GGPerf");
    }

    /**
     * Set input file (GGPerf-spec-file).
     * See documentation of GGPerf
     * @param inFile the file name
     */
    public void setInputfile(String inFile) {
        inputFile = inFile;
    }

    /**
     * Set the output file (Java-source-file)
     * @param outFile the file name
     */
    public void setOutputfile(String outFile) {
        outputFile = outFile;
    }

    /**
     * Starting the perfect hash table generator with java-source option.
     * Throws a BuildException if the input- or
     * the ouput-filename isn't set.
     */
    public void execute() throws BuildException {
		if (inputFile == null || outputFile == null) {
			throw new BuildException("Please specify inputfile and outputfile for GGPerf");
		}
		// Arguments are appended to the same CommandlineJava on every call, so running one
		// instance twice repeats them.
		commandline.createArgument().setValue("-java");
		commandline.createArgument().setValue("-printstructure");
		commandline.createArgument().setValue(inputFile);
		commandline.createArgument().setValue(outputFile);
		log(commandline.toString(), Project.MSG_VERBOSE);
		int rc = run(commandline.getCommandline());
		if (rc != 0) {
			throw new BuildException("GGPerf failed with exit code " + rc);
		}
    }

    /**
     * run the command
     * @param command the command to execute
     * @throws BuildException on error
     */
    private int run (String[] command)
        throws BuildException {
        // Child output is logged at info level and error output at warn level.
        Execute exe = new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN), null);
        exe.setAntRun(project);
        exe.setCommandline(command);
        try {
            // The exit code is returned, and execute fails the build when it is non-zero; an
            // exception from Execute fails it as well.
            return exe.execute();
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
    
}
