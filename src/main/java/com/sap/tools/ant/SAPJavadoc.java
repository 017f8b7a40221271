package com.sap.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Javadoc;

/**
 * Performs Javadoc generation. Child class of original ANT Javadoc task.
 * This child class sets the author flag from the central build property, if present.
 *
 */
public class SAPJavadoc extends Javadoc {

    // Constructor ****************************************************************************

    public SAPJavadoc() {
    }

    // Implementation *************************************************************************

    public void execute() throws BuildException {

        // Only "true" or "false" in any case change the author flag, with no trimming. Any other
        // value keeps the task's own setting. The flag is applied before super.execute so this run
        // uses it.
        String authorFlag = project.getProperty("central.build.javadoc.author");
        if (authorFlag != null) {
            // Convert to definite values.
            if (authorFlag.toLowerCase().equals("true")) {
                this.setAuthor(true);
            } else if (authorFlag.toLowerCase().equals("false")) {
                this.setAuthor(false);
            }
        }

        super.execute();
    }

}
