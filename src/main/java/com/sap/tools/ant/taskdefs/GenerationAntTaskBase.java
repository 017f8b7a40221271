package com.sap.tools.ant.taskdefs;

import com.sap.tc.logging.Location;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;

/**
 * Shared base for generation tasks. All string attributes start as "" rather than null, so the
 * checks below test length instead of null.
 */
public abstract class GenerationAntTaskBase extends Task {

	private static final Location TRACE_LOCATION = Location.getLocation(GenerationAntTaskBase.class.getName());

	/**
	 * Informational message prefix for the log output.
	 */
	protected static final String LOG_CATEGORY_INFO    = "[Info]    ";

	/**
	 * Warning message prefix for the log output.
	 */
	protected static final String LOG_CATEGORY_WARNING = "[Warning] ";

	/**
	 * Error message prefix for the log output.
	 */
	protected static final String LOG_CATEGORY_ERROR   = "[Error]   ";

	/**
	 * Separates file path elements, no matter what operating system is used.
	 */
	protected static final char SEPARATOR_FILE_PATH      = '/';

	/**
	 * Separates file name elements, no matter what operating system is used.
	 */
	protected static final char SEPARATOR_FILE_EXTENSION = '.';

	/**
	 * Separates package name elements, no matter what operating system is used.
	 */
	protected static final char SEPARATOR_PACKAGE        = '.';

	/**
	 * Path of the source files.
	 */
	private String mSourcepath = "";

	/**
	 * Path to which the generated sources should be copied.
	 */
	private String mTargetpath = "";

	/**
	 * Additional paths of libraries like jar or zip files.
	 */
	private String mAddpaths = "";

	/**
	 * The classpath.
	 */
	private String mClasspath = "";

	/**
	 * Deployment Component name.
	 */
	private String mDcname = "";

	/**
	 * Name of the Java archive file.
	 */
	private String mArchivename = "";

	/**
	 * The vendor.
	 */
	private String mVendor = "";

	/**
	 * The language.
	 */
	private String mLanguage = "";

	/**
	 * True if deployment information is provided.
	 */
	private boolean mIsDeployment = false;

	/**
	 * True if the generated sources should only be tested.
	 */
	private boolean mIsTest = false;


	/**
	 * Ant generation base task.
	 */
	protected GenerationAntTaskBase() {
	}

	/**
	 * Checks that all required parameters are set properly.
	 */
	protected void checkParameters() throws BuildException {

		// Every failed check logs the specific reason first, then throws the same generic
		// BuildException. The first missing attribute stops the task.
		if (getSourcepath().length() <= 0) {
			log(LOG_CATEGORY_ERROR + "Required property sourcepath is empty: Skip task!");
			throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
		}

		if (getTargetpath().length() <= 0) {
			log(LOG_CATEGORY_ERROR + "Required property targetpath is empty: Skip task!");
			throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
		}

		// The archive, vendor and component name are required only when deployment is on.
		// Otherwise they may stay empty.
		if (isDeployment()) {
			log(LOG_CATEGORY_INFO + "Property deployment is true: Deployment information is provided!");

			if (getArchivename().length() <= 0) {
			log(LOG_CATEGORY_ERROR + "Required property archivename is empty: Skip task!");
				throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
			}

			if (getVendor().length() <= 0) {
			log(LOG_CATEGORY_ERROR + "Required property vendor is empty: Skip task!");
				throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
			}

			if (getDcname().length() <= 0) {
			log(LOG_CATEGORY_ERROR + "Required property dcname is empty: Skip task!");
				throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
			}
		}

	}

	/**
	 * Creates an ant generation task from the given parameters.
	 */
	protected final Task createAntTask(String taskName) {
		
		// Create task
		GenerationAntTaskBase lGenerationTask = (GenerationAntTaskBase) project.createTask(taskName);
		
		// Ant's createTask returns null when no task is defined under taskName. The cast above
		// also requires that name to map to a subclass of this base.
		if (lGenerationTask == null) {
			log(LOG_CATEGORY_ERROR + "Failed to create ant task " + taskName);
			throw new BuildException(LOG_CATEGORY_ERROR + "Generation failed!");
		}

		// This copies every attribute except the deployment flag. The new task keeps false for
		// that flag, so its checkParameters skips the deployment checks.
		lGenerationTask.setAddpaths(getAddpaths());
		lGenerationTask.setArchivename(getArchivename());
		lGenerationTask.setClasspath(getClasspath());
		lGenerationTask.setDcname(getDcname());
		lGenerationTask.setLanguage(getLanguage());
		lGenerationTask.setSourcepath(getSourcepath());
		lGenerationTask.setTargetpath(getTargetpath());
		lGenerationTask.setVendor(getVendor());
		lGenerationTask.setTest(isTest());

		return lGenerationTask;
	}

	/**
	 * Returns all files with a given extension located in the source path.
	 */
	protected final String[] getFilesByExtension(String fileExtension) {
		
		DirectoryScanner lDirectoryScanner = new DirectoryScanner();
		
		lDirectoryScanner.setBasedir(getSourcepath());
		lDirectoryScanner.setIncludes(new String[] {
				"**/*" + SEPARATOR_FILE_EXTENSION + fileExtension});
		lDirectoryScanner.scan();

		return lDirectoryScanner.getIncludedFiles();
	}

	/**
	 * Extracts the Java package name from a relative file path by replacing the
	 * file separators of the directory part with '.'.
	 * E.g.: javaclasses/MyClass.java -> javaclasses
	 */
	protected final String extractPackage(String path) {

		// A path without File.separatorChar lies directly in sourcepath and belongs to the default
		// package, so the result is "". On Unix, "com/x/A.java" gives
		// "com.x".
		String lPackage = path.substring(0, Math.max(0, path.lastIndexOf(File.separatorChar)));

		return lPackage.replace(File.separatorChar, SEPARATOR_PACKAGE);
	}

	/**
	 * Extracts name from complete path. The extension is given without the leading dot.
	 * E.g.: extractName('tmp/windows/hostdir/myTool.exe', 'exe') -> myTool
	 */
	protected final String extractName(String path, String extension) {
		
		// This uses the platform separator. If there is none, -1 + 1 = 0 keeps the whole string.
		String lName = path.substring(path.lastIndexOf(File.separator) + 1);

		// The minus 1 drops the dot before the extension. For "myTool.exe" and "exe", lastIndexOf
		// is 7, so the result is substring(0, 6) = "myTool". If the extension is absent, the end
		// index is -2 and substring throws.
		return lName.substring(0, lName.lastIndexOf(extension) - 1);
	}

	/**
	 * Converts fileName into format which is not dependent of a particular operating system. The
	 * elements of the file name path are separated by forward slash '/'.
	 */
	protected static final String getNormalizedFileName(String fileName) {

		// Only backslashes are replaced; forward slashes stay. For example, "a\b\c.txt" becomes
		// "a/b/c.txt".
		return fileName.replace('\\', SEPARATOR_FILE_PATH);
	}
	
	/**
	 * Normalizes the given file path so that its elements are separated with
	 * the forward slash '/' and returns the file name at the end of the
	 * file path.
	 * 
	 * @param file
	 * 		file name contained in a complete file path.
	 * @return
	 * 	  file name of the given file path.
	 */
	protected static final String getFileName(String file)
	{
		file = getNormalizedFileName(file);
		final int lIndex = file.lastIndexOf(SEPARATOR_FILE_PATH);
		
		// With no separator, the whole input is the file name. A trailing '/' yields an empty
		// name.
		if(lIndex == -1)
		{
			return file;
		}
		
		return file.substring(lIndex + 1);
	}
	
	/**
	 * Normalizes the given file path so that its elements are separated with
	 * the forward slash '/' and returns the path in front of the file name.
	 * The path does not end with a forward slash character.
	 * 
	 * @param file
	 * 		file name contained in a complete file path.
	 * @return
	 * 	  path of the given file path without the file name.
	 */
	protected static final String getFilePath(String file)
	{
		file = getNormalizedFileName(file);
		final int lIndex = file.lastIndexOf(SEPARATOR_FILE_PATH);
		// With no separator, there is no directory part. For example, "dir/sub/f.txt" gives
		// "dir/sub", and "f.txt" gives "".
		if(lIndex == -1)
		{
			return "";
		}
		
		return file.substring(0, lIndex);
	}

	/**
	 * @return Returns the addpaths.
	 */
	protected final String getAddpaths() {
		return mAddpaths;
	}

	/**
	 * @return Returns the archivename.
	 */
	protected final String getArchivename() {
		
		return mArchivename;
	}

	/**
	 * @return Returns the classpath.
	 */
	protected final String getClasspath() {
	
		return mClasspath;
	}
	
	/**
	 * @return Returns the dcname.
	 */
	protected final String getDcname() {
		
		return mDcname;
	}
	
	/**
	 * @return Returns the language.
	 */
	protected final String getLanguage() {
		
		return mLanguage;
	}
	
	/**
	 * @return Returns the sourcepath.
	 */
	protected final String getSourcepath() {
		
		return mSourcepath;
	}
	
	/**
	 * @return Returns the targetpath.
	 */
	protected final String getTargetpath() {
		
		return mTargetpath;
	}
	
	/**
	 * @return Returns the vendor.
	 */
	protected final String getVendor() {
		
		return mVendor;
	}
	
	/**
	 * @return Returns true if deployment information is provided.
	 */
	protected final boolean isDeployment() {
		
		return mIsDeployment;
	}
	
	/**
	 * @return Returns true if the generated sources should only be tested.
	 */
	protected final boolean isTest() {
		
		return mIsTest;
	}

	/**
	 * @param addpaths
	 *            The addpaths to set.
	 */
	public final void setAddpaths(String addpaths) {
	
		mAddpaths = addpaths;
	}

	/**
	 * @param archivename
	 *            The archivename to set.
	 */
	public final void setArchivename(String archivename) {
		
		mArchivename = archivename;
	}

	/**
	 * @param classpath
	 *            The classpath to set.
	 */
	public final void setClasspath(String classpath) {
	
		mClasspath = classpath;
	}

	/**
	 * @param dcname
	 *            The dcname to set.
	 */
	public final void setDcname(String dcname) {
		
		mDcname = dcname;
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public final void setLanguage(String language) {
		
		mLanguage = language;
	}

	/**
	 * @param sourcepath
	 *            The sourcepath to set.
	 */
	public final void setSourcepath(String sourcepath) {
		
		mSourcepath = sourcepath;
	}

	/**
	 * @param targetpath
	 *            The targetpath to set.
	 */
	public final void setTargetpath(String targetpath) {

		mTargetpath = targetpath;
	}

	/**
	 * @param vendor
	 *            The vendor to set.
	 */
	public final void setVendor(String vendor) {
		
		mVendor = vendor;
	}
	
	/**
	 * @param isDeployment
	 *            Set to true if deployment information is provided.
	 */
	public final void setDeployment(boolean isDeployment) {
			
		mIsDeployment = isDeployment;
	}

	/**
	 * @param isTest
	 *            Set to true if the generated sources should only be tested.
	 */
	public final void setTest(boolean isTest) {
				
		mIsTest = isTest;
	}
}
