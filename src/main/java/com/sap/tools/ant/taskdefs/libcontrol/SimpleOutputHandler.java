/*
 * Forwards each line of Perforce command output to the owning task's log, at the level that task
 * passes in.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Base;
import org.apache.tools.ant.taskdefs.optional.perforce.P4HandlerAdapter;

class SimpleOutputHandler extends P4HandlerAdapter
{
    P4Base parent;
    int logLevel=org.apache.tools.ant.Project.MSG_ERR;
	
    public SimpleOutputHandler(P4Base parent, int logLevel)
    {
   this.parent = parent;
   this.logLevel = logLevel;
    }
    
    /**
     * Once a line contains "error", the level switches to error and stays there for every later
     * line this handler receives.
     */
    public void process(String line) throws BuildException
    {
    if (line.indexOf("error") >= 0){
    	logLevel = org.apache.tools.ant.Project.MSG_ERR;
    }
  		parent.log(line, logLevel);
    }
}
