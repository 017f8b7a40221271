package com.sap.portal.pcd.transport.tools.ant.taskdefs;

import com.torberel.portal.transport.BasicObjectDescriptor;
import com.torberel.portal.transport.EptOutput;
import com.torberel.portal.transport.IObjectDescriptor;
import com.torberel.portal.transport.TransportDataEntry;
import com.torberel.portal.transport.app.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant task that wraps each PAR file in an EPT transport file in the todir. It uses either one file
 * or filesets as its source.
 */
public class ParToEptTask extends Task {
    public static final String PAR_IMPORTHANDLER = "com.sap.portal.runtime.system.repository.application_repository";
    public static final String PAR_ROOT_URL = "com.sap.portal.system/archives";
    public static final String PAR_OBJECTTYPE =
            "com.torberel.portal.application.applicationrepository.Archive";
    public static final String PAR_EXT = ".par";
    private File parFile;
    private File destination;
    private List fileSetList = new ArrayList(); // list of FileSets.
    /** Map containing all .par file names together with their canonical names. */
    private Map parNameMap = new HashMap();
    // Setter methods *****************************************************
    
    public void setFile(File aParFile) {
        parFile = aParFile;
    }
    
    public void setTodir(File aDestination) {
        destination = aDestination;
    }
    
    public void addFileset(FileSet aFileSet) {
        fileSetList.add(aFileSet);
    }
    
    // Task implementation ************************************************
    
    public void execute() throws BuildException {
        StringBuffer sb = new StringBuffer(100);
        sb.append("Executing ParToEpt Task - ");
        sb.append(" parFile=").append(parFile);
        log(sb.toString(), Project.MSG_DEBUG);
        checkAttributes();
        try {
            if (parFile != null) {
                if (!parFile.exists()) {
                    // Existence is checked only for the single file, since fileset entries come
                    // from a directory scan.
                    throw new BuildException("File not found: " + parFile, getLocation());
                }
                createEptFile(parFile);
                log("1 EPT file created.", Project.MSG_INFO);
            } else {
                int count = handleFileSets();
                // The plural is chosen from the count: "1 EPT file", but "0 EPT files".
                log(count + " EPT file" + (count != 1 ? "s" : "") + " created.", Project.MSG_INFO);
            }
        } catch (BuildException bEx) {
            // A BuildException passes through unchanged, keeping its message and location;
            // anything else is wrapped with the task location.
            throw bEx;
        } catch (Exception ex) {
            throw new BuildException("Ept creation failed: " + ex.getMessage(), ex, getLocation());
        }
    }
    
    // Public static methods **********************************************
    
    public static IObjectDescriptor getParObjectDescriptor(File aParFile) {
        BasicObjectDescriptor objectDescriptor = new BasicObjectDescriptor();
        objectDescriptor.setObjectType(PAR_OBJECTTYPE);
        objectDescriptor.setImportHandler(PAR_IMPORTHANDLER);
        objectDescriptor.setObjectURL(PAR_ROOT_URL + "/" +
                aParFile.getName());
        return objectDescriptor;
    }
    
    /**
     * Writes one EPT entry named after the PAR, holding the raw PAR bytes. The descriptor matches
     * getParObjectDescriptor. Only the entry stream is closed here; the caller closes
     * aOutputStream.
     */
    public static void writeParTransportData(File aParFile, OutputStream aOutputStream)
    throws IOException {
        String parName = aParFile.getName();
        BasicObjectDescriptor objectDescriptor = new BasicObjectDescriptor();
        objectDescriptor.setObjectType(PAR_OBJECTTYPE);
        objectDescriptor.setImportHandler(PAR_IMPORTHANDLER);
        objectDescriptor.setObjectURL(PAR_ROOT_URL + "/" + parName);
        EptOutput output = new EptOutput(aOutputStream, objectDescriptor);
        TransportDataEntry dataEntry = new TransportDataEntry(parName);
        InputStream is = null;
        OutputStream os = null;
        try {
            os = output.putNextEntry(dataEntry);
            is = new FileInputStream(aParFile);
            FileUtils.copyStream(is, os);
            // finish is reached only after the whole copy succeeds; on an exception it is skipped
            // and the exception propagates.
            output.finish();
        } finally {
            if (os != null) {
                // Close errors are ignored, so they cannot replace an exception thrown in the try
                // block.
                try { os.close(); } catch (IOException ioEx) {}
            }
            if (is != null) {
                try { is.close(); } catch (IOException ioEx) {}
            }
        }
    }
    
    // Private methods ****************************************************
    
    private void checkAttributes() throws BuildException {
        // check source attributs
        if ((parFile == null && fileSetList.isEmpty())
        || (parFile != null && !fileSetList.isEmpty())) {
            throw new BuildException("Either a file or at least one fileset must be specified, but not both.",
            getLocation());
        }
        if (destination == null) {
            throw new BuildException("No destination directory specified.", getLocation());
        }
        if (!destination.exists()) {
            throw new BuildException("Destination directory " + destination + " does not exist.",
            getLocation());
        }
        if (!destination.isDirectory()) {
            throw new BuildException("Destination " + destination + " must be a directory.", getLocation());
        }
    }
    
    /**
     * Creates an EPT file for a PAR file.
     * EPT files with the same names will be overwritten.
     * The overwritten file will be deleted. This makes only sure that there will be no
     * unexpected expansions of files which should appear only once.
     * @throws IOException if a file can't be copied or if two different files would have the same name.
     */
    private boolean createEptFile(File aParFile) throws IOException {
        String parName = aParFile.getName();
        String parFileName = aParFile.getCanonicalPath();
        // Keyed by bare file name, because two PARs with the same name would write the same EPT
        // file. The same canonical path seen again is skipped and not counted. A different path
        // for the same name fails the whole task. The map lives as long as the task, so this check
        // also spans several filesets.
        String oldParFileName = (String)parNameMap.put(parName, parFileName);
        if (oldParFileName != null) {
            if (oldParFileName.equals(parFileName)) {
                log("Duplicate file " + parFileName + " skipped.", Project.MSG_WARN);
                return false;
            } else {
                throw new IOException("Files " + oldParFileName + " and " + parFileName
                + " have different origin but would create the same target file.");
            }
        }
        // The ".par" suffix is kept, e.g. "app.par" becomes "app.par.ept".
        File eptFile = new File(destination, parName + ".ept");
        // If the Ept file already exists copy the original file to a backup and overwrite the
        // original. If anything goes wrong during creation of the new file (e.g. disk full),
        // restore the backup file.
        File backup = null;
        if (eptFile.exists()) {
            // The write check comes before the rename, so a read-only target fails before any file
            // is moved.
            if (!eptFile.canWrite()) {
                throw new IOException("Cannot overwrite read-only file " + eptFile);
            }
            // The backup name is "<ept path>_<current millis>.bak", so repeated runs do not
            // collide with an older leftover backup.
            backup = new File(eptFile.getAbsolutePath() + "_" + System.currentTimeMillis()
            + ".bak");
            // The old EPT file is moved aside, not copied, so its content stays untouched until
            // the new file is fully written. If the move fails, nothing has been changed yet.
            if (!eptFile.renameTo(backup)) {
                throw new IOException("Failed to create backup file for " + eptFile);
            }
        }
        try {
            // overwrite existing file
            log("Creating file " + eptFile, Project.MSG_VERBOSE);
            OutputStream os = null;
            try {
                os = new FileOutputStream(eptFile);
                writeParTransportData(aParFile, os);
            } finally {
                if (os != null) {
                    // A close failure is only logged, so a write that already finished is not
                    // reported as a failure.
                    try { os.close(); } catch (IOException ioEx) {
                        log("Failed to close file " + eptFile, Project.MSG_WARN);
                    }
                }
            }
            // Everything has been fine, so the backup isn't needed anymore.
            if (backup != null && !backup.delete()) {
                log ("Failed to delete backup file " + backup, Project.MSG_WARN);
            }
            return true;
        } catch (IOException ex) {
            // creation of new file failed
            if (backup != null) {
                // Delete partially created file and restore original file.
                if (eptFile.exists()) {
                    // The partial new file is removed first, so the backup can be renamed back
                    // onto a free name.
                    eptFile.delete();
                }
                if (!backup.renameTo(eptFile)) {
                    log("Failed to restore file " + eptFile, Project.MSG_ERR);
                }
            }
            // The original exception is always rethrown, even when the restore fails; a failed
            // restore is only logged.
            throw ex;
        }
    }
    
    /**
     * Creates EPT files for all PAR files included in the list of filesets.
     * A fileset is only handled if there is at least one file inside. EPT files with the same names
     * will be overwritten. The overwritten file will be deleted. This makes only sure, that there will
     * be no unexpected expansions of files which should appear only once.
     * @return The number of created or updated files.
     * @throws IOException if a file can't be copied or if two different files would have the same name.
     */
    private int handleFileSets() throws IOException {
        int addedFilesCount = 0;
        FileSet fs;
        Iterator it = fileSetList.iterator();
        while (it.hasNext()) {
            DirectoryScanner dirScanner;
            String[] includedFiles;
            fs = (FileSet)it.next();
            dirScanner = fs.getDirectoryScanner(getProject());
            includedFiles = dirScanner.getIncludedFiles();
            File currentFile = null;
            if (includedFiles != null) {
                log("Fileset contains: " + includedFiles.length + " files.", Project.MSG_DEBUG);
                for (int i = 0; i < includedFiles.length; ++i) {
                    currentFile = new File(dirScanner.getBasedir(), includedFiles[i]);
                    // The extension check ignores case, so "App.PAR" is accepted. Other files are
                    // skipped and not counted.
                    if (includedFiles[i].toLowerCase().endsWith(PAR_EXT)) {
                        // Only files actually written are counted; skipped duplicates are not.
                        if (createEptFile(currentFile)) {
                            ++addedFilesCount;
                        }
                    } else {
                        log("Included file " + currentFile + " skipped (unknown extension).",
                        Project.MSG_DEBUG);
                    }
                }
            } else {
                log("Fileset is empty.", Project.MSG_DEBUG);
            }
        }
        return addedFilesCount;
    }
    
}
