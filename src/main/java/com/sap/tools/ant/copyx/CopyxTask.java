package com.sap.tools.ant.copyx;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Main entry point into the copy extension.
 */
public class CopyxTask extends Task {

    private boolean update;

    private String fileList= null;

    private Properties params= new Properties();

    private Vector filesets= new Vector();

    private List paramList= new ArrayList();

    /**
     * Overwrite files even if they are up2date?
     * 
     * @param pUpdate .
     */
    public void setUpdate(final boolean pUpdate) {
        update= pUpdate;
    }

    /**
     * Property "fileList" of this Task. If set to a value
     * the defined filelist will be copied from all copyx files,
     * otherwise the default filelist definded in the source file
     * is used.
     * 
     * @param pFileList The fileList to set.
     */
    public void setFileList(final String pFileList) {
        fileList=pFileList;
    }

     /**
      * Add a fileset to the list of filesets.
      *
      * @param pSet file set
      */
    public void addFileset(final FileSet pSet) {
        filesets.addElement(pSet);
    }

    // Nested element parameter. Has a name and a value.
    public class Param {
        private String name="";

        private String value="";

        public String getName() {
            return name;
        }

        public void setName(final String pName) {
            name=pName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String pValue) {
            value=pValue;
        }

    }
    
    /**
     * Called by Ant when a <param> build file tag is encountered.
     * 
     * @return The Param
     */
    public Param createParam() {
        final Param p=new Param();
        paramList.add(p);
        return p;
    }

    /**
     * Processes all copyx files from the list of FileSets.
     * 
     * @throws BuildException Ant exception
     */
    public void execute() throws BuildException {

        // Params are collected here instead of in createParam because Ant sets a param's
        // attributes after createParam returns. A later param with the same name overwrites an
        // earlier one.
        final Iterator it=paramList.iterator();
        while (it.hasNext()) {
            final Param p=(Param) it.next();
            params.put(p.getName(), p.getValue());
        }

        // Each included file is a separate copyx XML file with its own CopyList.
        for (int i=0; i<filesets.size(); i++) {
            final FileSet fs=(FileSet) filesets.elementAt(i);
            final DirectoryScanner dscan=fs.getDirectoryScanner(getProject());
            final String[] includedFiles=dscan.getIncludedFiles();
            for (int j=0; j<includedFiles.length; j++) {
                // Builds the absolute path from the fileset's base directory and the scanner's
                // relative name.
                final String file=
                    fs.getDir(getProject()) + File.separator + includedFiles[j];
                final CopyList copyList=new CopyList(new File(file), this);
                try {
                    // When the filelist is left unset, each file falls back to its own default
                    // filelist.
                    if (fileList!=null) {
                        copyList.setFileList(fileList);
                    }
                    copyList.setUpdate(update);
                    // All copy lists share one params object.
                    copyList.setParams(params);
                    copyList.load();
                    copyList.copy();
                } catch (final CopyxException e) {
                    // The first failing file aborts the task, and the remaining files are not
                    // processed.
                    throw new BuildException(e);
                }
            }
        }
    }
}
