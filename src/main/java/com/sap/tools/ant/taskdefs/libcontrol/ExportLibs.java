package com.sap.tools.ant.taskdefs.libcontrol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

/**
 * Exports files to the library depot in Perforce.
 */
public class ExportLibs extends LibControl {

    /**
     * Used as the section token when reading the info file, and as the task name of every Perforce
     * task created here.
     */
    protected final String TOKEN_EXPORT = "export";
    /**
     * Only this operating-system user may export. The match is exact and case-sensitive.
     */
    protected final String EXPORT_USER = "makefact";
    /**
     * An export path must start with "/" followed by one of these two prefixes.
     */
    protected final String EXPORT_PATH = "torberel";
    protected final String EXPORT_PATH_SAP = "sap";

    protected String       fromDir = "";

    /**
     *
     * @param fromDir 	base dir for all export files
     */
    public void setFromDir (String fromDir) {
        this.fromDir = fromDir;
    }

    
    /**
     * @return true if the user has export permission
     */
    protected boolean checkPermission() {
        // If user.name is unset, equals() returns false, so the check fails and no exception is
        // thrown.
        String user = getProject().getProperty("user.name");
        boolean access = EXPORT_USER.equals(user);
        if (!access) {
            log("Warning: User " + user + " has no rights to export files to perforce");
        }
        return access;
    }
    
    /**
     * Executes the export.
     *
     * @throws BuildException when an error occurs
     */
    public void execute () throws BuildException {
        // validate() runs only for the export user. Both failures end in the same warning and do
        // not fail the build.
        if (checkPermission() && validate()) {
            readInfoFile (TOKEN_EXPORT);
            if ((files.isEmpty()) || fromDir.equals ("")) {
                throw new BuildException ("file list empty or fromDir missing", location);
            } else {
                Vector      validFiles = null;
                // Paths outside the allowed prefixes are dropped with a warning. The export goes
                // on with the remaining paths, even if none remain.
                validFiles = verifyExportPaths ();
                export (validFiles);
            }
        } else {
            log ("warning: Invalid P4 config data");
        }
    }

    /**
     * Exports files to the library depot system. Opens files
     * for Edit in p4 and calls <code>copyExports()</code> to
     * copy files to the depot.
     *
     * @param expFiles Files to be export
     */
    protected void export (Vector expFiles) {
        /*
         * Create new Change, Edit, Submit, Revert, Sync and Add object
         * remove the archive subdir from the client (sync to #0)
         * sync all files which will be exported
         * and open them for edit (or add them if they are new)
         * copy files to the depot directory
         * revert unchanged files 
         * submit the change
         */
        boolean         isSuccessfull = false;      
        Change          change  = new Change ();
        Edit            edit    = new Edit ();
        Submit          submit  = new Submit ();
        Sync            sync    = new Sync ();
        Revert          revert  = new Revert ();
        Add             add     = new Add ();        
       
        // Every task gets the same project, port and task name, so all output is labelled
        // "export".
        sync.setProject (getProject ());
        sync.init ();
        sync.setTaskName (TOKEN_EXPORT);
        sync.setPort (p4Port);

        add.setProject (getProject ());
        add.init ();
        add.setTaskName (TOKEN_EXPORT);
        add.setPort (p4Port);

        
        change.setProject (getProject ());
        change.init ();
        change.setTaskName (TOKEN_EXPORT);
        change.setPort (p4Port);

        edit.setProject (getProject ());
        edit.init ();
        edit.setTaskName (TOKEN_EXPORT);
        edit.setPort (p4Port);

        submit.setProject (getProject ());
        submit.init ();
        submit.setTaskName (TOKEN_EXPORT);
        submit.setPort (p4Port);

        revert.setProject (getProject ());
        revert.init ();
        revert.setTaskName (TOKEN_EXPORT);
        revert.setPort (p4Port);

        if ("package" != null) {
            change.setClient ("package");
            edit.setClient ("package");
            submit.setClient ("package");
            sync.setClient ("package");
            revert.setClient ("package");
            add.setClient ("package");
        }

        if (p4User != null) {
            change.setUser (p4User);
            edit.setUser (p4User);
            submit.setUser (p4User);
            sync.setUser (p4User);
            revert.setUser (p4User);
            add.setUser (p4User);
        }
        
        // Creating the change list sets p4.change. The setChange calls below read it, so they must
        // come after this call.
        change.execute ();

        edit.setChange (project.getProperty ("p4.change"));
        submit.setChange (project.getProperty ("p4.change"));
        revert.setChange (project.getProperty ("p4.change"));
        add.setChange (project.getProperty ("p4.change"));

		// remove the archive files from the client
		try {
			// Syncing the archive subtree to revision #0 removes it from the client. Failures are
			// ignored, for example when nothing is synced there.
			sync.setView (p4Depot + "/torberel/portal/archive" + "/..." + "#0");
			sync.execute ();
		}catch( BuildException e){ 
		}

		// open files  for edit 
		try {

			log("Open files for edit:", verbosity);
			Iterator it = expFiles.iterator ();
			while (it.hasNext ()) {
				// Entries start with "/", so they join directly onto the depot. For example,
				// "//lib" and "/sap/a.jar" give "//lib/sap/a.jar".
				String p4file = p4Depot + (String) it.next ();
				sync.setView (p4file);
				edit.setView (p4file);
				// Sync comes before edit so that the file is opened at its head revision. If
				// either step throws, the file is treated as new and added instead.
				try {

					// sync and edit
					sync.execute ();
					edit.execute ();
				} catch (BuildException e) {
					
					// file seems to be new in perforce, so add it
					try{
							add.setView(p4file);	
							add.execute();
					}catch(Exception ex){
						// A file that can be neither edited nor added is only logged. It is still
						// passed on to copyExports.
						log (   "Warning: Unable to open file for edit in P4: " 
								+ p4file 
								+ ". " 
								+ ex.getMessage());
					}
				}
			}

			// Files are opened before copying so that the copied content belongs to the pending
			// change list.
			isSuccessfull = copyExports (expFiles);
			if (!isSuccessfull) {
				log ("cannot export files");
				// revert the opened files and drop the change list
				revert.setRevertOnlyUnchanged (true);
				revert.execute ();
				change.deleteChangeList ();
				return;
			} else {
				try {
					log ("Revert unchanged files:", verbosity);
					// Files whose content matches the depot are reverted, so the submit only holds
					// real changes. A failure here is not fatal.
					revert.setRevertOnlyUnchanged (true);
					revert.execute ();
				} catch (Exception ex) {
					log ("Nothing to revert: " + ex.getMessage(), verbosity);
				}
				// export files successfully (copied)
				log ("Submit changes", verbosity);
				submit.execute ();
			}
		} catch (Exception ex) {
			// Any other failure, including one from submit, also reverts the change and deletes
			// it. Exceptions thrown by these cleanup calls propagate.
			log ("Cannot export files: " + ex.toString ());
			// revert the opened files and drop the change list
			revert.setRevertOnlyUnchanged (false);
			revert.execute ();
			change.deleteChangeList ();
		}
    }
    
    /**
     * Copies Files to the library depot. No wildcards allowed in export!
     *
     * @param 	expFiles Files to be export
     * 
     * @return	true	if all export files could successfully be copied	
     */
    protected boolean copyExports (Vector expFiles) {
        // This is all-or-nothing. One wildcard entry or one missing source file means nothing is
        // copied and false is returned.
        boolean         isSuccessfull = true;
        // Vector which contains invalid files
        Vector          errFiles = new Vector ();
        if ((expFiles != null) && (fromDir != null)) {
            Iterator    it = expFiles.iterator ();
            while (it.hasNext ()) {
                String  fileStr = (String) it.next ();
                // give warning
                if (fileStr.endsWith("...")) {
                    log ("Warning: export doesn't support wildcards: " + fileStr);
                    isSuccessfull = false;                                    
                    continue;
                }

                // Only the file name locates the source inside fromDir. The directory part gives
                // the destination. verifyExportPaths ensures a leading "/", so lastIndexOf never
                // returns -1 here.
                fileStr = fileStr.replace ('/', File.separatorChar);
                String  fileName
                = fileStr.substring (fileStr.lastIndexOf (File.separator) + 1);
                String  filePath
                = fileStr.substring (0, fileStr.lastIndexOf (File.separator));
                // Check if the file exist.
                file = new File (fromDir + File.separator + fileName);
                if (file.exists ()) {
                    // For example, "/sap/lib/a.jar" with fromDir "/b" copies "/b/a.jar" to
                    // exLibRootDir + p4Depot + "/sap/lib/a.jar".
                    destDir = new File (exLibRootDir
                                        + p4Depot
                                        + File.separator
                                        + filePath);
                    destFile
                    = new File (destDir, file.getName ());
                    // Put in Map.
                    fileCopyMap.put (file.getAbsolutePath (),
                                     new String[] {destFile.getAbsolutePath ()});
                } else {
                    log ("Warning: File does not exist: "
                              + file.getAbsolutePath ());
                    // Only missing files are recorded for the status. Rejected wildcard entries
                    // are not.
                    errFiles.add (file.getName ());
                    isSuccessfull = false;
                }
            }
            // The status is written on failure as well, so the missing files appear in the report.
            setStatus (errFiles, isSuccessfull);
            if (isSuccessfull == false) {
                return false;
            }
    
            // Overwrite is forced, so existing depot copies are replaced regardless of timestamps.
            setOverwrite (true);
            doFileOperations ();
            return true;
                    
        }
        // A null list or a null fromDir returns false without writing any status.
        return false;
    }

    /**
     * Verifiy that all export paths are allowed.
     * Path MUST start with /torberel or /sap
     *
     * @return Vector with valid export files.
     */
    protected Vector verifyExportPaths () {
        Vector      valFiles = new Vector ();
        Iterator    it       = files.iterator ();
        while (it.hasNext ()) {
            String  path = (String) it.next ();
            if (isAllowedPath (path) == true) {
                valFiles.add (path);
            } else {
                log (   "Warning: Files can only be exported to //TorbeRelExLibs/torberel ("
                             + path + ")");
            }
        }
        return valFiles;
    }
    
    /**
     * Path MUST start with either "/torberel" or "/sap".
     *
     * @param	exPath	file to be checked
     * @return	true	if path is valid
     */
    protected boolean isAllowedPath(String exPath) {		
        // Both tests match prefixes only. The "/sap" test on its own accepts every "/torberel"
        // path, and any path whose first segment begins with "sap".
        return (   (exPath.startsWith ("/" + EXPORT_PATH)) 
        		|| (exPath.startsWith ("/" + EXPORT_PATH_SAP)) );
    }

    /**
     * Adds line for current export to the package.status.info
     * and the package.status.html files.
     *
     * @param vecFailedImports File entries wich could not be found.
     * @param isStatusOk status of build
     */
    void setStatus (Vector vecFailedImports, boolean isStatusOk) {
        // Each line of package.status.info is
        // "component:status:lastSuccessDate:lastRunDate:missingFile,...". There is one line per
        // component.
        String     strCompProject
            = org.apache.tools.ant.ProjectHelper.replaceProperties (project,
                                 "${comp.project}",
                                 project.getProperties ());
        String     strLogPath
            = org.apache.tools.ant.ProjectHelper.replaceProperties (project,
                                 "${archive.dir}/${make.rel}/package/",
                                 project.getProperties ());
        File       logFile = new File (strLogPath + "package.status.info");
        // Up to 15 columns are read, but only the first five are written back, so any further
        // columns are dropped.
        String[]   arrCol = new String[15];
        Vector     vLines = new Vector ();
        boolean    isFound = false;
        
        log ("set status 1.0");
        // set the date (yyyy.mm.dd)
        Date currentTime = new Date ();
        SimpleDateFormat formatter;
        // Dates are compared as text, so all dates must keep this exact format.
        formatter = new SimpleDateFormat ("yyyy.MM.dd");
        String             strDate = formatter.format (currentTime);
         
        int        i = 0, j = 0;
        
        try {
            // A missing file raises IOException, which is only logged. The file is then created by
            // the write below.
            BufferedReader    bfr = new BufferedReader (new FileReader (logFile));
            String            strLine = bfr.readLine ();
            // read the open file
            while (strLine != null) {
                // separate the columns by ':'
                StringTokenizer    st = new StringTokenizer (strLine, ":");
                // are these the filecontent we have expected?
                if (st.countTokens () >= 4) {
                    // invalidate arrCol
                    for (i = 0; i < 15; i++) {
                        // The array is cleared for each line so a short line does not inherit
                        // columns from the previous one.
                        arrCol[i] = null;
                    }
                    //read the tokens (= columns) into the arrCol  
                    for (i = 0; st.hasMoreTokens () && i < 15; i++) {
                        arrCol[i] = st.nextToken ();                     
                    }
                    // is this the correct component?
                    if (strCompProject.equals (arrCol[0])) {
                        // set status for this component                        
                        arrCol[1] = (new Boolean (isStatusOk)).toString();                        
                        // set date for this component.
                        arrCol[3] = strDate;              
                        isFound = true;
                        // if status ok (so if no files have been missed)
                       // set date for successfull build.
                       if(isStatusOk) {
                           arrCol[2] = strDate;
                       }
                       Enumeration enumeration = vecFailedImports.elements();
                       // The missing-file list is replaced, not appended. Each name is followed by
                       // a comma, and the list is empty when no files are missing.
                       arrCol[4] = new String();
                       while(enumeration.hasMoreElements()) {                       
                            arrCol[4] = arrCol[4] + (String)enumeration.nextElement() + ",";
                       }
                    }
                    // only today build can be successfull.
                    if(strDate.compareTo(arrCol[3]) != 0) {
                        arrCol[1] = (new Boolean(false)).toString();
                    }
                    // put the colums back together and persist the line
                    StringBuffer  strNewLine = new StringBuffer ();
                    for (i = 0; i < 5; i++) {
                        strNewLine.append (arrCol[i] != null ? arrCol[i] : "").append (":");
                    }
                    vLines.add (strNewLine.toString ());               
                }                  
                strLine = bfr.readLine();
            }
            bfr.close ();
        } catch (java.io.IOException ex) {
            log ("create file: "  + logFile.getName ());
        }
        
        
        // if the element is not in the file, write a new line.
        if (isFound == false) {
            StringBuffer   strbuf = new StringBuffer ();
            strbuf.append (strCompProject).append (":");
            strbuf.append ((new Boolean(isStatusOk)).toString()).append (":");
            strbuf.append (strDate).append (":");
            strbuf.append (strDate).append (":");
            Enumeration enumeration = vecFailedImports.elements();
            while(enumeration.hasMoreElements()) {                
                strbuf.append((String)enumeration.nextElement() + ",");        
            }
            vLines.add (strbuf.toString());
            
        }
        
        BufferedWriter     bfw;
        // write the result into the file again.
        try {
            // The whole file is rewritten from vLines, which holds only the lines kept above plus
            // any new line.
            bfw = new BufferedWriter (new FileWriter (logFile));
            for (Enumeration e = vLines.elements(); e.hasMoreElements(); ) {
                bfw.write((String)e.nextElement());
                bfw.newLine();
            }
            bfw.close();
        } catch (java.io.IOException ex) {
            log (ex.toString ());
        }
        
        // write the html table with the content of the package status info.
        File      fHTML;
        // The HTML report is regenerated from the same lines on each call.
        fHTML = new File (strLogPath + "package.status.html");
        BufferedWriter     bfwHTML;
        try {
            bfwHTML = new BufferedWriter (new FileWriter (fHTML));
            StringBuffer       strBuffer = generateHTML (vLines);
            bfwHTML.write (strBuffer.toString ());
            bfwHTML.close ();
        } catch (java.io.IOException ex) {
            log (ex.toString ());
        }
    }

    /**
     * Generates the html document.
     */
    StringBuffer generateHTML (Vector vLines) {
        // Every line in vLines has at least four fields, so arrCol[1] is never null below.
        StringBuffer strHTML = new StringBuffer (1024);
        String[]   arrCol = new String[15];
        int        i = 0;
            strHTML.append ("<html><body>");
            strHTML.append ("<h1>Build results</h1>");
            strHTML.append ("<table border=1>");
            // The cell order below must match these four headings: columns 0, 2, 4 and then 1.
            strHTML.append ("<tr><th>Component</th><th>Last successfull Build</th><th>Missing Files</th><th>Status</th>");            
            //iterate the lines in the content
            for (Enumeration enumeration = vLines.elements(); enumeration.hasMoreElements(); ) {                             
                strHTML.append ("<tr>");                
                for (i = 0; i < 15; i++) {
                    arrCol[i] = null;
                }              
                //read the tokens (= columns) into arrCol            
                StringTokenizer st = new StringTokenizer(((String)enumeration.nextElement()), ":");
                for(i = 0; st.hasMoreTokens() && i < 5; i++) {
                    arrCol[i] = st.nextToken();
                }                
                strHTML.append("<td>" + arrCol[0] + "</td>");   
                // write the date of the last successful build
                strHTML.append("<td>" + arrCol[2] + "</td>");
                strHTML.append("<td><table>");
                // Fill in the missing files list
                if(arrCol[4] != null) {
                    StringTokenizer stfl = new StringTokenizer(arrCol[4], ",");
                    // At most the first five missing files are shown per component.
                    for(i = 0; stfl.hasMoreTokens() && i < 5; i++) {                        
                        strHTML.append("<tr><td>" + stfl.nextToken() + "</td></tr>");
                    }
                }
                strHTML.append("</table></td>");
                // write the status of the last  build
                if(arrCol[1].equals((new Boolean (false)).toString() )) {
                   strHTML.append ("<td BGCOLOR=#FF0000>failed</td>");                                                                                                                                              
                }
                else {
                   strHTML.append ("<td BGCOLOR=#008000>ok</td>");                                                                                       
                }                       
               strHTML.append("</tr>");
            }
        strHTML.append ("</table>");
        strHTML.append("</body></html>");
        return strHTML;
    }
}
