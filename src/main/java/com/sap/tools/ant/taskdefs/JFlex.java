/*
 * Runs JFlex.Main as a separate java process on a lexical definition file. The constructor sets up
 * the VM part of the command line once. execute then appends the output directory, quiet and input
 * file arguments, and runs the process through Ant's Execute. A non-zero exit code fails the
 * build.
 */
package com.sap.tools.ant.taskdefs;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.CommandlineJava;

public class JFlex extends Task
{
	/**
	 * The commandline object representing the
	 * ant command line with arguments for 
	 * starting a java program.
	 */
	private CommandlineJava commandline = new CommandlineJava();

	/**
	 * Directory that contains the generated java
	 * files.
	 */
	private File destinationDir = null; 

	/**
	 * File with the lexical definition.
	 */
	private File inputFile = null;
    
	public JFlex()
	{
		// configure the commandline object
		Properties systemProperties = System.getProperties();
		// The class path of the JVM running Ant is handed to the child process, so JFlex.Main must
		// already be on that class path.
		String classpath = systemProperties.getProperty("java.class.path");

		commandline.setVm("java");
		commandline.createVmArgument().setValue("-classpath");
		commandline.createVmArgument().setValue(classpath);
		commandline.setClassname("JFlex.Main");
	}

	public void setFile(File file)
	{
		inputFile = file;
	}

	public void setDestdir(File destinationDir)
	{
		this.destinationDir = destinationDir;
	}

	public void execute() throws BuildException
	{
		// check mandatory attributes
		if (inputFile == null)
		{
			throw new BuildException("Please specify a inputfile for JFlex");
		}

		// set outputDir
		if (destinationDir != null)
		{
			// Without this option, the output directory is left to JFlex's own defaults.
			commandline.createArgument().setValue("-d");
			commandline.createArgument().setValue(destinationDir.toString());
		}

		// disable jflex logging
		commandline.createArgument().setValue("-q");

		// set inputfile
		commandline.createArgument().setValue(inputFile.toString());

		// run jflex
		log(commandline.toString(), Project.MSG_VERBOSE);
		// The logged text and the executed arguments come from the same commandline object, so
		// they match.
		int exitCode = run(commandline.getCommandline());
		if (exitCode != 0)
		{
			throw new BuildException("JFlex returned exit code " + exitCode);
		}
	}

    private int run(String [] command) throws BuildException
    {
    	// The child's standard output is logged at info level and its error stream at warning
    	// level.
    	Execute exe = new Execute(new LogStreamHandler(this,
	    					       Project.MSG_INFO,
	    					       Project.MSG_WARN), null);
    	// Execute uses the project when it needs Ant's helper for launching processes.
    	exe.setAntRun(project);
    	exe.setCommandline(command);
		
		try {
			return exe.execute();
		} catch (Exception e) {
			throw new BuildException(e);
		}
    }
}
