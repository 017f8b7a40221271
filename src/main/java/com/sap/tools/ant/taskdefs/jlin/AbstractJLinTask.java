package com.sap.tools.ant.taskdefs.jlin;

import org.apache.tools.ant.Task;

/**
 * Abstract base class for JLin ant tasks. Provide some constants as well.
 */
public abstract class AbstractJLinTask extends Task implements JLinConstants {

	/**
	 * Log the names and values of the ant properties of interest.
	 */
	protected void logJLinAntProperties(int verbosityLevel) {
		log("JLin ant properties:", verbosityLevel);
		// Unset properties have no value and are logged as "null".
		log(BUILD_COMPILER + ": " + project.getProperty(BUILD_COMPILER), verbosityLevel);
		log(JLIN_HOME + ": " + project.getProperty(JLIN_HOME), verbosityLevel);
		log(JLIN_LOG + ": " + project.getProperty(JLIN_LOG), verbosityLevel);
		// JLIN_PROJECT_NAME is the same key as PROJECT_NAME.
		log(JLIN_PROJECT_NAME + ": " + project.getProperty(JLIN_PROJECT_NAME), verbosityLevel);
	}

}
