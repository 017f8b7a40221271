package com.sap.tools.ant.taskdefs.genfilelist;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class CDMirror extends Task{

	public void setOutputdir(String Outputdir){

	}

	public void setOutputfile(String file){

	}

  	public void setSourceBaseDir(String dir){

	 }


  	public void setRemoveFromExternalCD(String removeList){

	 }

  	public void setDestBaseDir(String dir){

	 }

  	public void setDestPath(String path){

	 }

	public void addFileset(FileSet set){

	}


	public void execute() throws BuildException{

	}
}
