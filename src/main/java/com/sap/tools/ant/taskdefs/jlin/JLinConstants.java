/*
 * Property keys plus file and directory names shared by the JLin Ant tasks; AbstractJLinTask
 * implements this interface so its subclasses use the names unqualified.
 */
package com.sap.tools.ant.taskdefs.jlin;

/**
 * JLin ant constants.
 */

public interface JLinConstants {

    /**
     * Same key as JLIN_PROJECT_NAME.
     */
    public static final String PROJECT_NAME = "jlin.project.name";
    public static final String JLIN_HOME = "jlin.home.dir";
    public static final String JLIN_LOG = "jlin.log.dir";
    public static final String JLIN_PROJECT_NAME = "jlin.project.name";
    public static final String BUILD_COMPILER = "build.compiler";
	/**
	 * Names under the JLin log root; RunReportTask combines them into paths such as
	 * jlin_settings/variants/testconfig.xml.
	 */
	public static final String JLIN_SETTINGS_DIRNAME = "jlin_settings";
	public static final String TESTDESCRIPTOR_FILENAME = "tests.xml";
	public static final String TESTDESCRIPTOR_DIRNAME = "config";
	public static final String TESTCONFIG_FILENAME = "testconfig.xml";
	public static final String TESTCONFIG_DIRNAME = "testconfig";

}
