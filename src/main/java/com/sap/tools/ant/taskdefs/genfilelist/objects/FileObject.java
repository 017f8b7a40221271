/*
 * Describes one file as a base directory, a relative path and a file name; CdVariant joins path
 * and name with a slash, leaving it out when the path is empty.
 */
package com.sap.tools.ant.taskdefs.genfilelist.objects;

import java.io.File;

public class FileObject
{
  public static final int INTERNAL = 1;
  public static final int EXTERNAL = 2;
  
  private File fromDir;
  private String path;
  private String fileName;
  
  public FileObject(File fromDir, String path, String fileName)
  {
    this.fromDir = fromDir;
    this.path = path;
    this.fileName = fileName;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public File getFromDir()
  {
    return fromDir;
  }
  
  public String getPath()
  {
    return path;
  }
}
