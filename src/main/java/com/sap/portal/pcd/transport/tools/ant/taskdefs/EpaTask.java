/*
 * Ant task that packs .ept and .par files from nested filesets into an EPA, either as a single
 * archive file (epaFile) or as a directory layout (dest); exactly one of the two must be set.
 * execute() validates the attributes and merges package properties from an optional properties
 * file and nested property elements. It then hands an IEpaOutput to addFiles(), which walks every
 * fileset and routes each file by its extension. entryMap is shared across all filesets of a run,
 * so entry names stay unique within the package. When writing a file, any existing archive is
 * first moved to a timestamped backup, which is restored if writing fails.
 */
package com.sap.portal.pcd.transport.tools.ant.taskdefs;

import com.torberel.portal.transport.EptFile;
import com.torberel.portal.transport.IObjectDescriptor;
import com.torberel.portal.transport.app.DiscreteEpaOutput;
import com.torberel.portal.transport.app.EpaException;
import com.torberel.portal.transport.app.EpaManifest;
import com.torberel.portal.transport.app.EpaOutputStream;
import com.torberel.portal.transport.app.FileUtils;
import com.torberel.portal.transport.app.IEpaOutput;
import com.torberel.portal.transport.app.PackageDescriptorHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.FileSet;

public class EpaTask extends Task {
	private static final int BUF_SIZE= 1024 * 4;
	
	private File baseDir;
	private File epaFile;
	private File dest;
	private List eptFileSetList;
	private File propertiesFile;
	/**
	 * Stays null when neither a properties file nor nested property elements supply values.
	 */
	private Properties packageProperties;
	private List propertyList;
	/**
	 * Maps each entry name (the file name only) to the canonical path already added under it.
	 */
	private Map entryMap= new HashMap();
	
	public EpaTask() {
		this.eptFileSetList= new ArrayList();
		this.propertyList= new ArrayList();
	}

	public void setBaseDir(File aBaseDir) {
		this.baseDir= aBaseDir;
	}
	
	public void setEpaFile(File aEpaFile) {
		this.epaFile= aEpaFile;
	}
	
	public void setDest(File aDestination) {
		this.dest= aDestination;
	}
	
	public void addFileset(FileSet aFileSet) {
		this.eptFileSetList.add(aFileSet);
	}
	
	public void execute() throws BuildException {
		StringBuffer sb= new StringBuffer(200);
		sb.append("Executing Epa Task -  epaFile=").append(this.epaFile).append("  ");
		sb.append(this.eptFileSetList.size()).append(" filesets");
		
		log(sb.toString(), Project.MSG_DEBUG);

		// Both calls run outside the try block, so their BuildExceptions propagate without being
		// wrapped a second time.
		checkAttributes();		
		initPackagePropeties();

		try {
			// checkAttributes() has already ensured that exactly one of epaFile and dest is set.
			if( this.epaFile != null) {			
				createEpaFile();
			}
			else {
				createEpaDirStructure();
			}			
		}
		catch(Exception ex) {
			throw new BuildException("EPA creation failed: "+ ex.getMessage(), ex, getLocation());
		}
	}

	private void createEpaDirStructure() throws IOException {
		DiscreteEpaOutput epaOutput= null;
		
		try {
			epaOutput= new DiscreteEpaOutput(this.dest);
			epaOutput.setPackageProperties(this.packageProperties);		
		
			int count= addFiles(epaOutput);
			
			log("Building EPA structure in directory: " + this.dest + " - " + 
								count + " files added.");
			
		}
		finally {			
			// A close failure is logged and rethrown; because it is thrown from finally, it
			// replaces any exception that addFiles() raised.
			if( epaOutput != null) {
				try {
					epaOutput.close();
				}
				catch(IOException ioEx) {
					log("Failed to close EPA structure in directory " + 
							this.dest, Project.MSG_ERR);
					
					throw ioEx;
				}
			}		
		}		
	}
	
	private void createEpaFile() throws IOException {
		File backup= null;
		
		// An existing archive is renamed to its name plus _ the current millis plus .bak, in the
		// same directory, so it can be put back if writing fails.
		if( this.epaFile.exists()) {
			backup= new File(this.epaFile.getParentFile(), this.epaFile.getName() +
					"_" + System.currentTimeMillis() + ".bak");
				
			if( ! this.epaFile.renameTo(backup)) {
				throw new IOException("Failed to create backup file for " + this.epaFile);		
			}
		}
		else
		if( ! this.epaFile.getParentFile().exists()) {
			this.epaFile.getParentFile().mkdirs();
		}
		
		EpaOutputStream epaOs= null;
		OutputStream os= null;
		
		try {
			os= new FileOutputStream(this.epaFile);
			
			epaOs= new EpaOutputStream(new BufferedOutputStream(os), getEpaManifest());
			
			epaOs.setPackageProperties(this.packageProperties);
		
			int count= addFiles(epaOs);
			// Closing before logging and deleting the backup means the backup is removed only
			// after the archive has been completely written.
			epaOs.close();
			
			log("Building EPA: " + this.epaFile + " - " + count + " files added.");
			
			if( (backup != null) && ( ! backup.delete())){
				log("Failed to remove backup file " + backup, Project.MSG_WARN);
			}
		}
		catch(IOException ex) {
			// Closing first releases the file so the partial archive can then be deleted or
			// replaced.
			if( os != null) {
				try {
					os.close();
					os= null;
				}
				catch(IOException ioEx) {
					log("Failed to close file " + this.epaFile, Project.MSG_WARN);
				}
			}
			
			// With a backup, the partial archive is removed and the backup is renamed back;
			// without one, the partial archive is simply deleted.
			if( backup != null) {
				if( this.epaFile.exists()) {			
					this.epaFile.delete();
				}
				
				if( ! backup.renameTo(this.epaFile)){
					log("Failed to restore backup file to "+ 
							this.epaFile, Project.MSG_WARN);
				}
				else {
					log("Restored backup file to "+ 
							this.epaFile, Project.MSG_DEBUG);
				}
			}
			else
			if( this.epaFile.exists()) {
				if( ! this.epaFile.delete()) {
					log("Failed to delete file "+ 
								this.epaFile + " - the file will probably corrupt.", Project.MSG_WARN);
				}
				else {
					log("Corrupt EPA file " + this.epaFile + " deleted.", Project.MSG_DEBUG);
				}
			}
					
			// The original IOException is rethrown after recovery, and execute() wraps it in a
			// BuildException.
			throw ex;
		}
		finally {
			if( os != null) {
				try {
					os.close();
				}
				catch(IOException ex) {
				}				
			}			
		}
	}
	
	private int addFiles(IEpaOutput aEpaOutput) throws IOException {
		int addedFilesCount= 0;
		
		FileSet fs;
		
		for(Iterator it= this.eptFileSetList.iterator(); it.hasNext();) {
			fs= (FileSet) it.next();

			// Included paths are relative to the scanner's base dir, so each one is prefixed with
			// that directory's absolute path.
			DirectoryScanner dirScanner= fs.getDirectoryScanner(getProject());
			
			String[] includedFiles= dirScanner.getIncludedFiles();
			StringBuffer absFilenameBuffer= new StringBuffer(200);
			absFilenameBuffer.append(dirScanner.getBasedir().getAbsolutePath()).append(File.separator);
			// For example, base dir /work gives the prefix /work/ of length 6; appending a/b.ept
			// yields /work/a/b.ept, and setLength(6) below resets the buffer for the next file.
			int prefixLen= absFilenameBuffer.length();
			String absFilename= null;
			
			if( includedFiles != null) {
				log("Fileset contains: "+ includedFiles.length + " files.", Project.MSG_DEBUG);
				
				for(int i= 0; i < includedFiles.length; i++) {
					absFilenameBuffer.append(includedFiles[i]);
					absFilename= absFilenameBuffer.toString();
					
					// Only .ept and .par files are counted; the returned total excludes skipped
					// duplicates and files with other extensions.
					if( absFilename.endsWith(".ept")) {
						if( addEptFile(aEpaOutput, absFilename)) {
							addedFilesCount++;							
						}
					}
					else
					if( absFilename.endsWith(".par")) {
						if( addParFile(aEpaOutput, absFilename)) {
							addedFilesCount++;
						}
					}
					else {
						log("Included file " + absFilename + " skipped (unknown extension).", 
								Project.MSG_DEBUG);						
					}
					
					absFilenameBuffer.setLength(prefixLen);
				}
			}
			else {
				log("Fileset is empty.", Project.MSG_DEBUG);
			}
		}
		
		return addedFilesCount;
	}	
	
	private boolean addEptFile(IEpaOutput aEpaOutput, String aFileName) throws IOException {
		File file= new File(aFileName);
		String entryName= file.getName();
		String entryFileName= file.getCanonicalPath();
		
		//check if the file has already been added
		String oldEntryFileName= (String) this.entryMap.put(entryName, entryFileName);
		
		if( oldEntryFileName != null) {
			//the entry name already exists - check if it is exactly the same file
			if( oldEntryFileName.equals(entryFileName)) {
				log("Duplicate file "+ entryFileName + " skipped.",
						Project.MSG_WARN);
						
				return false;
			}
			else {
				//duplicate entry name with different file name
				throw new EpaException("Cannot add duplicate entries "+
						oldEntryFileName + " and " + entryFileName);				
			}
		}
		
		log("Adding file "+ entryFileName, Project.MSG_VERBOSE);
		
		EptFile eptFile= null;
		IObjectDescriptor objectDesc= null;
			
		try {
			// The EPT is opened only to read its descriptor and is closed before the entry is
			// written; its raw bytes are copied separately below.
			eptFile= new EptFile(file);
			objectDesc= eptFile.getObjectDescriptor();		
		}
		finally {
			if( eptFile != null) {
				try {
					eptFile.close();
				}
				catch(IOException ioEx) {
					log("Failed to close file " + file, 
							Project.MSG_WARN);					
				}
			}
		}
		
		// The package entry carries the object URL, type and import handler from the descriptor,
		// with the bare file name as the entry name.
		PackageDescriptorHandler.Entry entry= new PackageDescriptorHandler.Entry(objectDesc.getObjectURL(), 
								objectDesc.getObjectType(),
								objectDesc.getImportHandler(),
								entryName);

		// Only the input stream is closed in this method; the entry stream is left to the
		// IEpaOutput.
		OutputStream os= aEpaOutput.putNextEntry(entry);
		InputStream is= null;
		
		try {
			is= new BufferedInputStream(new FileInputStream(file));
			FileUtils.copyStream(is, os);
		}
		finally {
			if( is != null) {
				try {
					is.close();
				}
				catch(IOException ex) {
					log("Failed to close file " + file, 
							Project.MSG_WARN);
				}
			}		
		}
		
		return true;
	}
	
	private boolean addParFile(IEpaOutput aEpaOutput, String aFileName) throws IOException {
		File file= new File(aFileName);
		// A PAR is stored under its name plus .ept, so app.par becomes entry app.par.ept; the
		// duplicate check uses the canonical path with the same suffix.
		String entryName= file.getName() + ".ept";
		String entryFileName= file.getCanonicalPath() + ".ept";
		
		//check if the file has already been added
		String oldEntryFileName= (String) this.entryMap.put(entryName, entryFileName);
		
		if( oldEntryFileName != null) {
			//the entry name already exists - check if it is exactly the same file
			if( oldEntryFileName.equals(entryFileName)) {
				log("Duplicate file "+ entryFileName + " skipped.",
						Project.MSG_WARN);
						
				return false;
			}
			else {
				//duplicate entry name with different file name
				throw new EpaException("Cannot add duplicate entries "+
						oldEntryFileName + " and " + entryFileName);				
			}
		}
		
		log("Adding file "+ entryFileName, Project.MSG_VERBOSE);
		
		IObjectDescriptor objectDesc= ParToEptTask.getParObjectDescriptor(file);
		
		PackageDescriptorHandler.Entry entry= new PackageDescriptorHandler.Entry(objectDesc.getObjectURL(), 
								objectDesc.getObjectType(),
								objectDesc.getImportHandler(),
								entryName);

		OutputStream os= aEpaOutput.putNextEntry(entry);
		ParToEptTask.writeParTransportData(file, os);
		
		return true;
	}
	
	private void checkAttributes() throws BuildException {
		// baseDir is optional, but when given it must be an existing directory.
		if( this.baseDir != null) {
			if( ! this.baseDir.exists()) {
				throw new BuildException("Base dir " + this.baseDir + " does not exist.", 
										getLocation());
			}
			if( ! this.baseDir.isDirectory()) {
				throw new BuildException("Base dir " + this.baseDir + " must be a directory.", 
										getLocation());
			}
		}
		
		// Exactly one target is allowed: dest must name an existing directory, or epaFile must be
		// writable if it already exists; giving both is rejected.
		if( this.epaFile == null) {
			//check destination directory
			if( this.dest == null) {
				throw new BuildException("Either epaFile or dest must be specified.", 
										getLocation());
			}
			else
			if( ! this.dest.exists()) {
				throw new BuildException("Destination " + this.dest + " does not exist.", 
										getLocation());			
			}
			else
			if( ! this.dest.isDirectory()) {
				throw new BuildException("Destination " + this.dest + " must be a directory", 
										getLocation());			
			}
		}
		else {
			if( this.epaFile.exists()
				&& ( ! this.epaFile.canWrite())) {
					
				throw new BuildException("Cannot overwrite read-only file " + this.epaFile, 
						getLocation());
			}
			
			if( this.dest != null) {
				throw new BuildException("Either epaFile or dest must be specified, but not both.", 
										getLocation());			
			}				
		}
	}
	
	private void initPackagePropeties() throws BuildException {
		if( this.propertiesFile != null) {
			// A missing properties file only produces a warning, so the build continues without
			// those values.
			if( this.propertiesFile.exists()) {
				this.packageProperties= new Properties();
				InputStream is= null;
				
				try {
					is= new FileInputStream(this.propertiesFile);
					this.packageProperties.load(is);
				}
				catch(IOException e) {
					throw new BuildException("Failed to read properties file " + this.propertiesFile +
											": maybe file is corrupt or not a .properties file", 
											e, getLocation());				
				}
				finally {
					if( is != null) {
						try {
							is.close();
						}
						catch(Exception e) {
							log("Failed to close stream for file " + this.propertiesFile, 
									Project.MSG_WARN);
						}
					}
				}
			}
			else {
				log("WARNING: package properties file not found: " +
								this.propertiesFile, Project.MSG_WARN);
			}
		}
		
		// Nested property elements are applied after the file, so a name set in both places takes
		// the nested value.
		if( ! this.propertyList.isEmpty()) {
			if( this.packageProperties == null) {
				this.packageProperties= new Properties();
			}
			
			for(Iterator it= this.propertyList.iterator(); it.hasNext();) {
				Property p= (Property) it.next();
				this.packageProperties.setProperty(p.getName(), p.getValue());
			}			
		}
	}
	
	public void setPropertiesFile(File pPropertiesFile) {
		this.propertiesFile= pPropertiesFile;
	}	
	
    /**
     * Ant calls this once per nested property element and fills the returned Property from the
     * element's attributes; the values are read later in initPackagePropeties().
     */
    public Property createProperty() {
		Property p= (Property) getProject().createTask("property");
		p.setUserProperty(true);
		this.propertyList.add(p);
		return p;
    }
	
	private EpaManifest getEpaManifest() {
		EpaManifest manifest= new EpaManifest();
		// Records the running Ant version, read from the ant.version project property, as the
		// creator context in the manifest.
		manifest.setCreatorContext("EPA Task "
				+ "[" + getProject().getProperty("ant.version") + "]");
		return manifest;
	}	
}
