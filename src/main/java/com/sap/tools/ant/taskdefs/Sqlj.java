package com.sap.tools.ant.taskdefs;

/**
 * Makes the SQLJ Ant task available within this task package.
 */
public class Sqlj extends com.sap.sql.sqlj.anttask.Sqlj {
}
