package com.sap.tools.ant;

import com.sap.tc.jtools.jlint.Result;
import com.sap.tc.jtools.jlint.extension.TestProvider;
import com.sap.tc.jtools.jlint.extension.TestProviderInterface;
import com.sap.tc.jtools.jlint.java.JavaFileArrayTestObject;
import com.sap.tc.jtools.jtci.Dispatcher;
import com.sap.tc.jtools.jtci.ParameterTool;
import com.sap.tc.jtools.jtci.PerformRequest;
import com.sap.tc.jtools.jtci.PerformResponse;
import com.sap.tc.jtools.jtci.Test;
import com.sap.tc.jtools.jtci.TestSet;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.jtci.exceptions.InvalidTestObjectSpecification;
import com.sap.tc.jtools.jtci.interfaces.ParameterInterface;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;
import com.sap.tc.jtools.util.xml.XMLParseException;
import com.sap.tc.jtools.util.xml.XMLTool;
import com.sap.tools.ant.jlin.classification.CodeClassification;
import com.sap.tools.ant.jlin.classification.JavaTestObjectCreator;
import com.sap.tools.ant.taskdefs.jlin.JLinConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.compilers.CompilerAdapter;
import org.apache.tools.ant.taskdefs.compilers.DefaultCompilerAdapter;
import org.apache.tools.ant.taskdefs.compilers.Javac13;
import org.apache.tools.ant.taskdefs.compilers.JavacExternal;

/**
 * The adapter is invoked from ant's javac task if the "build.compiler" property
 * is set to the fully qualified classname of this class - that is:
 * 
 * <pre>
 *  build.compiler=com.sap.tools.ant.JlinAdapter13
 * </pre>
 *  
 */
public class JlinAdapter13 extends DefaultCompilerAdapter implements JLinConstants {

  /**
   * Ant property: Name of the Jlin configuration file to be used for the test run.
   * ANT_PROPERTY_JLIN_CONFIGURATION_FILE is not mandatory but jlin.home.dir must
   * be set.
   */
  public final static String ANT_PROPERTY_JLIN_CONFIGURATION_FILE = "jlin.config.file";

  /**
   * Ant property: Name of the global test configuration file.
   */
  public final static String ANT_PROPERTY_JLIN_TESTCFG_GLOBAL_FILE = "jlin.testconfig.global.file";

  /**
   * Ant property: Name of local test configuration file
   */
  public final static String ANT_PROPERTY_JLIN_TESTCFG_LOCAL_FILE = "jlin.testconfig.local.file";

  /**
   * Ant property: The location of the Jdk directory used by Jlin. The value is
   * stored in the jdkHomeDir field. If this property is not set the value of
   * the JDK that is used to run ant is used, i.e. from ${java.home}
   */
  public final static String ANT_PROPERTY_JDK_HOME_DIR = "jlin.jdk.dir";

  /**
   * Ant property: Name of the code classification file.
   */
  public final static String ANT_PROPERTY_CLASSIFICATION_FILE = "jlin.codeclassification.file";

  /**
   * Ant property: encoding to be used to process java sources.
   */
  public final static String ANT_PROPERTY_ENCODING = "central.build.compiler.encoding";

  /**
   * Default dirname, relative to JLIN_HOME
   */
  public final static String DEFAULT_CONFIG_DIRNAME = "config";

  /**
   * Default test configuration dirname, relative to JLIN_HOME
   */
  public final static String DEFAULT_TESTCFG_DIRNAME = "testconfig";

  /**
   * Default filename, relative to the configuration dir
   */
  public final static String DEFAULT_TESTCFG_GLOBAL_FILENAME = "testconfig.xml";

  /**
   * Default filename, relative to the configuration dir
   */
  public final static String DEFAULT_CONFIG_FILENAME = "config.xml";

  /**
   * Log filename
   */
  public final static String LOG_FILE = "jlin_log.txt";

  /**
   * The file extension of java libraries stored in archives
   */
  public final static String JAR_EXTENSION = ".jar";

  /*
   * Parameter names to be used in the request
   */
  private final static String PARAMETER_JAVA_LIBRARIES = "Java libraries";

  private final static String PARAMETER_SOURCE_FOLDERS = "Source folders";

  private final static String PARAMETER_CLASS_FOLDERS = "Class folders";

  private final static String PARAMETER_SOURCE_ENCODING = "Source encoding";

  /**
   * Maximum number of files which are allowed to submit in one single request.
   */
  private final static int FILE_NUMBER_MAX = 200;

  /**
   * Filter for jar files.
   */
  private final static FileFilter JAR_FILE_FILTER = new FileFilter()
  {
    public boolean accept(File file)
    { 
      // The name is lowercased first, so "X.JAR" is accepted too.
      return file.isFile() && file.getName().toLowerCase().endsWith(JAR_EXTENSION);
    }
  };

  /**
   * Writer for the log file jlin_log.txt
   */
  private PrintWriter logWriter;

  private String jdkHomeDir;

  private String jlinHomeDir;

  private String jlinLogDir;

  private String jlinProjectName;

  private String projectLogDir;

  private String classificationFileName;

  private String configFile;

  private String globalTestConfigFile;

  private String localTestConfigFile;

  private String sourceEncoding;

  private ParameterInterface javaLibraries;

  private ParameterInterface classFolders;

  private ParameterInterface sourceFolders;

  private ParameterInterface sourceEncodingParam;

  private TestSet mergedTests;

  private int currentRequestNumber = 0;

  private boolean compilationSucceeded = false;

  private long startTime;
  private long endTime;

  Dispatcher dispatcher = null;

  public boolean execute()
  {
    try {

      // Initialize fields and options
      boolean init = false;
      String msg = null;
      try {
        // initialize must run before copyConfigFilesIfNecessary, which writes mergedTests set
        // here. Only JlinInitException is caught; any other exception, including a BuildException
        // from copying the files, reaches the outer catch, so no compilation runs and false is
        // returned.
        initialize();
        copyConfigFilesIfNecessary();
        log("Starting...", Project.MSG_INFO);
        init = true;
      }
      catch (JlinInitException ie) {
        msg = "ERROR: " + ie.getMessage();
        init = false;
      }
      finally {
        // Runs even on failure, so the log shows which properties were read before the error; the
        // ones not reached appear as null.
        logConfiguration();
        if (msg != null) {
          log(msg, Project.MSG_ERR);
        }
      }

      // Compilation runs even when initialization failed, so the javac result is still returned;
      // only the tests depend on a successful init.
      CompilerAdapter adapter;
      if (attributes.isForkedJavac()) {
        adapter = new JavacExternal();
      }
      else {
        adapter = new Javac13();
      }
      // The delegate picks -source, -target and -g by the task's compiler name: let it see its own.
      String self = attributes.getCompilerVersion();
      attributes.setCompiler(attributes.isForkedJavac() ? "extJavac" : "modern");
      adapter.setJavac(attributes);
      log("Source compilation starting...");
      compilationSucceeded = adapter.execute();
      attributes.setCompiler(self);
      if (! compilationSucceeded) {
        log("Source compilation failed", Project.MSG_ERR);
      }
      else {
        log("Source compilation successfully completed");
      }

      if (! init) {
        log("Aborting due to initialization exception", Project.MSG_ERR);
        return compilationSucceeded;
      }
      
      // Timing starts here, so the summary excludes compilation.
      startTime = System.currentTimeMillis();

      /*
       * Retrieve test objects which are split into chunks of size
       * FILE_NUMBER_MAX.
       */
      JavaFileArrayTestObject[] testObjects = this.getTestObjects();

      /*
       * Convert test subjects into suitable perform requests and process them
       * through the dispatcher.
       */
      int localRequestCounter = 0;
      int testObjNo = 0;
      PerformResponse performResponse;

      // With no test objects no request is sent and only the end summary is logged.
      while (testObjNo < testObjects.length) {

        // setup perform request
        log("request number: " + currentRequestNumber);
        localRequestCounter++;
        PerformRequest performRequest = new PerformRequest("Request_" + currentRequestNumber);
        performRequest.addParameter(javaLibraries);
        performRequest.addParameter(classFolders);
        performRequest.addParameter(sourceFolders);
        if (sourceEncodingParam != null) {
          performRequest.addParameter(sourceEncodingParam);
        }
        addTests(performRequest);

        // Add test objects
        for (int fileCount = 0; testObjNo < testObjects.length && fileCount < FILE_NUMBER_MAX; testObjNo++) {
          // The limit is checked before each object is added, so a request takes whole objects
          // until its file count reaches FILE_NUMBER_MAX and may end above it; objects of 150 and
          // 120 files give one request of 270 files.
          fileCount += ((String[]) testObjects[testObjNo].getFileNames()).length;
          performRequest.addSource(testObjects[testObjNo]);
        }
        saveRequest(performRequest, currentRequestNumber);
        performResponse = performRequest(performRequest);
        // currentRequestNumber need not start at 0 because of earlier runs, so this run-local
        // counter decides which response is the first of this run.
        if (performResponse != null && ! compilationSucceeded && localRequestCounter == 1) {
          // Only added to the first request of this run
          addCompilationErrorResult(performResponse);
        }
        if (performResponse != null) {
          saveResponse(performResponse, currentRequestNumber);
        }
        currentRequestNumber++;

      }
      logEnd();
    }
    catch (Exception ex) {
      log(ex);
    }
    finally {
      if (logWriter != null) {
        logWriter.close();
      }
    }
    return compilationSucceeded;
  }

  /**
   * This result is created for the case that source compilation failed. In
   * this case, the file causing the error is not known and we generate a
   * result which is not bound to any file.
   * 
   * @param performResponse
   *          the PerformResponse which is expanded by the special syntax error
   *          result
   */
  private void addCompilationErrorResult(PerformResponse performResponse)
  {
    // A result tied to no file, marking the analysis as incomplete.
    ResultInterface syntaxErrorResult = new Result("Java Parser", "Java file list", "", null, 0,
        "Source parsing failed due to syntax error(s). Source analysis is incomplete.", new Properties());
    performResponse.addResult(syntaxErrorResult);
  }

  private void setRequestNumber()
  {
    // Skips past request files left by earlier runs in the same log dir so they are not
    // overwritten; with JLRequest_0.xml to JLRequest_2.xml present, numbering starts at 3.
    while (new File(projectLogDir + File.separator + "JLRequest_" + currentRequestNumber + ".xml").exists()) {
      currentRequestNumber++;
    }
  }

  /**
   * Writes summary execution info to log.
   */
  private void logEnd()
  {
    try {
      log("Finished.", Project.MSG_INFO);
      endTime = System.currentTimeMillis();
      // Integer division truncates, e.g. 2999 ms is logged as "0s" and 2999 s of 1000 ms each...
      // e.g. 5999 ms gives "5s".
      log("Execution time: " + ((endTime - startTime) / 1000L) + "s");
      this.logln();
    }
    catch (Exception e) {
      log(e);
    }

  }

  /**
   * Sets up the necessary infrastructure.
   */
  private void initialize() throws BadTreeException, FileNotFoundException, JlinInitException, IOException,
      XMLParseException
  {

    // Reset so that a failure before compilation leaves the task reporting failure.
    compilationSucceeded = false;

    jlinLogDir = project.getProperty("jlin.log.dir");
    if (jlinLogDir == null) {
      throw new JlinInitException("ant property jlin.log.dir not set!");
    }

    jlinProjectName = project.getProperty("jlin.project.name");
    if (jlinProjectName == null) {
      // Without a project name, results go straight into jlinLogDir.
      projectLogDir = new File(jlinLogDir).getAbsolutePath();
    }
    else {
      projectLogDir = new File(jlinLogDir, jlinProjectName).getAbsolutePath();
    }

    File projectResultDir = new File(projectLogDir);
    projectResultDir.mkdirs();

    // Opened in append mode, so one file collects all runs for this log dir. Opened before the
    // remaining checks so their errors reach the file; before this point log writes to System.err.
    logWriter = new PrintWriter(new BufferedWriter(new FileWriter(projectLogDir + File.separator + LOG_FILE, true)));

    jlinHomeDir = project.getProperty("jlin.home.dir");
    if (jlinHomeDir == null || ! new File(jlinHomeDir).isDirectory()) {
      throw new JlinInitException("ant property jlin.home.dir: " + jlinHomeDir
          + " is not a directory.");
    }

    // config dir
    configFile = project.getProperty(ANT_PROPERTY_JLIN_CONFIGURATION_FILE);
    // Blank counts as unset; the default is config/config.xml under jlinHomeDir.
    if (empty(configFile)) {
      // take the default filename
      configFile = jlinHomeDir + File.separator + DEFAULT_CONFIG_DIRNAME + File.separator + DEFAULT_CONFIG_FILENAME;
    }

    localTestConfigFile = project.getProperty(ANT_PROPERTY_JLIN_TESTCFG_LOCAL_FILE);
    // A missing local or global file is only reported; getMergedTestConfig then ignores it or
    // falls back to the default.
    if (localTestConfigFile != null && ! new File(localTestConfigFile).isFile()) {
      log("jlin.testconfig.local.file: " + localTestConfigFile + " does not exist and will be ignored.", Project.MSG_ERR);
    }

    globalTestConfigFile = project.getProperty(ANT_PROPERTY_JLIN_TESTCFG_GLOBAL_FILE);
    if (globalTestConfigFile != null && ! new File(globalTestConfigFile).isFile()) {
      log("jlin.testconfig.global.file: " + globalTestConfigFile + " does not exist and will be ignored.", Project.MSG_ERR);
    }

    // setup JDK
    jdkHomeDir = project.getProperty(ANT_PROPERTY_JDK_HOME_DIR);
    if (empty(jdkHomeDir)) {
      // if ANT_PROPERTY_JDK_HOME_DIR is not set, take the java.home property
      jdkHomeDir = System.getProperty("java.home");
    }
    if (! new File(jdkHomeDir).isDirectory()) {
      // jdk dir neither in property ANT_PROPERTY_JDK_HOME_DIR nor in global
      // property java.home: this is a fatal error, we cannot proceed
      throw new JlinInitException("ant property " + ANT_PROPERTY_JDK_HOME_DIR + ": " + jdkHomeDir
          + " is not a directory!");
    }

    // source encoding
    sourceEncoding = project.getProperty(ANT_PROPERTY_ENCODING);
    if (sourceEncoding != null) {
      // Set on the javac attributes before compiling and read back in setSearchPaths, so this must
      // stay before that call.
      attributes.setEncoding(sourceEncoding);
    }

    // classification
    classificationFileName = project.getProperty(ANT_PROPERTY_CLASSIFICATION_FILE);
    if (classificationFileName == null) {
      classificationFileName = new File(project.getBaseDir(), "codeClassification.xml").getAbsolutePath();
    }

    TestProviderInterface testProvider = null;
    // The provider is shared; once initialized, a different configFile is not read again.
    if (TestProvider.isInitialized()) {
      testProvider = TestProvider.getTestProvider();
    }
    else {
      testProvider = TestProvider.initialize(new File(configFile));
    }
    dispatcher = new Dispatcher(testProvider);

    mergedTests = getMergedTestConfig(jlinHomeDir, globalTestConfigFile, localTestConfigFile);
    setSearchPaths();
    // Needs projectLogDir, set above.
    setRequestNumber();
  }

  /**
   * Logs all available configuration information.
   */
  private void logConfiguration() throws IOException
  {
    log("ant properties:");
    log("jlin.home.dir:                   " + jlinHomeDir);
    log(ANT_PROPERTY_JLIN_CONFIGURATION_FILE + ":                " + configFile);
    log(ANT_PROPERTY_JLIN_TESTCFG_GLOBAL_FILE + ":     " + globalTestConfigFile);
    log(ANT_PROPERTY_JLIN_TESTCFG_LOCAL_FILE + ":      " + localTestConfigFile);
    log("jlin.log.dir:                    " + jlinLogDir);
    log("jlin.project.name:               " + jlinProjectName);
    log(ANT_PROPERTY_JDK_HOME_DIR + ":                    " + jdkHomeDir);
    log(ANT_PROPERTY_CLASSIFICATION_FILE + ":    " + classificationFileName);
    log(ANT_PROPERTY_ENCODING + ": " + sourceEncoding);
  }

  /**
   * Cascaded merging of configuration files. The merged test configuration is
   * returned.
   * 
   * @param jlinHomeDir
   * @param globalTestCfgFile
   * @param localTestCfgFile
   * @return the merged test configuration
   */
  public static TestSet getMergedTestConfig(String jlinHomeDir, String globalTestCfgFile, String localTestCfgFile)
  {
    TestSet testSet;
    File globalTestCfg = null;

    if (globalTestCfgFile != null) {
      globalTestCfg = new File(globalTestCfgFile);
    }

    File baseCfgFile = null;
    // A missing or unset global file falls back to testconfig/testconfig.xml under jlinHomeDir.
    if (globalTestCfg != null && globalTestCfg.exists()) {
      baseCfgFile = globalTestCfg;
    }
    else {
      baseCfgFile = new File(jlinHomeDir, "testconfig/testconfig.xml");
    }

    testSet = readTestSet(baseCfgFile);

    if (localTestCfgFile != null) {
      File localCfgFile = new File(localTestCfgFile);
      if (localCfgFile.exists()) {
        TestSet localTestSet;
        localTestSet = readTestSet(localCfgFile);
        // merge import from local file to global file
        Test[] localTests = localTestSet.getActiveTests();
        for (int i = 0; i < localTests.length; i++) {
          // Only active local tests are merged, and a local test whose name already exists in the
          // base set does not replace it.
          if (testSet.getTest(localTests[i].getName()) == null) {
            testSet.addTest(localTests[i]);
          }
        }
      }
    }
    return testSet;
  }

  /**
   * Reads a testset from the specified file.
   * 
   * @param baseCfgFile
   *          name of the test configuration file
   * @return the testset; a BuildException is thrown if reading was not
   *         successful.
   */
  private static TestSet readTestSet(File baseCfgFile)
  {
    Reader reader = null;
    TestSet testSet = null;

    // resolves all macros like ${CURRENT_DIRECTORY} contained in testset
    Properties p = new Properties();
    // ${CURRENT_DIRECTORY} in the file resolves to the directory holding the file being read.
    p.setProperty("CURRENT_DIRECTORY", baseCfgFile.getParent());

    try {
      reader = new BufferedReader(new FileReader(baseCfgFile));
      testSet = new TestSet(XMLTool.parseReader(reader).resolveMacros(p));
    }
    catch (IOException e) {
      throw new BuildException(e);
    }
    catch (BadTreeException e) {
      throw new BuildException(e);
    }
    catch (XMLParseException e) {
      throw new BuildException(e);
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e) {
          throw new BuildException(e);
        }
      }
    }
    return testSet;
  }

  /**
   * Writes the perform response xml file.
   * 
   * @param performResponse
   *          PerformResponse object.
   * @param currentRequestIndex
   *          current file number n for appropriate output file name
   *          "JLResults_<n>".
   * @see com.sap.tc.jtools.jtci.PerformResponse
   */
  private void saveResponse(PerformResponse performResponse, int currentRequestIndex)
  {
    String outputFileName = projectLogDir + File.separator + "JLResults_" + currentRequestIndex + ".xml";
    Writer writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(outputFileName));
      XMLTool.writeDocument(performResponse.toStructureTree(), writer);
      writer.close();
      log("Perform response saved to file " + outputFileName);
    }
    catch (Exception e) {
      log(e);
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
        }
        catch (IOException e) {
          log(e);
        }
      }
    }
  }

  /**
   * sends perform request to Dispatcher for processing
   * 
   * @param performRequest
   *          PerformRequest object.
   * @see com.sap.tc.jtools.jtci.PerformRequest
   */
  private PerformResponse performRequest(PerformRequest performRequest)
  {
    PerformResponse performResponse = null;
    try {
      log("Starting perform request...");
      performResponse = dispatcher.processRequest(performRequest);
      log("Request processed");
    }
    catch (Exception e) {
      log(e);
    }
    return performResponse;
  }

  /**
   * Writes the perform request xml file.
   * 
   * @param performRequest
   *          PerformRequest object.
   * @param currentRequestIndex
   *          current file number index n for output file name "JLRequest_<n>".
   * @see com.sap.tc.jtools.jtci.PerformRequest
   */
  private void saveRequest(PerformRequest performRequest, int currentRequestIndex)
  {
    try {
      File reqFile = new File(projectLogDir + File.separator + "JLRequest_" + currentRequestIndex + ".xml");
      Writer writer = new BufferedWriter(new FileWriter(reqFile));
      try {
        XMLTool.writeDocument(performRequest.toStructureTree(), writer);
      }
      finally {
        writer.close();
      }
      log("Perform request saved to file " + reqFile.getAbsolutePath());
    }
    catch (IOException ioe) {
      log(ioe);
    }
  }

  /**
   * adds the active tests to the perform request
   * 
   * @param performRequest
   *          PerformRequest object.
   * @see com.sap.tc.jtools.jtci.PerformRequest
   */
  private void addTests(PerformRequest performRequest)
  {
    Test[] tests = mergedTests.getActiveTests();
    for (int i = 0; i < tests.length; i++) {
      performRequest.addTest(tests[i]);
    }
  }

  /**
   * Setup the input parameter:
   * <ul>
   * <li> Java libraries </li>
   * <li> Class folders </li>
   * <li> Source folders </li>
   * <li> Source encoding(parameter is optional) </li>
   * </ul>
   */
  private void setSearchPaths()
  {
    List jarLibraries = new ArrayList();
    List sourceFoldersList = new ArrayList();
    List classFoldersList = new ArrayList();

    addJDKJars(jarLibraries);

    // compile path
    String[] mixedLibraries = getCompileClasspath().list();

    for (int i = 0; i < mixedLibraries.length; i++) {
      // Classpath entries ending in ".jar" are libraries; this check is case-sensitive. Every
      // other entry counts as both a source and a class folder. Backslashes become forward slashes
      // throughout.
      if (mixedLibraries[i].endsWith(JAR_EXTENSION)) {
        jarLibraries.add(mixedLibraries[i].replace('\\', '/'));
      }
      else {
        sourceFoldersList.add(mixedLibraries[i].replace('\\', '/'));
        classFoldersList.add(mixedLibraries[i].replace('\\', '/'));
      }
    }

    // source dir(s)
    String[] sources = src.list();

    for (int i = 0; i < sources.length; i++) {
      sourceFoldersList.add(sources[i].replace('\\', '/'));
    }

    // destination dir
    if (destDir == null) {
      // Without a destination dir, class files are expected beside the sources.
      for (int i = 0; i < sources.length; i++) {
        classFoldersList.add(sources[i].replace('\\', '/'));
      }
    }
    else {
      classFoldersList.add(destDir.toString().replace('\\', '/'));
    }

    javaLibraries = ParameterTool.createParameter(PARAMETER_JAVA_LIBRARIES, "STRING[]", (String[]) jarLibraries
        .toArray(new String[jarLibraries.size()]));
    classFolders = ParameterTool.createParameter(PARAMETER_CLASS_FOLDERS, "STRING[]", (String[]) classFoldersList
        .toArray(new String[classFoldersList.size()]));
    sourceFolders = ParameterTool.createParameter(PARAMETER_SOURCE_FOLDERS, "STRING[]", (String[]) sourceFoldersList
        .toArray(new String[sourceFoldersList.size()]));

    // The encoding parameter exists only when an encoding is set; execute adds it to a request
    // only then.
    if (attributes.getEncoding() != null) {
      sourceEncodingParam = ParameterTool.createParameter(PARAMETER_SOURCE_ENCODING, "STRING", attributes.getEncoding());
    }
  }

  /**
   * Adds all JDK jars, including jars in the <jdk>/lib/ext directory, to the
   * compile path
   */
  private void addJDKJars(List jarLibraries)
  {
    // JDK library path jars
    File[] jdkLibJars = new File(jdkHomeDir, "lib").listFiles(JAR_FILE_FILTER);
    // listFiles returns null for a missing directory, so a JDK without lib or lib/ext adds no jars
    // from it.
    if (jdkLibJars != null) {
      for (int i = 0; i < jdkLibJars.length; i++) {
        jarLibraries.add(jdkLibJars[i].getAbsolutePath().replace('\\', '/'));
      }
    }

    // JDK extension lib path jars
    File[] jdkLibExtJars = new File(jdkHomeDir, "lib/ext").listFiles(JAR_FILE_FILTER);
    if (jdkLibExtJars != null) {
      for (int i = 0; i < jdkLibExtJars.length; i++) {
        jarLibraries.add(jdkLibExtJars[i].getAbsolutePath().replace('\\', '/'));
      }
    }
  }

  /**
   * Builds test objects for each source file. All listed java source file names
   * are processed in this step and grouped into file bundles.
   */
  private JavaFileArrayTestObject[] getTestObjects()
  {

    String[] srcDirs = src.list();
    HashMap fileMap = new HashMap(srcDirs.length);
    List javaFileBundleList = new ArrayList();
    String[] fileArrayChunk;
    JavaFileList javaFileBundle;
    List srcFiles = new ArrayList(compileList.length);
    try {
      // build a list with all the canonical filenames of compiled java files
      for (int i = 0; i < compileList.length; i++) {
        // Canonical paths, so that source files and source dirs compare as strings despite "..",
        // links or relative parts.
        srcFiles.add(compileList[i].getCanonicalPath());
      }
      // go through all source directories ...
      for (int i = 0; i < srcDirs.length; i++) {
        List matchingFiles = new ArrayList();
        String srcDir = project.resolveFile(srcDirs[i]).getCanonicalPath().replace('\\', '/');
        // ... and hold all canonical filenames of files that are in a certain
        // src directory
        Iterator iter = srcFiles.iterator();
        while (iter.hasNext()) {
          String src = ((String) iter.next()).replace('\\', '/');
          if (src.startsWith(srcDir + "/")) {
            // Keeps the path relative to the source dir; the +1 drops the separator, e.g. "/p/src"
            // and "/p/src/a/B.java" give "a/B.java".
            matchingFiles.add(src.substring(srcDir.length() + 1));
            // Removed so each file goes only to the first source dir whose path prefixes it, even
            // when source dirs are nested. Files under no source dir are not tested.
            iter.remove();
          }
        }
        fileMap.put(srcDir, (String[]) matchingFiles.toArray(new String[matchingFiles.size()]));
      }

      // HashMap iteration order is not defined, so the order of bundles across source dirs may
      // vary between runs.
      Iterator iter = fileMap.keySet().iterator();
      while (iter.hasNext()) {
        String baseDir = (String) iter.next();
        String[] files = (String[]) fileMap.get(baseDir);
        // Fewer than FILE_NUMBER_MAX files stay one bundle; otherwise chunks of at most
        // FILE_NUMBER_MAX are cut, e.g. 450 files give 200, 200 and 50, and exactly 200 give one
        // chunk.
        if (files.length < FILE_NUMBER_MAX) {
          javaFileBundleList.add(new JavaFileList(baseDir, files));
        }
        else {
          for (int fileCount = 0; fileCount < files.length;) {
            int arraySize;
            if (fileCount + FILE_NUMBER_MAX < files.length) {
              arraySize = FILE_NUMBER_MAX;
            }
            else {
              arraySize = files.length - fileCount;
            }
            fileArrayChunk = new String[arraySize];
            System.arraycopy(files, fileCount, fileArrayChunk, 0, arraySize);

            javaFileBundle = new JavaFileList(baseDir, fileArrayChunk);
            javaFileBundleList.add(javaFileBundle);
            fileCount = fileCount + fileArrayChunk.length;
          }
        }
      }

      // convert java file bundles to test objects
      JavaTestObjectCreator creator = getTestObjCreator();
      return creator.createTestObjects((JavaFileList[]) javaFileBundleList.toArray(new JavaFileList[0]));

    }
    catch (InvalidTestObjectSpecification e) {
      log(e);
    }
    catch (IOException e) {
      log(e);
    }
    // On any failure no test objects are returned, and execute then sends no request.
    return new JavaFileArrayTestObject[0];
  }

  /**
   * Initializes the code classification object. The code classification is
   * read from the file given by classificationFileName.
   * 
   * @return the initialized JavaTestObjectCreator.
   */
  private JavaTestObjectCreator getTestObjCreator()
  {
    /*
     * A JavaTestObjectCreator is initialized with a classification object that
     * is read from the classification file. If this file does not exist or can
     * not be processed for some reason, all tests will be run on all Java files
     * as a fall back (default case).
     */
    File classificationFile = new File(classificationFileName);
    // A missing classification file is not an error: every test runs on every source.
    if (! classificationFile.isFile()) {
      log(classificationFileName + " not found. All tests will be run on all sources.", Project.MSG_INFO);
      return new JavaTestObjectCreator(CodeClassification.MATCHALL_CLASSIFICATION);
    }

    Reader fileReader = null;
    try {

      fileReader = new BufferedReader(new FileReader(classificationFile));

      log(classificationFile.toString() + " will be used to classify sources.", Project.MSG_INFO);
      CodeClassification classification = new CodeClassification(XMLTool.parseReader(fileReader));
      
      String[] unknownAttr = classification.getUnknownUsedAttributes();
      if (unknownAttr.length > 0) {
        StringBuffer msg = new StringBuffer("Unknown code classification attributes used will be ignored: ");
        for (int i = 0; i < unknownAttr.length; i++) {
          if (i > 0) {
            msg.append(", ");
          }
          msg.append(unknownAttr[i]);
        }
        log(msg.toString(), Project.MSG_ERR);
      }
      
      String[] malformedPatterns = classification.getMalFormedPatterns();
      if (malformedPatterns.length > 0) {
        StringBuffer msg = new StringBuffer("Malformed regular expressions will be ignored: ");
        for (int i = 0; i < malformedPatterns.length; i++) {
          if (i > 0) {
            msg.append(", ");
          }
          msg.append(malformedPatterns[i]);
        }
        log(msg.toString(), Project.MSG_ERR);        
      }

      return new JavaTestObjectCreator(classification);
    }
    catch (FileNotFoundException e) {
      handleReadClassificationException(e, classificationFile);
    }
    catch (IOException e) {
      handleReadClassificationException(e, classificationFile);
    }
    catch (XMLParseException e) {
      handleReadClassificationException(e, classificationFile);
    }
    finally {
      if (fileReader != null) {
        try {
          fileReader.close();
        }
        catch (IOException e) {
          log(e);
        }
      }
    }
    return new JavaTestObjectCreator(CodeClassification.MATCHALL_CLASSIFICATION);
  }
  
  /**
   * Logs error message for problems occuring when reading the code classification.
   * 
   * @param e the exception which was caught
   * @param classificationFile the file 
   */
  private void handleReadClassificationException(Exception e, File classificationFile)
  {
    log("exception caught reading " + classificationFile.toString() + ": " + e.toString(), Project.MSG_ERR);
    log("All tests will be run on all sources.", Project.MSG_ERR);
    log(e);
  }

  /**
   * Returns true if string is null or contains only whitespace.
   */
  private boolean empty(String string)
  {
    return string == null || string.trim().equals("");
  }

  /**
   * logs a message with severity 3
   * 
   * @param message
   *          to be written to jlin_log.txt
   */
  private void log(String message)
  {
    log(message, Project.MSG_VERBOSE);
  }

  /**
   * Logs a message with prepended "[JLin]" tag and specified severity to ant,
   * and with a timestamp to the log file.
   * 
   * @param message
   *          to be written to jlin_log.txt
   * @param severity
   *          level of severity
   */
  private void log(String message, int severity)
  {
    // Severity uses Ant message levels: 0 error, 2 info, 3 verbose. Without an open log file the
    // message goes to System.err with no timestamp.
    attributes.log("[JLin] " + message, severity);
    String formattedMsg = new Date(System.currentTimeMillis()).toString() + ": " + message;
    if (logWriter != null) {
      logWriter.println(formattedMsg);
    }
    else {
      /*
       * The log file has not been opened yet.
       */
      System.err.println(message);
    }
  }

  /**
   * logs an empty line in log file
   */
  private void logln()
  {
    // Assumes the log file is open; only called from logEnd, whose catch takes any exception.
    logWriter.println();
  }

  /**
   * Used to log Exception occurrence
   */
  private void log(Exception exc)
  {
    StringWriter writer = new StringWriter();
    exc.printStackTrace(new PrintWriter(writer));
    log("Exception occured:\n" + writer.toString(), Project.MSG_ERR);
  }

  /*
   * If not already existing, write the used test configuration
   * (jlin_settings/variants/testconfig.xml) and the test descriptions
   * (jlin_settings/tests/tests.xml) into the log root directory.
   */
  private void copyConfigFilesIfNecessary()
  {
    File testconfigFile;
    File testDescriptorFile;

    String logRootDir;
    if (jlinProjectName == null) {
      // Without a project name projectLogDir is jlinLogDir itself, so the settings go to its
      // parent; with one they go to jlinLogDir, the parent of the project dir. Either way the root
      // is one level above projectLogDir.
      logRootDir = new File(projectLogDir).getParent();
    }
    else {
      logRootDir = jlinLogDir;
    }
    testconfigFile = new File(logRootDir, "jlin_settings/variants/testconfig.xml");
    testDescriptorFile = new File(logRootDir, "jlin_settings/tests/tests.xml");

    // Both files are rewritten when either is missing; an existing pair is left untouched.
    if ((! testconfigFile.isFile()) || (! testDescriptorFile.isFile())) {
      Writer testConfigWriter = null;
      Writer testDefinitionWriter = null;
      TestProviderInterface testProvider;
      try {
        // first write used testconfig
        testconfigFile.getParentFile().mkdirs();
        testConfigWriter = new BufferedWriter(new FileWriter(testconfigFile));
        XMLTool.writeDocument(mergedTests.toStructureTree(), testConfigWriter);

        // Now write all available test definitions.
        if (TestProvider.isInitialized()) {
          testProvider = TestProvider.getTestProvider();
        }
        else {
          testProvider = TestProvider.initialize(new File(jlinHomeDir, DEFAULT_CONFIG_DIRNAME + "/"
              + DEFAULT_CONFIG_FILENAME));
        }
        testDescriptorFile.getParentFile().mkdirs();
        testDefinitionWriter = new BufferedWriter(new FileWriter(testDescriptorFile));
        XMLTool.writeDocument(testProvider.getTestDescriptionSet().toStructureTree(), testDefinitionWriter);

      }
      catch (Exception e) {
        throw new BuildException(e);
      }
      finally {
        if (testConfigWriter != null) {
          try {
            testConfigWriter.close();
          }
          catch (IOException e1) {
            throw new BuildException(e1);
          }
        }
        if (testDefinitionWriter != null) {
          try {
            testDefinitionWriter.close();
          }
          catch (IOException e1) {
            throw new BuildException(e1);
          }
        }
      }
    }
  }
}
