package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Base;

public class P4Add extends P4Base {

    int logLevel = Project.MSG_VERBOSE;

    public String change = null;

    public void setChange(String change) {
   this.change = change;
    }

    /**
     * A given change number replaces any other P4 options with "-c <change>". Files are opened
     * with type binary+S.
     */
    public void execute() throws BuildException {
   // Even though we have used the verbose flag, in case of error we must see
   // what went wrong. So, in case of error, the output display level is reset to ERR
   if (change != null)
       P4CmdOpts = "-c " + change;
   // A view is required.
   if (P4View == null || P4View.length() == 0)
       throw new BuildException("No view specified to edit");
   execP4Command("add -t binary+S " + P4CmdOpts + " " + P4View, 
            new SimpleOutputHandler(this, logLevel));
    }
}
