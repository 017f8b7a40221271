/*
 * Runs the JDO enhancer in the same JVM over one class file and one metadata file. execute first
 * requires classfile and metadata, logs the settings, and then builds the argument array with
 * createCommand. It passes that array to Main.process and turns any non-zero result into a
 * BuildException.
 */
package com.sap.tools.ant.taskdefs;

import com.sap.jdo.enhancer.Main;

import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class JDOEnhance extends Task {

    private String destdir = null;
    private String classfile = null;
    private String metadata = null;
    public boolean verbose = false;

    public void setVerbose(boolean aVerbose) {
	verbose = aVerbose;
    }

    public void setDst(String aDst) {
	destdir = aDst;
    }

    public void setClassfile(String aClassfile) {
	classfile = aClassfile;
    }

    public void setMetadata(String aMetadata) {
	metadata = aMetadata;
    }

    public void execute() throws BuildException {
	if (classfile == null || metadata == null) {
	    throw new BuildException(
	      "The values of the \"classfile\" and \"metadata\" attributes must be provided.");
	}

	log("Using classfile: " + classfile, Project.MSG_INFO);
	log("Using metadata : " + metadata, Project.MSG_INFO);
	if (destdir != null) {
	    log("Using dst      : " + destdir, Project.MSG_INFO);
	}
	
	// A zero result means success. -1 is reported as a usage error, -2 as a metadata error, and
	// any other non-zero value as an internal error.
	int err = run(createCommand());
	if (err != 0) {
	    switch (err) {
            case -1:
            throw new BuildException("JDO enhancer failed because of usage error.");
            
            case -2:
            throw new BuildException("JDO enhancer failed because of metadata error.");

	    default:
            throw new BuildException("JDO enhancer failed because of internal Error.");
	    }
	}
    }
    
    private int run(String [] command) throws BuildException {
        try {
			Main enhancer = new Main();
            return enhancer.process(command);
        } catch (RuntimeException ex) {
            ex.printStackTrace(System.out);
	    	throw new BuildException("JDO enhancer failed with internal exception", ex);
        }
    }

    /**
     * Options must come before the positional arguments, and metadata precedes classfile. For
     * example, verbose true with destdir "out" gives {"-v", "-d", "out", metadata, classfile}.
     */
    String[] createCommand() {
	ArrayList list = new ArrayList();

	if (verbose) {
	    list.add("-v");
	}

	if (destdir != null) {
	    list.add("-d");
	    list.add(destdir);
	}
	list.add(metadata);
	list.add(classfile);

	int size = list.size();
	String command[] = new String[size];
	for (int i = 0; i < size; i++) {
	    command[i] = (String)(list.get(i));
	}
	
	return command;
    }

}
