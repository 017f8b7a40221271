package com.sap.tools.ant.taskdefs.libcontrol;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.FileSet;

/**
 * Imports files from the library depot into the local workspace.
 */
public class ImportLibs extends LibControl {
    
    protected final String   TOKEN_IMPORT = "import";
    protected final String    OPTION_NO = "no";
    protected final String    OPTION_YES = "yes";
    
    protected String          toDir = "";
    /**
     * Without a sync attribute, files are copied from the local library tree and no Perforce
     * command runs.
     */
    protected String          sync = "no";
    boolean                   doSync = false;
    
    /**
     * @param toDir Directory in workarea, where the libs will be stored
     */
    public void setTodir (java.io.File toDir) {
        this.toDir = toDir.getAbsolutePath();
    }
    
    /**
     * Depricated, do not use this parameter if you do
     * not know what you do. (Only for compatibility).
     *
     * @param sync If true P4 file will be synced always
     */
    public void setSync (String sync) {
        this.sync = sync;
        // Only "no" or "false", in any case, turn syncing off. Any other value, including a
        // misspelling, turns it on.
        if (sync.compareToIgnoreCase (OPTION_NO) == 0 ||
        		sync.compareToIgnoreCase ("false") == 0) {
            doSync = false;
        } 
        else {
            doSync = true;
        }
    }
    
    /**
     * The attribute is accepted and its value ignored.
     */
    public void setExLibServer (java.io.File server) {
    }

    /**
     * @return true if the P4 port and depot are set.
     */
    public boolean validate () {
        // Only the port and the depot are required for the sync steps. User and client are
        // optional.
        return (p4Port != null && p4Depot != null);
    }
    
    /**
     * @throws BuildException
     */
    public void execute () throws BuildException {
		// The configuration is accepted if versionFilePath and exLibRootDir are set, in which case
		// the info file is read, or if p4View is set. Either one is enough.
		boolean isValidFileInfo = false;
		// set validation checks 
		if (   versionFilePath != null 
			&& exLibRootDir != null) {
			// read all import files 
			readInfoFile (TOKEN_IMPORT);
			isValidFileInfo = true;
		}
		if (p4View != null) {	
			// set validation check
			isValidFileInfo = true;
		}
        if (!isValidFileInfo) {
            throw new BuildException ("You must specify P4 config data", location);
        }
        
        // Having nothing to import is not an error, and it returns before the toDir check.
        if (files.isEmpty() && (p4View == null)) {
            log ("No imports specified", verbosity);
            return;
        }
        if (toDir.equals ("")) {
            throw new BuildException ("You must specify toDir", location);
        }
		
		// Removing everything first and then syncing means later copies always come from fresh
		// depot files. Removal errors are ignored, but sync errors fail the build.
		if (doSync && validate ()) {
			// remove all imported files from client
			// so later we always get fresh files from depot
			removeFilesFromClient ();
		}
        
        if (doSync && validate()) {
            // Be sure files for peforce that should be copied still exists. 
            // If a file cannot be synced the import will fail
            syncFilesToClient ();
        }
        
        // Copy imported files to destination dir.
        copyImports (); 
    }
    
    /**
     * Syncs the needed file.
     */	
    protected void syncFilesToClient () {		
		// Entries are synced one at a time. The first one that fails throws and stops the import.
		Iterator it = files.iterator ();
        while (it.hasNext ()) {
            syncFileToClient ((String)it.next ());
        }
		// add the view if any.
        
        if (p4View != null) {
            syncFileToClient (p4View);
        }
    }
	
	protected void removeFilesFromClient () {
		files.iterator ();
		try {
			// "/..." under p4Depot covers the whole depot as seen by this client.
			removeFileFromClient ("/...");
		} catch (org.apache.tools.ant.BuildException ex) {
		}
	}

    /**
     * Sync a single file to client
     *
     * @param file File, which will be synced to client
     */
    protected void syncFileToClient (String file) {
		performSyncCmd (file, false);
    }
	
	protected void removeFileFromClient (String file) {
		performSyncCmd (file, true);
    }

	/**
	 * Performs the sync command
	 *
	 * @param path 		view/path to sync
	 * @param doRemove  if true then use "#0" to sync to revision zero
	 */
	protected void performSyncCmd(String path, boolean doRemove) {
		// A new Sync task is built for every call. For example, "/sap/a.jar" in remove mode gives
		// the view p4Depot + "/sap/a.jar#0".
		Sync  p4 = new Sync ();

        p4.setProject (getProject ());
        p4.init ();
        p4.setTaskName (TOKEN_IMPORT);
        p4.setPort (p4Port);
        p4.setVerbose (verbosity);
        if ("package" != null) {
            p4.setClient ("package");
        }
        if (p4User != null) {
            p4.setUser (p4User);
        }
		if (doRemove) {
			// sync the file to revision zero
			p4.setView (p4Depot + path + "#0");
		}
		else {
			p4.setView (p4Depot + path);
		}		
       	try {
            p4.execute ();
        } catch (Exception ex) {
			// if in remove mode => do not throw the exception
			if (doRemove == false) {
            	throw new BuildException 
                	("Cannot execute P4 command: " + ex.toString (), location);
			}
        }
	}

    /**
     * Replaces wildcards which are not supported by the depot by
     * wildcards which are supported by fileset.
     *
     * @param strP4View String which describes the P4 fileset.
     * @return p4 view file spec using wildcards (**\*.*)
     */
    protected String replaceWildcards (String strP4View) {
        String p4Include = null;
        FileSet        sapExLibs = new FileSet ();
        int            inxBaseDir = 0, inxStart = 0, inxEnd = 0;
    
        if (strP4View == null) {
            return null;
        }

        //replace properties         
        String value =  
            org.apache.tools.ant.ProjectHelper.replaceProperties (
                project, 
                exLibRootDir 
                + p4Depot.substring(1) 
                + p4View,
                project.getProperties());
        
        value = value.replace ('/', java.io.File.separatorChar);
        // Prevent import of whole depot.
        if (strP4View.startsWith ("...") || strP4View.startsWith ("/...")) {
            throw new BuildException ("Try to sync the whole perforce depot", location);
        }
        
        inxEnd = value.indexOf ("...", inxBaseDir);
        while (inxEnd >= 0) {
            if (p4Include == null) {
                p4Include = value.substring (inxStart, inxEnd);
            } else {
                p4Include
                    = p4Include + value.substring (inxStart, inxEnd);
            }
            p4Include = p4Include + "**";
            // This skips the three dots of "..." so the next search starts after them.
            inxStart = inxEnd + 3;
            inxEnd = value.indexOf ("...", inxEnd + 3);
        }
        if (p4Include == null) {
            p4Include = value;
        }
        if (p4Include.endsWith ("**")) {
            // A trailing "**" gets a file pattern. "*.*" only matches names that contain a dot.
            p4Include = p4Include + "/*.*";
        }
        
        return p4Include;
    }
    
    /**
     * Create a file set which describes the P4 files (include patterns
     * for fileset). Only for the parameter 
	 * <code>p4View</code>  a file set
     * will be created. Without wildcards the view is added
     * to <code>files</code> and copied directly in the next step.
     *
     * @param strP4View String which describes the P4 fileset.
     * @return fileset which can be used to copy the files to the temp dir of the
     *         workarea.
     */
    protected FileSet createFileSet (String strP4View) {
        // if the view contains a wildcard, a fileset is used.
        FileSet        sapExLibs = new FileSet ();
        int            inxBaseDir = 0, inxStart = 0, inxEnd = 0;
    
        if (strP4View == null) {
            return null;
        }
        
        if (   (strP4View.indexOf ("*") >= 0) 
        	&& (strP4View.indexOf (java.io.File.separatorChar) >= 0)) {            
            // find the base dir in front of the wildcards
            inxBaseDir = strP4View.indexOf ("**") - 1;
            if (inxBaseDir > 0) {
                inxStart = strP4View.indexOf (java.io.File.separatorChar);
                // This stops at the last separator before the one that directly precedes "**".
                while ((inxStart < inxBaseDir) && (inxStart >= 0)) {
                    inxEnd = inxStart;
                    inxStart = strP4View.indexOf(
                    	java.io.File.separatorChar, inxStart + 1);
                }
                inxBaseDir = inxEnd;
            } else {
                // If there is no "**" or it is at the start, the last separator splits dir from
                // pattern.
                inxBaseDir =
                    strP4View.lastIndexOf (java.io.File.separatorChar);
            }
            // setup the fileset
            sapExLibs.setDir (new java.io.File (strP4View.substring (0, inxBaseDir)));
            sapExLibs.setIncludes (strP4View.substring (inxBaseDir + 1));
            return sapExLibs;
        } 
        
        // in this state  no patterns/wildcards are allowed 
		files.add (p4View);
		return null;
    }
    
    /**
     * Does the copy operation.
     */
    protected void copyImports () {
		// the master base dir of the the library sandbox
        String value = null; 
        FileSet exLibs = null;
		
		// Without syncing, files come from portalsexlibs.dir when that property is defined, with
		// the depot reset to "//". Otherwise they come from "/perforce". An undefined property
		// stays as the literal "${...}" text.
		if (doSync == false) {	
			// use the single entries and produce 
			// absolute paths/filenames for the copy operations
			// get property of local package manager if set
			value = org.apache.tools.ant.ProjectHelper.replaceProperties (
                project, "${portalsexlibs.dir}", project.getProperties ());			
			// is the property set and the value substituted?	
			if (value.equals("${portalsexlibs.dir}") == false) {
				exLibRootDir = value;
				// master dir is /
            	p4Depot = "//";
			}
			else {			
				// insert default path
            	exLibRootDir = "/perforce";
			}				
		}

        // create the fileset if all files under p4View should be imported.
        try {
			// Replace wildcards we do not support by wildcards we support 
			value = replaceWildcards (p4View);
			// create a fileset if the view contains wildcards
			exLibs = createFileSet (value);		
			
            // With a fileset, the inherited copy runs and the files list is not used.
            if (exLibs != null) {
                destDir = new java.io.File (toDir);
                addFileset (exLibs);
                // If we use filesets, we do a plain execute.
                super.execute ();    
				return;
            } 
			// get all files and produce absolute file names
			// => directly copy these files
			Vector	allFiles = getAllFiles (files); 
            // go through all files
			if (allFiles != null && toDir != null) {
				Iterator it = allFiles.iterator ();
                    while (it.hasNext ()) {                       	
		    				String filePath = (String) it.next ();
                            // The depot's first character is dropped. For example, root
                            // "/perforce", depot "//lib" and "/sap/a.jar" give
                            // "/perforce/lib/sap/a.jar". All files land flat in toDir by name.
                            file = new File (exLibRootDir + p4Depot.substring(1) + filePath);				
		    				if (file.exists ()) {
		    					destDir = new java.io.File (toDir);
		    					destFile = new java.io.File (destDir, file.getName());
		    					fileCopyMap.put (file.getAbsolutePath (), new String[] {destFile.getAbsolutePath ()});
		    				} 
		    				else  {
		    					// A missing file only causes a warning. The other files are still
		    					// copied.
		    					log ("Warning: File does not exist: " + file.getAbsolutePath ());
		    				}
		    			}		
					  // Do the copy operations.
                      doFileOperations ();						
			  }	
		}
        catch (Exception ex) {
            // Any failure, including one from the fileset copy, is rethrown as a BuildException.
            throw new BuildException ("Unable copying files for import " + ex.toString (), location);
        }
    }
	

	/**
	 *@return vector with all files path relative to <code>exLibRootDir</code>
	 */
	protected Vector getAllFiles(Vector paths) {
			java.io.File dir;
			String dirPath;
			Iterator it = paths.iterator ();			
			Vector tmpFiles = new Vector ();
			
			while (it.hasNext ()) {
				// A "/..." entry expands to the entries listed directly in that directory. The
				// listing is not recursive, and subdirectory names are included too.
				String path = (String)it.next ();			
				if (path.endsWith ("...")) {
					// remove "/..."
					dirPath = path.substring (0, path.length () - "...".length () - 1);
                	// check if the directory exists.
                	dir = new File (exLibRootDir + p4Depot + dirPath);
					if (dir.isDirectory() == true) {
						// get all files in the dir 
						java.io.File[] fileList = dir.listFiles();
						if (fileList == null) {
							continue;
						}
						// and add all files to the vector
						// with location relative to p4Depot,
						// using '/' as path separator
						for (int i = 0; i < fileList.length; i++) {
							tmpFiles.addElement (dirPath + '/' + fileList[i].getName ()); 
						}
					} 
				}				
				else {
					// add file to list					
					tmpFiles.addElement (path);
				}	
			}
			return tmpFiles;
	}
}
