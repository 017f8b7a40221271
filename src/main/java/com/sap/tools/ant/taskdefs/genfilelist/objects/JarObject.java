/*
 * Pairs a collected jar's FileObject with the change-list info that CdVariant.addChangeListInfo
 * attaches to it.
 */
package com.sap.tools.ant.taskdefs.genfilelist.objects;

public class JarObject
{
  private FileObject obj;
  private ChglInfo chglInfo = null;

  public JarObject(FileObject obj)
  {
    this.obj = obj;
  }
  
  public void setChglInfo(ChglInfo chglInfo)
  {
    this.chglInfo = chglInfo;
  }
  
  public FileObject getFileObject()
  {
    return obj;
  }

  /**
   * Each getter returns null until setChglInfo has been called with a non-null value.
   */
  public String getChangeList()
  {
    return chglInfo != null ? chglInfo.getChangeList() : null;
  }

  public String getCodeline()
  {
    return chglInfo != null ? chglInfo.getCodeline() : null;
  }
  
  public String getProject()
  {
    return chglInfo != null ? chglInfo.getProject() : null;
  }
}
