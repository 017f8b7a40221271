/*
 * Keeps the make.rel value stored in a Perforce properties file in step with the build's
 * ${make.rel} property. It sets up five Perforce helper tasks with the same port, client and user,
 * then syncs the file afresh and compares its make.rel entry with the project value. Only when the
 * two differ does it open a changelist, edit, rewrite and submit the file, and it reverts the file
 * if any of those steps fails.
 */
package com.sap.tools.ant.taskdefs.libcontrol;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectHelper;

/**
 * RevisionControl is an Ant task which stores the current value of ${make.rel}
 * in a revision file kept in a perforce depot and submits the change
 * whenever the stored value differs.<br>
 */
public class RevisionControl extends LibControl{

    String revisionFilePath  = null;

    public void execute() throws BuildException {

	Sync   sync   = new Sync();
	Edit   edit   = new Edit();
	Submit submit = new Submit();
	Change change = new Change();
	Revert revert = new Revert();
	
	Properties revInfoFile = new Properties();
	
	String p4Path   = p4View;
	// Local workspace path of the revision file: the root directory, then the depot without its
	// first character, then the view. For example, depot "//depot" and view "/rev.properties" give
	// "c:/temp/libctrl/depot/rev.properties".
	String localPath= exLibRootDir + p4Depot.substring(1) + p4View;
	
	//only "buildagent" is supposed to modify depot content
	String user = ProjectHelper.replaceProperties(project, "${user.name}", project.getProperties());
	// Any user other than buildagent, compared without case, ends the task before anything is
	// synced or written.
	if (!user.equalsIgnoreCase("buildagent")) {
	  return;
	}

	sync.setProject(getProject());
	sync.init();
	sync.setTaskName("revision");
	sync.setPort(p4Port);
	
	change.setProject(getProject());
	change.init();
	change.setTaskName("revision");	
	change.setPort(p4Port);
	
	edit.setProject(getProject());
	edit.init();
	edit.setTaskName("revision");
	edit.setPort(p4Port);
	
	submit.setProject(getProject());
	submit.init();
	submit.setTaskName("revision");
	submit.setPort(p4Port);
	
	revert.setProject(getProject());
	revert.init();
	revert.setTaskName("revision");
	revert.setPort(p4Port);
	
	// p4Client is the fixed value from LibControl, so every helper uses that client.
	if (p4Client != null) {
	  change.setClient(p4Client);
	  edit.setClient(p4Client);
	  submit.setClient(p4Client);
	  sync.setClient(p4Client);
	  revert.setClient(p4Client);
	}
	
	if (p4User != null) {
	  change.setUser(p4User);
	  edit.setUser(p4User);
	  submit.setUser(p4User);
	  sync.setUser(p4User);
	  revert.setUser(p4User);
	}
	
	// Syncing to revision #0 removes the local copy so the next sync fetches it fresh; any failure
	// here is ignored.
	try {
	  //sync to revision #0 to remove the local copy of the file
	  sync.setView(p4Depot + p4Path + "#0");
	  sync.execute();
	}catch(Exception ex){
	}
	
	// A failed sync or load only logs and returns; nothing is open for edit yet, so no revert is
	// needed.
	try {
	  sync.setView(p4Depot + p4Path);
	  edit.setView(p4Depot + p4Path);
	  sync.execute();
	  //load repository file
	  FileInputStream in = new FileInputStream(localPath);
	  try {
	    revInfoFile.load(in);
	  } finally {
	    in.close();
	  }
	} catch(Exception ex) {
	  log("failed to store revision: " + ex.getMessage());
	  return;
	}
	
	String strMakeRel = revInfoFile.getProperty("make.rel");
	String strCheckRel = ProjectHelper.replaceProperties(project, "${make.rel}", project.getProperties());
	
	 // replaceProperties leaves an unresolved reference as written, so getting the literal back
	 // means make.rel is undefined.
	 if (strCheckRel.equals("${make.rel}")) {  
	   log("variable not set: ${make.rel}");
	   return;
	 }
	
	 // Comparison ignores case; a missing make.rel entry in the file always forces an update.
	 if (strMakeRel != null && strMakeRel.equalsIgnoreCase(strCheckRel)) {
	   //no need for update
	   return;
	 }

	// Order matters: the change task runs first because it sets p4.change, which edit and submit
	// read. The file is opened for edit before it is overwritten, and it is submitted last.
	try {
	  change.execute();
	  edit.setChange(project.getProperty("p4.change"));
	  submit.setChange(project.getProperty("p4.change"));
	  edit.execute();
	  revInfoFile.setProperty("make.rel", strCheckRel);
	  FileOutputStream out = new FileOutputStream(localPath);
	  try {
	    revInfoFile.store(out, null);
	  } finally {
	    out.close();
	  }
	  submit.execute();
	} catch(Exception ex) { 
	  log("failed to store revision: " + ex.getMessage());
	  // Reverting discards the open edit after a failure; errors from the revert itself are
	  // dropped.
	  try {
	    revert.setView(p4Depot + p4Path);
	    revert.execute();
	  } catch(Exception rex) {
	  }
	  return;
	}
	
    }
}
