/*
 * Holds the project, codeline and change list recorded for a built jar; CdVariant writes them into
 * the change-list document and builds source archive names from them.
 */
package com.sap.tools.ant.taskdefs.genfilelist.objects;

public class ChglInfo
{
  private String project;
  private String codeline;
  private String changeList;
  
  public ChglInfo(String project, String codeline, String changeList)
  {
    this.project = project;
    this.codeline = codeline;
    this.changeList = changeList;
  }
  
  public String getProject()
  {
    return project;
  }
  
  public String getCodeline()
  {
    return codeline;
  }
  
  public String getChangeList()
  {
    return changeList;
  }
}
