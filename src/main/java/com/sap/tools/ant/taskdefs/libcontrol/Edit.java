/*
 * Subclasses P4Edit only so callers can assign the Ant project directly.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Edit;

/**
 * Provides Perforce functionality.
 */
public class Edit extends P4Edit {

    public void setProject (Project prj) {
        super.project = prj;
    }

}
