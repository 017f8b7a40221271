/*
 * Runs p4 sync on the configured view, optionally pinned to a label, and sends the output through
 * SimpleOutputHandler at a level the caller can set.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Sync;

/**
 * Synchronize with P4 repository
 *
 * has been overwritten
 *
 * @see Task
 * @see Project
 */
public class Sync extends P4Sync {
	String label;
	int logLevel=Project.MSG_VERBOSE;

    public void setProject(Project prj) {
	super.project = prj;
    }

	private String syncCmd   = "";

	public void setLabel(String label) throws BuildException  {
		if (label == null || label.equals(""))
			throw new BuildException ("P4Sync: Labels cannot be Null or Empty");

		this.label = label;
	}

    public void setForce(String force) throws BuildException {
	super.setForce(force);
    }

    public void setVerbose(int logLevel)  {
	this.logLevel = logLevel;
    }

	public void execute() throws BuildException {
		if( P4View != null)
			 syncCmd=P4View;
		if(label != null && !label.equals(""))
			 syncCmd+="@" + label;

		log ("Execing sync " + P4CmdOpts + " " +  syncCmd, Project.MSG_VERBOSE);

 	   // The -s flag makes p4 prefix each output line with its kind, such as "error:", which the
 	   // handler looks for to raise the log level.
 	   execP4Command("-s sync " + P4CmdOpts + " " +  syncCmd, new SimpleOutputHandler(this, logLevel));

	}
}
