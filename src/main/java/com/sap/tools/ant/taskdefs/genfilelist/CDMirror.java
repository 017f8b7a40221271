package com.sap.tools.ant.taskdefs.genfilelist;

import com.sap.tools.ant.taskdefs.genfilelist.objects.CdVariant;
import com.sap.tools.ant.taskdefs.genfilelist.objects.FileObject;
import com.sap.tools.ant.taskdefs.genfilelist.objects.SetupVersion;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * Writes the CD mirror copy list (outputdir/outputfile) of the fileset files: each file is copied
 * from sourceBaseDir (default: the fileset's dir) plus its relative path to destBaseDir/destPath
 * plus that path below the mirror's dest.dir. Files named in removeFromExternalCD (comma-separated
 * names or patterns of relative paths) are left out of the list.
 */
public class CDMirror extends Task{

	private String outputdir;
	private String outputfile;
	private String sourceBaseDir;
	private String destBaseDir;
	private String destPath;
	private Vector removeList = new Vector();
	private Vector filesets = new Vector();

	public void setOutputdir(String Outputdir){
		this.outputdir = Outputdir;
	}

	public void setOutputfile(String file){
		this.outputfile = file;
	}

  	public void setSourceBaseDir(String dir){
		this.sourceBaseDir = dir;
	 }


  	public void setRemoveFromExternalCD(String removeList){
		for (StringTokenizer st = new StringTokenizer(removeList, ","); st.hasMoreTokens();) {
			this.removeList.addElement(st.nextToken().trim());
		}
	 }

  	public void setDestBaseDir(String dir){
		this.destBaseDir = dir;
	 }

  	public void setDestPath(String path){
		this.destPath = path;
	 }

	public void addFileset(FileSet set){
		filesets.addElement(set);
	}


	public void execute() throws BuildException{
		if (outputdir == null || outputfile == null) {
			throw new BuildException("The outputdir and outputfile attributes must be present.", getLocation());
		}
		String constPath = destBaseDir == null ? destPath
			: destPath == null ? destBaseDir : new File(destBaseDir, destPath).getPath();
		// CdVariant reports through an InstallDB task; this one logs as the CDMirror task
		InstallDB owner = new InstallDB();
		owner.bindToOwner(this);
		CdVariant mirror = new CdVariant("", "", constPath, null, new File(outputdir, outputfile), null, owner);

		for (int i = 0; i < filesets.size(); i++) {
			FileSet fs = (FileSet) filesets.elementAt(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			File fromDir = sourceBaseDir != null ? new File(sourceBaseDir) : fs.getDir(getProject());
			String[] srcFiles = ds.getIncludedFiles();
			for (int j = 0; j < srcFiles.length; j++) {
				String rel = srcFiles[j].replace('\\', '/');
				int slash = rel.lastIndexOf('/');
				if (isRemoved(rel, rel.substring(slash + 1))) {
					log("Removed from external CD: " + rel);
				} else {
					mirror.addFile(new FileObject(fromDir, slash < 0 ? "" : rel.substring(0, slash), rel.substring(slash + 1)));
				}
			}
		}
		mirror.work(null, null);
		mirror.save("CD mirror", new SetupVersion());
	}

	private boolean isRemoved(String rel, String name) {
		for (int i = 0; i < removeList.size(); i++) {
			String pattern = (String) removeList.elementAt(i);
			if (pattern.equals(name) || SelectorUtils.matchPath(pattern, rel)) {
				return true;
			}
		}
		return false;
	}
}
