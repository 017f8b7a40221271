package com.sap.me.tools.build;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.ExecTask;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;

public class CabWizardTask extends Task {

  /**
   * The default provider for cabinet file task attribute
   * 'provider',.
   */
  private static final String DEFAULT_PROVIDER = "Example Provider";
  /** The count start for unique filenames. */
  private static final int COUNT_START = 1000;
  /**
   * The default id for the install dir.
   */
  private static final String DEFAULT_INST_DIR_ID = "InstallDir";
  /**
   * The default id reference for the install dir.
   */
  private static final String DEFAULT_INST_DIR_ID_REF = '%' + DEFAULT_INST_DIR_ID
      + '%';
  /** The New Line Charaters to be used. */
  private static final String NL = "\r\n";
  /** The start of the id of a destination dir. */
  private static final String DEST_DIR_ID = "Dir";
  /**
   * A relative or absolute path to cabwiz.exe.
   */
  private String m_cabWizExe = null;
  /**
   * The name of the target cabinet file. Task attribute "cabFile".
   */
  private File m_cabFile = null;
  /**
   * The provider name to be used within the inf file and .cab file task
   * attribute "provider". Default is DEFAULT_PROVIDER.
   */
  private String m_providerName = DEFAULT_PROVIDER;
  /**
   * The app name to be used within the inf file and .cab file task attribute
   * "appName". Default is the project name.
   */
  private String m_appName;
  /**
   * The default installation dir to be used within the inf file and .cab task
   * attribute "defaultInstDir".
   */
  private String m_defaultInstallDirName;
  /**
   * The nested instDirs. Each instDirs adds an instDirs element.
   */
  private Vector m_instDirs;
  /** An array of the instDirs elements. */
  private InstDirDesription[] m_instDirArray;
  /** The inf file to be used. Name is taken from m_cabFile. */
  private File m_infFile = null;
  /**
   * The map that holds the mapping from the destDir to the entries within that
   * destDir.
   */
  private SortedMap m_destDirFileMap;
  /** The map that maps the srcDirPath to an srcDiskId. */
  private SortedMap m_srcDirs;
  /** The map that maps the ceDestDirName to an destDirId. */
  private SortedMap m_destDirs;
  /** The set of file names (without the path) to track unique names. */
  private Set m_fileNames;
  /**
   * The list of all files that have been copied within the source
   * folder. Thus, this files need to be deleted.
   */
  private Set m_fileCopies;
  /**
   * The original file objects of the files in <code>m_fileCopies</code>.
   */
  private Set m_fileOriginals;
  /**
   * Task attribute "addReg"; specifies whether to add a [RegSettings] section.
   */
  private boolean m_addReg;
  /** A count for the entries in the destDirs map. */
  private int m_destDirCount = 0;
  /** A count for the entries in the srcDirs map. */
  private int m_srcDiskCount = 0;
  /**
   * A count to provide a unique prefix for files with the same name from
   * different dirs.
   */
  private int m_nameCount = COUNT_START;
  /** File Utility object to copy files. */
  private FileUtils m_fileUtils = FileUtils.newFileUtils();

  /**
   * CONSTRUCTOR
   */
  public CabWizardTask() {
    m_instDirs = new Vector(5);
  }

  /**
   * Executes the task.
   *
   * @throws BuildException if something goes wrong with the build
   */
  public void execute() throws BuildException {
    setupAttributes();

    // prepare the data for .inf file generation
    m_destDirFileMap = new TreeMap();
    m_destDirs = new TreeMap();
    m_srcDirs = new TreeMap();
    m_fileNames = new HashSet();
    m_fileCopies = new HashSet();
    m_fileOriginals = new HashSet();

    log("Version: $Revision: #1 $ $DateTime: 2005/02/03 15:17:12 $",
        Project.MSG_INFO);

    // Order matters: the maps must be filled before the inf is written, and the inf must exist
    // before cabwiz runs. Copies are deleted only after cabwiz has read them.
    try {
      parseInstDirSources();
      createInfFile();
      executeCabWiz();
    } finally {
      deleteCopies();
    }
  }

  /**
   * Add a new instDir.
   *
   * @return the nested instDir element
   */
  public InstDirDesription createInstDir() {
    InstDirDesription result = new InstDirDesription();
    m_instDirs.add(result);
    return result;
  }

  /**
   * Set the exe path to the cabwiz.exe.
   * @param cabwiz
   *          a relative or absolute path
   */
  public void setCabWizExe(final String cabwiz) {
      m_cabWizExe = cabwiz;
  }

  /**
   * Set the cabinet file to be created.
   * @param cabFileToBeCreated
   *          the destination cabinet file
   */
  public void setCabFile(final File cabFileToBeCreated) {
      m_cabFile = cabFileToBeCreated;
  }

  /**
   * Sets the name of the application to be put into the inf file.
   * @param applicationName
   *          the application name
   */
  public void setAppName(final String applicationName) {
    m_appName = applicationName;
  }

  /**
   * Set the provider name for the inf file and for the cabinet file.
   * @param providerName
   *          the provider metadata
   */
  public void setProvider(final String providerName) {
    m_providerName = providerName;
  }

  /**
   * Set installation dir to be put into inf file.
   * @param defaultInstallationDir
   *          the installation dir
   */
  public void setDefaultInstDir(final String defaultInstallationDir) {
      m_defaultInstallDirName = defaultInstallationDir;
  }

  /**
   * Specifies to create a reg setting section.
   *
   * @param addReg
   */
  public void setAddReg(final boolean addReg) {
    m_addReg = addReg;
  }

  /**
   * Check all task attributes.
   * @throws BuildException
   *           if there are any problems with task attributes
   */
  private void setupAttributes() throws BuildException {
    checkMandatoryAttributes();

    // These defaults are applied only after the mandatory checks pass.
    if (m_appName == null) {
      m_appName = project.getName();
      log(
          "No task attribute 'appName', using the "
              + "project name '" + m_appName + "'.", Project.MSG_WARN);
    }

    if (m_defaultInstallDirName == null) {
      // "%CE1%" is written to the inf unchanged, and the app name is appended as a subdir.
      m_defaultInstallDirName = "%CE1%\\" + m_appName;
      log("No task attribute 'defaultInstDir', using "
          + "'" + m_defaultInstallDirName + "'.", Project.MSG_WARN);
    }

    String cabName = m_cabFile.getName();
    String cabNameBase = cabName;
    // The suffix check ignores case. "app.CAB" gives "app.inf", while "app.zip" gives
    // "app.zip.inf". The inf is placed next to the cab file.
    if (cabName.toLowerCase().endsWith(".cab")) {
      cabNameBase = cabName.substring(0, cabName.length() - ".cab".length());
    }
    m_infFile = new File(m_cabFile.getParentFile(), cabNameBase + ".inf");
    log("Creating .inf-file: '" + m_infFile.getAbsolutePath() + "'",
        Project.MSG_INFO);

    return;
  }

  /**
   * check mandatory attributes.
   */
  private void checkMandatoryAttributes() {
    if (m_cabWizExe == null) {
      throw new BuildException("Task attribute 'cabWizExe' is missing.");
    }

    File cabWizFile = new File(m_cabWizExe);
    if (!cabWizFile.exists()) {
      throw new BuildException("Task attribute 'cabWizExe'='"
          + cabWizFile.getAbsolutePath() + "' does not exist.");
    }

    if (m_cabFile == null) {
      throw new BuildException("Task attribute 'cabFile' is missing.");
    }

    // At least one nested instDir is required. The Vector is copied into an array once, and all
    // later steps use that array.
    if (m_instDirs.isEmpty()) {
      throw new BuildException("There is no nested <instDir/> specified.");
    }

    m_instDirArray = new InstDirDesription[m_instDirs.size()];
    m_instDirs.toArray(m_instDirArray);

    for (int i = 0; i < m_instDirArray.length; i++) {
      checkInstDir(m_instDirArray[i]);
    }

    return;
  }

  /**
   * Check a nested instDir element.
   * @param instDirDescription
   *          to be checked
   */
  private void checkInstDir(final InstDirDesription instDirDescription) {
    FileSet[] fileSets = instDirDescription.getFileSets();
    File dirFile = instDirDescription.getSrc();
    // An instDir needs either 'src' or at least one nested fileSet. If 'src' is given, it must be
    // an existing directory.
    if (fileSets.length == 0 && dirFile == null) {
      throw new BuildException("Attribute 'src' or nested <fileSet/> "
          + "in nested <instDir/> are missing.");
    } else if (dirFile != null) {
      if (!dirFile.exists()) {
        throw new BuildException("Attribute 'src'='"
            + dirFile.getAbsolutePath() + "' in nested <instDir/> "
            + "does not exist.");
      } else if (!dirFile.isDirectory()) {
        throw new BuildException("Attribute 'src'='"
            + dirFile.getAbsolutePath() + "' in nested <instDir/> "
            + "is no directory.");
      }
    }

    return;
  }

  /**
   * Scan and parse all file or directory sources for filling the maps.
   */
  private void parseInstDirSources() {
    // Two passes keep the ids in name order. This first pass only gathers every destination dir
    // name and source dir path into sorted sets, so Dir001, Dir002, ... and disk ids 1, 2, ... are
    // handed out in the same order that the TreeMaps later write them. The second pass below looks
    // up these ids and never creates new ones.
    SortedSet destDirSet = new TreeSet();
    SortedSet srcDiskSet = new TreeSet();
    for (int i = 0; i < m_instDirArray.length; i++) {
      String destDir = m_instDirArray[i].getCeDir();
      if (destDir == null) {
        // The default is written back into the element so the second loop in this method sees the
        // same dest dir.
        destDir = DEFAULT_INST_DIR_ID_REF;
        m_instDirArray[i].setCeDir(destDir);
      }

      final File srcDir = m_instDirArray[i].getSrc();
      if (srcDir != null) {
        // A plain 'src' dir is turned into one more FileSet covering that whole dir. This way both
        // kinds of source go through the same scan code.
        FileSet fs = new FileSet();
        fs.setDir(srcDir);
        m_instDirArray[i].addFileSet(fs);
      }

      final FileSet[] fileSetArray = m_instDirArray[i].getFileSets();

      prepareIdOrder(destDirSet, srcDiskSet, destDir, fileSetArray);
    }

    // The ids must be given out before parseFileSets runs. Otherwise they would follow scan order
    // instead of name order.
    Iterator iter = destDirSet.iterator();
    while (iter.hasNext()) {
      getDestDirId((String) iter.next());
    }

    iter = srcDiskSet.iterator();
    while (iter.hasNext()) {
      getSrcDiskId((String) iter.next());
    }

    for (int i = 0; i < m_instDirArray.length; i++) {
      String destDir = m_instDirArray[i].getCeDir();
      final FileSet[] fileSetArray = m_instDirArray[i].getFileSets();

      parseFileSets(destDir, fileSetArray);
    }

    return;
  }

  /**
   * Get all the dest dirs and the source dirs in the same order
   * as they are needed for the maps.
   * @param destDirSet
   *          the set of all destination dirs to be filled
   * @param srcDiskSet
   *          the set of all source diskpaths to be filled
   * @param destBaseDirName
   *          the base dir name of all destination dirs of
   *          one fileSet
   * @param fileSetArray
   *          the list of fileSets.
   */
  private void prepareIdOrder(final SortedSet destDirSet,
      final SortedSet srcDiskSet, final String destBaseDirName,
      final FileSet[] fileSetArray) {
    for (int i = 0; i < fileSetArray.length; i++) {
      File srcBaseDir = fileSetArray[i].getDir(super.project);
      srcBaseDir.getName();

      String fullDestDirName;
      String srcDiskPath;

      DirectoryScanner scanner
        = fileSetArray[i].getDirectoryScanner(super.project);
      String[] includedFiles = scanner.getIncludedFiles();

      for (int j = 0; j < includedFiles.length; j++) {
        fullDestDirName = getFullDestDirName(destBaseDirName, includedFiles[j]);
        destDirSet.add(fullDestDirName);

        // This must give the same path that getSrcDiskId(File) builds in the second pass, the
        // absolute parent dir. Otherwise the id made here would not be reused and a new one would
        // be added.
        srcDiskPath = getSrcDiskPath(srcBaseDir, includedFiles[j]);
        srcDiskSet.add(srcDiskPath);
      }
    }
    return;
  }

  /**
   * Parse the files to fill the maps for the .inf file.
   * @param destBaseDirName
   *          the base dir name of all destination dirs of
   *          one fileSet
   * @param fileSetArray
   *          the list of fileSets
   */
  private void parseFileSets(final String destBaseDirName,
      final FileSet[] fileSetArray) {
    for (int i = 0; i < fileSetArray.length; i++) {
      File srcBaseDir = fileSetArray[i].getDir(super.project);

      DirectoryScanner scanner = fileSetArray[i].getDirectoryScanner(
          super.project);
      String[] includedFiles = scanner.getIncludedFiles();

      for (int j = 0; j < includedFiles.length; j++) {
        putFileInMaps(destBaseDirName, srcBaseDir, includedFiles[j]);
      }
    }

    return;
  }

  /**
   * @param destBaseDirName
   *          of this file dir
   * @param relativeFileName
   *          a file name
   * @return the destination dir name (including any subdir if present, thus
   *         only destBaseDirName if there is no parentDir to the file
   */
  private String getFullDestDirName(final String destBaseDirName,
      final String relativeFileName) {
    String fullDestDirName = destBaseDirName;

    File relativeFile = new File(relativeFileName);
    String relativeDirName = relativeFile.getParent();
    // The file's relative parent is appended with a backslash. For example, base "%InstallDir%"
    // and file "lib\x.jar" give "%InstallDir%\lib". A file at the top level keeps only the base.
    if (relativeDirName != null) {
      fullDestDirName = destBaseDirName + "\\" + relativeDirName;
    }
    return fullDestDirName;
  }

  /**
   * @param srcBaseDir
   *          this is the base dir holding the file
   * @param relativeFilePath
   *          this is a relative file path to the given srcBaseDir
   * @return the full source disk path that corresponds to this file path
   */
  private String getSrcDiskPath(final File srcBaseDir,
      final String relativeFilePath) {
    File absoluteFile = new File(srcBaseDir, relativeFilePath);
    File srcDiskFile = absoluteFile.getParentFile();
    return srcDiskFile.getAbsolutePath();
  }

  /**
   * @param fullDestDirName
   *          the full desination dir name
   * @return the Id String fo the dest dir
   */
  private String getDestDirId(final String fullDestDirName) {
    String destDirId = (String) m_destDirs.get(fullDestDirName);
    if (destDirId == null) {
      // Pre-increment, so the first id is "Dir001".
      destDirId = DEST_DIR_ID + getThreeDigit(++m_destDirCount);
      m_destDirs.put(fullDestDirName, destDirId);
    }
    return destDirId;
  }

  /**
   * @param count
   *          bigger than 0
   * @return three digit lenth String (thus only working for
   *         destination folders count &le; 999, which is fine)
   */
  private String getThreeDigit(final int count) {
    // Pads with two zeros and keeps the last three chars. For example, 7 becomes "007" and 42
    // becomes "042". Ids stay three digits and distinct only for counts from 1 to 999.
    StringBuffer sb = new StringBuffer(3 * 2);
    sb.append("00").append(count);
    return sb.substring(sb.length() - 3);
  }

  /**
   * @param srcDiskPath
   *          the full source disk path
   * @return the Integer Id for the source directory
   */
  private Integer getSrcDiskId(final String srcDiskPath) {
    Integer srcDiskId = (Integer) m_srcDirs.get(srcDiskPath);
    if (srcDiskId == null) {
      // Disk ids start at 1.
      srcDiskId = new Integer(++m_srcDiskCount);
      m_srcDirs.put(srcDiskPath, srcDiskId);
    }
    return srcDiskId;
  }

  /**
   * Puts one file into the destDirFileMap.
   * Creates the map entry if necessary.
   * Copies the file if neccessary to a new name (and stores the new file
   *    to the list of copied and deleted after the execution of the task)
   * @param destBaseDirName
   *          the name of the base dest dir for the given srcBaseDir
   * @param srcBaseDir
   *          the base dir of the file
   * @param relativeFileName
   *          the file with the path relative to the srcBaseDir.
   */
  private void putFileInMaps(final String destBaseDirName,
      final File srcBaseDir, final String relativeFileName) {
    String fullDestDirName = getFullDestDirName(destBaseDirName,
        relativeFileName);
    String destDirId = getDestDirId(fullDestDirName);
    File absoluteFile = new File(srcBaseDir, relativeFileName);
    // The disk id comes from the original file's parent dir. A renamed copy lives in that same
    // dir, so one id covers both.
    Integer srcDiskId = getSrcDiskId(absoluteFile);

    File uniqueFile = makeFileNameUnique(absoluteFile);

    // Keyed by the "DirNNN" id. Because the ids are zero-padded, the TreeMap's string order equals
    // numeric order.
    Vector entries = (Vector) m_destDirFileMap.get(destDirId);
    if (entries == null) {
      entries = new Vector(20);
      m_destDirFileMap.put(destDirId, entries);
    }

    // The unique name is the file on the source disk. The original name is what it is called on
    // the device.
    ScrFileEntry entry = new ScrFileEntry(uniqueFile.getName(),
        absoluteFile.getName(), srcDiskId);
    entries.add(entry);
  }

  /**
   * @param absoluteFile
   *          file object of the file to be put
   * @return the scr disk ID of the given file
   */
  private Integer getSrcDiskId(final File absoluteFile) {
    File srcDiskFile = absoluteFile.getParentFile();
    String srcDiskPath = srcDiskFile.getAbsolutePath();

    return getSrcDiskId(srcDiskPath);
  }

  /**
   * Checks whether the given file has an unique name to be handled by cabwiz,
   * a file with the same name needs to be copied to a file with a unique name.
   * If a name is not unique, the file is copied with a new unique name to the
   *    same dir and this unique file is returned.
   * @param absoluteFile
   *          the full path file
   * @return a new file name that is unique
   */
  private File makeFileNameUnique(final File absoluteFile) {
    String fileName = absoluteFile.getName();

    // Set.add returns false when the bare name was already seen in any dir. cabwiz needs one flat
    // namespace of file names, so only the second and later files with a name get a new one.
    if (m_fileNames.add(fileName)) {
      // file name is unique
      return absoluteFile;
    }

    File directory = absoluteFile.getParentFile();

    File result = null;
    boolean search = true;
    while (search) {
      // The prefix counter is shared by all names and only ever grows. For example, the second
      // "a.txt" becomes "1000a.txt" and a later duplicate "b.txt" becomes "1001b.txt". The loop
      // goes on while a prefixed name is itself already taken.
      String newName = Integer.toString(m_nameCount++) + fileName;
      if (m_fileNames.add(newName)) {
        result = new File(directory, newName);
        try {
          log("Copy '" + absoluteFile + "' to '" + result + "'.",
              Project.MSG_INFO);
          // The copy goes into the original's own directory. The source disk id taken from the
          // original's parent therefore also locates the copy.
          m_fileUtils.copyFile(absoluteFile, result);
          // Every copy is recorded so deleteCopies can remove it after cabwiz has read it.
          m_fileCopies.add(result);
          m_fileOriginals.add(absoluteFile);
          search = false;
        } catch (IOException ex) {
          throw new BuildException("Got " + ex.toString() + " when copying "
              + "'" + absoluteFile + "' to '" + result + "'.");
        }
      }
    }

    return result;
  }

  /**
   * Creates and writes all sections and the header to the inf file.
   */
  private void createInfFile() {
    String header = createInfHeader();
    String destDir = createDestinationDirsSection();
    String srcDisk = createSourceDiskNamesSection();
    String srcFiles = createSrcFilesAndDirSections();
    String regSettings = createRegSettingsSection();

    // Sections are joined in a fixed order with CRLF between them. The RegSettings text is empty
    // unless addReg is set, so it ends the file when present.
    String content = header + NL + destDir + NL + srcDisk
        + NL + srcFiles + regSettings;
    try {
      TextFile tf = new TextFile(m_infFile);
      tf.setText(content);
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }

  /**
   * @return reults the [version] and the [CEStrings] section as String
   */
  private String createInfHeader() {
    StringBuffer sb = new StringBuffer(200);
    sb.append("[Version]").append(NL);
    sb.append("Signature = \"$Windows NT$\"").append(NL);
    sb.append("Provider = \"").append(m_providerName).append("\"");
    sb.append(NL);
    sb.append("CESignature = \"$Windows CE$\"").append(NL);
    sb.append(NL);
    // The inf uses CRLF line ends throughout. This line writes one inline to join the section
    // header and its first key.
    sb.append("[CEStrings]\r\nAppName = \"").append(m_appName);
    sb.append("\"").append(NL);
    sb.append("InstallDir = ").append(m_defaultInstallDirName);
    sb.append(NL);
    return sb.toString();
  }

  /**
   * @return the destination dirs section of the inf file
   */
  private String createDestinationDirsSection() {
    // The capacity is a guess of about 80 chars per line. It is not a limit.
    StringBuffer sb = new StringBuffer(
        80 * (m_destDirCount  + 1));
    sb.append("[DestinationDirs]").append(NL);
    Iterator iter = m_destDirs.keySet().iterator();
    while (iter.hasNext()) {
      String fullDestDirName = (String) iter.next();
      String destDirId = (String) m_destDirs.get(fullDestDirName);
      // Writes lines of the form "Dir001 = 0, %InstallDir%\lib", one per dest dir, in name order.
      sb.append(destDirId).append(" = 0, ");
      sb.append(fullDestDirName).append(NL);
    }
    return sb.toString();
  }

  /**
   * @return the source disks names section of the inf file
   */
  private String createSourceDiskNamesSection() {
    StringBuffer sb = new StringBuffer(
        80 * (m_srcDiskCount + 1));
    sb.append("[SourceDisksNames]").append(NL);
    Iterator iter = m_srcDirs.keySet().iterator();
    while (iter.hasNext()) {
      String srcDiskPath = (String) iter.next();
      Integer srcDiskId = (Integer) m_srcDirs.get(srcDiskPath);
      // Writes lines of the form "1 =,"SourceDisk 1",,C:\src\lib". The path is written without
      // quotes.
      sb.append(srcDiskId).append(" =,\"SourceDisk ").append(srcDiskId);
      sb.append("\",,");
      sb.append(srcDiskPath).append(NL);
    }
    return sb.toString();
  }

  /**
   * @return the [SourceDisksFiles], the [DefaultInstall], and the
   *         section with the entry lists
   */
  private String createSrcFilesAndDirSections() {
    // These sizes are only initial capacity guesses. The buffers grow as needed.
    int approxFiles = m_destDirCount * 5;
    StringBuffer srcDiskFilesSB = new StringBuffer(50
        + approxFiles * 50);
    srcDiskFilesSB.append("[SourceDisksFiles]").append(NL);
    StringBuffer defaultInstSB = new StringBuffer(50
        + m_destDirCount * 6);
    defaultInstSB.append("[DefaultInstall]").append(NL);
    // This AddReg line and the [RegSettings] section are both driven by m_addReg, so they always
    // appear together.
    if (m_addReg) {
      defaultInstSB.append("AddReg = RegSettings").append(NL);
    }
    defaultInstSB.append("CopyFiles = ");
    StringBuffer dirsSB
      = new StringBuffer((approxFiles + 2) * 60);

    loopOverDestDirMap(srcDiskFilesSB, defaultInstSB, dirsSB);

    StringBuffer sb = new StringBuffer(srcDiskFilesSB.length()
        + defaultInstSB.length() + dirsSB.length() + 20);
    sb.append(srcDiskFilesSB).append(NL);
    sb.append(defaultInstSB).append(NL).append(NL);
    sb.append(dirsSB);
    return sb.toString();
  }

  /**
   * @return a reg setting section if parameter addReg has been set.
   */
  private String createRegSettingsSection() {
    // Without addReg the section is an empty string and adds nothing to the inf.
    if (m_addReg) {
      StringBuffer sb = new StringBuffer();
      sb.append("[RegSettings]").append(NL);
      sb.append("HKCR,JavaVM.JavaVM,,0x00000000,JavaVM Class").append(NL);
      sb.append("HKCR,JavaVM.JavaVM\\CurVer,,0x00000000,JavaVM.JavaVM.1")
          .append(NL);
      sb.append(
          "HKCR,JavaVM.JavaVM\\CLSID,,0x00000000,{DEBF10BE-5B9D"
          + "-4FEA-B504-92BB9475B6CF}")
          .append(NL);
      sb.append("HKCR,JavaVM.JavaVM.1,,0x00000000,JavaVM Class").append(NL);
      sb.append(
          "HKCR,JavaVM.JavaVM.1\\CLSID,,0x00000000,{DEBF10BE-5B9D"
          + "-4FEA-B504-92BB9475B6CF}")
          .append(NL);
      sb.append("HKCR,CEJavaVM,,0x00000000").append(NL);
      sb.append(
          "HKCR,CEJavaVM\\CLSID,,0x00000000,{DEBF10BE-5B9D"
          + "-4FEA-B504-92BB9475B6CF}")
          .append(NL);
      sb.append(
          "HKCR,CEJavaVM\\TypeLib\\{C2E14986-B0C0-4B01-8192-CB261C0CB1F6},"
           + ",0x00000000")
          .append(NL);
      sb.append(
          "HKCR,CEJavaVM\\TypeLib\\{C2E14986-B0C0-4B01-8192-CB261C0CB1F6}\\1.0,"
           + ",0x00000000")
          .append(NL);
      sb.append(
          "HKCR,CEJavaVM\\TypeLib\\{C2E14986-B0C0-4B01-8192-CB261C0CB1F6}"
           + "\\1.0\\0,,0x00000000,\\Windows\\CrEme\\bin\\CremeJVM.dll")
          .append(NL);
      sb.append(
          "HKCR,CEJavaVM\\TypeLib\\{C2E14986-B0C0-4B01-8192-CB261C0CB1F6}"
           + "\\1.0\\0\\win32,,0x00000000,\\Windows\\CrEme\\bin\\CremeJVM.dll")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF},"
           + ",0x00000000,JavaVM Class")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}\\Version,,"
           + "0x00000000,1.0")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}\\TypeLib,,"
           + "0x00000000,{C2E14986-B0C0-4B01-8192-CB261C0CB1F6}")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\MiscStatus,,0x00000000,0")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\MiscStatus\\1,,0x00000000,131473")
          .append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\ToolboxBitmap32,,0x00000000,\\Windows\\CrEme\\bin\\CremeJVM.dll, 101")
          .append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}\\Insertable")
          .append(",,0x00000000").append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}\\Control,,"
           + "0x00000000").append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\InprocServer32,,0x00000000,\\Windows\\CrEme\\bin\\CremeJVM.dll")
          .append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\Programmable,,0x00000000")
          .append(NL);
      sb.append("HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\VersionIndependentProgID,,0x00000000,JavaVM.JavaVM")
          .append(NL);
      sb.append(
          "HKCR,CLSID\\{DEBF10BE-5B9D-4FEA-B504-92BB9475B6CF}"
           + "\\ProgID,,0x00000000,JavaVM.JavaVM.1")
          .append(NL);
      return sb.toString();
    } else {
      return "";
    }
  }

  /**
   * Loop over all dest dirs and thus over all file Vectors.
   *
   * A) Fill String buffer for [SourceDisksFiles] section
   * B) Fill String buffer for list of dest dir keys to [DefaultInstall] section
   * C) Fill String buffer to create the file enties section
   *
   * @param srcDiskFilesSB
   *          String buffer for the [SourceDisksFiles] entries
   * @param defaultInstSB
   *          String buffer for the [DefaultInstall] entries
   * @param dirsSB
   *          String buffer for the dest dir entries
   */
  private void loopOverDestDirMap(final StringBuffer srcDiskFilesSB,
      final StringBuffer defaultInstSB, final StringBuffer dirsSB) {

    Iterator iter = m_destDirFileMap.keySet().iterator();
    boolean notFirst = false;
    while (iter.hasNext()) {
      String destDirId = (String) iter.next();
      // Entries are comma-separated in CopyFiles, and file sections are separated by an empty
      // line. There is no separator before the first one.
      if (notFirst) {
        defaultInstSB.append(", ");
        dirsSB.append(NL);
      } else {
        notFirst = true;
      }
      defaultInstSB.append(destDirId);

      dirsSB.append('[').append(destDirId).append("]").append(NL);
      Vector entries = (Vector) m_destDirFileMap.get(destDirId);
      int size = entries.size();
      for (int i = 0; i < size; i++) {
        ScrFileEntry entry = (ScrFileEntry) entries.elementAt(i);

        // Writes lines of the form ""1000a.txt" = 2", giving the source disk id each unique name
        // is read from.
        srcDiskFilesSB.append("\"").append(entry.m_uniqueFileName);
        srcDiskFilesSB.append("\" = ").append(entry.m_srcDiskId);
        srcDiskFilesSB.append(NL);

        // Each line maps the device file name to the unique source name. For an unrenamed file
        // both names are the same.
        dirsSB.append("\"").append(entry.m_origFileName).append("\",\"");
        dirsSB.append(entry.m_uniqueFileName).append("\",,0x40000002")
            .append(NL);
      }
    }
  }

  /**
   * executes the cabwiz.exe process.
   */
  private void executeCabWiz() {
    ExecTask execTask = new ExecTask();
    execTask.setProject(project);
    execTask.setTaskName("cabwiz.exe");
    execTask.setExecutable(m_cabWizExe);
    execTask.setFailonerror(true);
    // The path of the generated inf is the only argument passed to cabwiz; Ant quotes it if needed.
    String argValue = m_infFile.toString();
    final Commandline.Argument arg = execTask.createArg();
    arg.setValue(argValue);

    // This runs in the current build; any exception it throws ends the task here.
    execTask.execute();
  }

  /** delete all file copies done with makeFileNameUnique. */
  private void deleteCopies() {
    log("Going to delete " + m_fileCopies.size() + " files", Project.MSG_VERBOSE);
    Iterator iter = m_fileCopies.iterator();
    while (iter.hasNext()) {
      File file = (File) iter.next();
      log("Delete '" + file.getAbsolutePath() + "'", Project.MSG_VERBOSE);
      // A copy that cannot be deleted only gives a warning and does not fail the build.
      if (!file.delete()) {
        log("Could not delete File '" + file.getAbsolutePath() + "'",
            Project.MSG_WARN);
      }
    }
  }

  /**
   * A nested element InstallDir.
   * Could have a srcDir and a nsted source.
   *
   */
  public static class InstDirDesription {
    /**
     * A verbatim source dir. Task attribute "src".
     */
    private File m_srcDir = null;
    /**
     * The destination folder name on the ce device. Task attribute "ceDir".
     */
    private String m_ceDirName = null;
    /** The file sets in here. Else the src dir must be set. */
    private Vector m_fileSets;

    /** CONSTRUCTOR. */
    public InstDirDesription() {
      m_fileSets = new Vector(5);
    }

    /**
     * Add the source dir.
     * @param sourceDir
     *          the source dir
     */
    public void setSrc(final File sourceDir) {
        m_srcDir = sourceDir;
    }

    /**
     * Set the destination folder on the ce device.
     * @param destinationFolder
     *          name of the destination folder
     */
    public void setCeDir(final String destinationFolder) {
        m_ceDirName = destinationFolder;
    }

    /**
     * Nested file sets. At least one file set is set here if no src
     * directory "src" is set here.
     * @param fileSet
     *          a file set to add
     */
    public void addFileSet(final FileSet fileSet) {
      m_fileSets.add(fileSet);
    }

    /**
     * @return the src dir or null
     */
    File getSrc() {
      return m_srcDir;
    }

    /**
     * @return the ce dir or null
     */
    String getCeDir() {
      return m_ceDirName;
    }

    /**
     * @return the file set definitions
     */
    FileSet[] getFileSets() {
      // Returns a new array each time, so FileSets added later are not in arrays already handed
      // out.
      FileSet[] result = new FileSet[m_fileSets.size()];
      m_fileSets.toArray(result);
      return result;
    }
  }

  /** The Entries of all the files in the destination folders. */
  private static class ScrFileEntry {
    /** The unique file name (maybe the original file name). */
    String m_uniqueFileName;
    /** The original file name (maybe the unique file name). */
    String m_origFileName;
    /**
     * The source disk id. The source dir was stored in a separate map. But
     * this value must be filled.
     */
    Integer m_srcDiskId;
    /** All new Attribute Objects. */
    ScrFileEntry(final String uniqueFileName,
        final String origFileName,
        final Integer scrDiskId) {
      m_uniqueFileName = uniqueFileName;
      m_origFileName = origFileName;
      m_srcDiskId = scrDiskId;
    }
  }
}
