/*
 * Extends P4Change with a project setter and a way to delete the change list numbered by the
 * p4.change property.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Change;

/**
 * Provides Perforce functionality.
 */
public class Change extends P4Change {
    /**
     * Level for the output of the delete command.
     */
    int         logLevel = Project.MSG_VERBOSE;
    public void setProject (Project prj) {
        super.project = prj;
    }
    /**
     * Deletes a change list.
     */
    public void deleteChangeList () {
        // The p4.change property must already be set before this is called.
        String  strCmd;
        strCmd =
            new String ("change -d "
                        + super.project.getProperty ("p4.change"));
        execP4Command (strCmd, new SimpleOutputHandler (this, logLevel));
    }
}
