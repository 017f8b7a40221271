/*
 * Subclasses P4Add only so callers can assign the Ant project directly.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.Project;

/**
 * Provides Perforce functionality.
 */
public class Add extends P4Add {

    public void setProject (Project prj) {
        super.project = prj;
    }

}
