package com.sap.tools.ant.taskdefs.libcontrol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.taskdefs.Copy;

/**
 * LibControl is an Ant task base which reads a versionfile and collects
 * the library paths listed for a given section.<br>
 * Lines starting with '#' are ignored.<br>
 * Example line in the versionfile:<br>
 * SECTION-NAME:  //depot/path/to/src/...<br>
 */
public class LibControl extends Copy 
{
    /**
     * Separator between the section name and the library path in each versionfile line.
     */
    protected final String TOKEN_DEL      = ":";
    protected final String WILDCARD_SUFFIX = "...";
    protected final String p4Client      = "package";
    /**
     * Default root for local copies. RevisionControl puts it in front of the depot path to build
     * the local file path.
     */
    protected String exLibRootDir    = "c:/temp/libctrl";
    protected String versionFilePath; 
    protected String p4Port;         
    protected String p4Depot;        
    protected String p4User;
    protected String p4View;
    protected Vector files = new Vector();

    /**
     * file to read in the version info
     * @param versionFile full path of versionfile
     */
    public void setVersionFile(String versionFile) { this.versionFilePath = versionFile; }
    /**
     * the P4 port
     * @param p4Port p4 repository server name
     */
    public void setP4Port (String p4Port) { this.p4Port = p4Port; }
    /**
     * P4 view
     * @param p4View - view area
     */
    public void setP4View (String p4View) { this.p4View = p4View; }
    /**
     * P4 depot
     * @param p4Depot - depot path
     */
    public void setP4Depot(String p4Depot) { this.p4Depot = p4Depot; }
    /**
     * P4 user
     * @param p4User - user name
     */
    public void setP4User (String p4User) { this.p4User = p4User; }
    
    /**
     * means we have every thing we need...
     */
    protected boolean validate() {
        // p4View and p4User are not required here.
        if (p4Port             == null ||
            p4Depot            == null ||
            versionFilePath    == null ||
            exLibRootDir       == null  )
            return false;
        else return true;
    }
    /**
     * version task execute method
     * @throws org.apache.tools.ant.BuildException
     */
    public void execute() throws BuildException { 
        // All copying is left to Copy.
        super.execute();
    }
    
    /**
     * Reads the versionfile line by line and adds each matching path to files. Any read or parse
     * failure, including a line without a colon, is rethrown as a BuildException naming the file.
     */
    protected void readInfoFile(String section)
    {
      try {
        BufferedReader versIn = new BufferedReader(new FileReader(this.versionFilePath));
        try {
        log ("Version file: " + this.versionFilePath, verbosity);
        // An empty file adds nothing. The last readLine returns null, which scanLine ignores.
        if (versIn.ready()) {String line = "";
            do {
              line = versIn.readLine();
              scanLine(line, section);
            } while (line != null); 
        }
        } finally {
          versIn.close();
        }
      } 
      catch (Exception ex) {
        throw new BuildException("Unable to load " + this.versionFilePath + ": " + ex.toString(), location);
      }
    }
    /**
     * scan a line and collect its library path if the section matches
     * @param line
     * @param section
     */
    protected void scanLine (String line, String section) 
    {
        int i = 0;
        // A '#' counts as a comment only in the first column. An indented '#' is parsed as a
        // section name.
        if (line == null || line.length() == 0 || line.charAt(0) == '#') return;
        while (i < line.length() && line.charAt(i) == ' ') i++;
        // A line of only spaces is skipped.
        if (i == line.length()) return;
        
        StringTokenizer st = new StringTokenizer(line.substring(i), TOKEN_DEL);    
        
        String token   = st.nextToken(); // Section name
        // Only the text between the first and second colon is kept, untrimmed: "LIB:
        // //depot/a/..." gives " //depot/a/...". A line with no colon throws
        // NoSuchElementException.
        String libPath = st.nextToken(); // Library Path
        // Section names match regardless of case, and a repeated line adds the path again.
        if (section.equalsIgnoreCase(token)) 
          {
            // ${...} references in the path are resolved against the project properties before
            // storing.
            libPath = ProjectHelper.replaceProperties(getProject(), libPath, getProject().getProperties());
            files.addElement (libPath);
          }
    }
    /**
     * list the components of that library
     */
    protected void  show() {
       Iterator fileIterator = this.files.iterator(); 
       while (fileIterator.hasNext()) { // display the result set
           String p4Item = (String) fileIterator.next(); 
           log ("    " + p4Item, verbosity);
       }
    }
    /**
     * The Copy attributes below are accepted but ignored, so setting them in a build file has no
     * effect.
     */
    public void setFile(File file) {
        // Overwritten from Copy.java
    }
    public void addFileSet(org.apache.tools.ant.types.FileSet set) {
        // Overwritten from copy
    }
    public void setToFile(File destFile) {
        // Overwritten from Copy.java
    }
    public void setFiltering(boolean filtering) {
        // Overwritten from Copy.java
    }
    public void setFlatten(boolean filtering) {
        // Overwritten from Copy.java
    }
    public void setPreserveLastModified(String preserve) {
        // Overwritten from Copy.java
    }
    public void setIncludeEmptyDirs(boolean includeEmpty) {
        // Overwritten from Copy.java
    }
    /**
     * No mapper element is provided.
     */
    public org.apache.tools.ant.types.Mapper createMapper() {
        return null;
        // Overwritten from Copy.java
    }
}
