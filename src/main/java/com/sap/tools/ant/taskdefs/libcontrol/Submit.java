/*
 * Perforce submit task whose project can be set directly, as RevisionControl does before init().
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.perforce.P4Submit;

public class Submit extends P4Submit {
    
      public void setProject(Project prj) {
    super.project = prj;
      }
}
