/*
 * Reuses Ant's Perforce revert task, except that setting the project only assigns the inherited
 * project field.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Revert;

/**
 * Provides Perforce functionality.
 */
public class Revert extends P4Revert {

    public void setProject (Project prj) {
        super.project = prj;
    }

}
