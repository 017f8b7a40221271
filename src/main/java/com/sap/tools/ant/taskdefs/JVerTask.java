/*
 * Runs a text driver class in a forked JVM as an Ant task, and turns the child's exit code into
 * build success, a warning or a build failure. Ant calls init, which reads Ant properties into
 * fields; attribute setters and nested elements then fill the jverArgs option map and the other
 * fields. execute runs validate, then readJverProperties, which mostly fills only options still
 * unset, then initialize, which builds the command line. It then runs the process under a timeout
 * watchdog and passes the result to niceExit. When coverage is enabled and validateJProbe passes,
 * the JVM is replaced by the JProbe launcher with coverage options.
 */
package com.sap.tools.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

/**
 * Ant task executing the JVer text driver in a forked VM.
 */

public class JVerTask extends Task {

	/**
	 * Prefix of the coverage snapshot file name; addJProbeVMArgs appends the Ant project name to
	 * it.
	 */
	private final static String JPROBE_SNAPSHOT_PREFIX = "jver_coverage_";
	
	/**
	 * Exclusion filter passed to JProbe in every coverage run; jProbeFilter is concatenated
	 * directly after it, so its entries must each start with a comma.
	 */
	private final static String JPROBE_STANDARD_FILTER =
			"com.sun.*.*():E,sun.*.*():E,java.*.*():E,javax.*.*():E,"
			+ "sunw.*.*():E,com.klg.jprobe.*.*():E,com.sitraka.*.*():E";

	// Names of the Ant properties read by this task
	private final static String ANT_PROP_JVER_LIB = "jver.lib";
	private final static String ANT_PROP_JPROBE_HOME = "jprobe.home";
	/**
	 * readAntProperties turns coverage on only for the trimmed values "true" or "on", ignoring
	 * case; any other value turns it off.
	 */
	private final static String ANT_PROP_CHECK_COVERAGE =
		"jver.check.coverage.jprobe";
	private final static String ANT_PROP_LOG_DIR = "jver.log.dir";
	private final static String ANT_PROP_JVER_JDK_HOME = "jver.jdk.home";
	private final static String ANT_PROP_JVER_LISTENER = "jver.listener";
	private final static String ANT_PROP_JVER_LISTENER_PATH =
		"jver.listener.path";


	/**
	 * Command being built: the constructor sets the main class, initialize adds the VM, classpath
	 * and driver arguments, and readJverProperties may add VM arguments.
	 */
	private CommandlineJava commandline = new CommandlineJava();
	/**
	 * Filled only by addJProbeVMArgs and copied onto the command line by initialize, so it must be
	 * filled first.
	 */
	private Vector vmArgs = new Vector();
	
	/**
	 * Driver options keyed by flag, where a null value means a flag without a value; the "tests"
	 * key has no flag and its comma-separated value becomes separate arguments. Being a HashMap,
	 * the order of options on the command line is not fixed.
	 */
	private Map jverArgs = new HashMap();
	/**
	 * Nested classpath elements; they are searched for jver.properties and appended to the forked
	 * classpath after jverPath.
	 */
	private Vector classPath = new Vector();
	/**
	 * Stays null unless set by the attribute or the jverpath property; initialize then uses
	 * getDefaultJverPath.
	 */
	private Path jverPath = null;
	private String jverLib = null;
	/**
	 * In seconds; createWatchdog converts it to milliseconds.
	 */
	private Integer timeout = new Integer(300);
	private File workingDir = new File(".");
	
	private boolean failOnWarning = true;
	private boolean failOnFlop = true;
	/**
	 * True once a self-test path is given; it keeps the driver's own package out of the coverage
	 * exclusions.
	 */
	private boolean selfTest = false;

	/**
	 * Set only from an Ant property; validate clears it again when validateJProbe reports a
	 * missing prerequisite.
	 */
	private boolean analyseCoverage = false;
	private String jProbeHome = null;
	private String jProbeFilter = "";
	private File logDir = new File(".");

	/**
	 * Name of the Ant property set to "true" when the child exits with code 0.
	 */
	private String success = "jver.success";
	private String jverListener = null;
	private File jverListenerPath = null;
	
	/**
	 * Tells initialize whether to add its default debug log during coverage runs, so an explicit
	 * log is not overwritten.
	 */
	private boolean debugLogSet = false;
	
	/**
	 * The running VM's home unless jver.jdk.home overrides it; getJavaExecutableName looks below
	 * it.
	 */
	private File javaHome = new File(System.getProperty("java.home"));

	public JVerTask() throws Exception {
		// setup commandline
		commandline.setClassname("com.sap.tc.jtools.jver.textdriver.Driver");
	}


	public void init() {
		readAntProperties();
	}


	/**
	 * The order of steps matters: validate must run before readJverProperties, which must run
	 * before initialize, because the later steps only fill gaps the earlier ones left.
	 */
	public void execute() {

		// checks, defaults
		validate();
		// read jver.properties from classpath
		readJverProperties();
		// get result of all checks and defaults
		initialize();
		
		ExecuteWatchdog watchdog = createWatchdog();
		// The child's standard output is logged at INFO and its error output at WARN.
		Execute execute =
			new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN), watchdog);
		execute.setWorkingDirectory(workingDir);
		execute.setCommandline(commandline.getCommandline());
		execute.setAntRun(project);

		int errCode = 3;

		log("Executing: " + commandline.toString(), Project.MSG_INFO);

		try {
			errCode = execute.execute();
		} catch (IOException ioex) {
			fail("Process fork failed.", ioex);
		}
		
		// killedProcess tells niceExit whether exit code 1 came from the timeout and not from
		// failing tests.
		boolean wasKilled = false;
		if (watchdog != null) {
			wasKilled = watchdog.killedProcess();
		}
		
		niceExit(errCode, wasKilled);
	}


	/**
	 * Only nested classpath entries are turned into URLs; if a path element can't be converted, it
	 * is logged and skipped.
	 */
	private void readJverProperties() {

		List urls = new ArrayList();
		for (Iterator iter = classPath.iterator(); iter.hasNext();) {
			Path path = (Path) iter.next();
			String[] pathElements = path.list();
			for (int i=0; i<pathElements.length; i++) {
				try {
					URL url = new File(pathElements[i]).toURL();
					urls.add(url);
				} catch (MalformedURLException e) {
					log(pathElements[i] + " could not be added to classPath", Project.MSG_ERR);
				}				
			}
		}
		// No parent loader is passed, so the system class loader is searched first and a
		// jver.properties there wins over one on the nested classpath.
		URLClassLoader loader = new URLClassLoader(
			(URL[]) urls.toArray(new URL[0]));
		InputStream is = loader.getResourceAsStream("jver.properties");
		if (is == null) {
			log("jver.properties not found in classpath.", Project.MSG_VERBOSE);
			return;
		}
		log("using JVer commandline args from jver.properties", Project.MSG_INFO);
		Properties p = new Properties();
		try {
			p.load(is);
		} catch (IOException e1) {
			log("IOException loading jver.properties, ignoring jver.properties",Project.MSG_ERR);
			return;
		} finally {
			try {
				is.close();
			} catch (IOException e2) {
				// nothing more to do
			}
			try {
				loader.close();
			} catch (IOException e2) {
				// nothing more to do
			}
		}
		// Most keys apply only when the matching flag is absent, so task attributes win.
		// covexclude, failonflop, failonwarning, success, timeout, workingdir and jvmarg are
		// applied unconditionally and replace attribute values. covexclude is the exception: it
		// appends.
		Set keys = p.keySet();
		for (Iterator iter1 = keys.iterator(); iter1.hasNext();) {
			String key = (String) iter1.next();
			if ("addpath".equals(key)) {
				if (!jverArgs.containsKey("-a")) {
					jverArgs.put("-a", p.getProperty(key));
				}
			}
			else if ("classtargets".equals(key)) {
				if (!jverArgs.containsKey("-c")) {
					// Boolean.valueOf is true only for "true" in any case; other values leave -c
					// unset.
					if (Boolean.valueOf(p.getProperty(key)).booleanValue()) {
						jverArgs.put("-c", null);
					}
				}
			}
			else if ("config".equals(key)) {
				if (!jverArgs.containsKey("-config")) {
					setConfig(p.getProperty(key));
				}
			}
			else if ("covexclude".equals(key)) {
				// Appends to any filter from the attribute instead of replacing it.
				setCovExclude(p.getProperty(key));
			}
			else if ("debuglog".equals(key)) {
				if (!jverArgs.containsKey("-d")) {
					setDebuglog(p.getProperty(key));
				}
			}
			else if ("failonflop".equals(key)) {
				setFailOnFlop(Boolean.valueOf(p.getProperty(key)).booleanValue());
			}
			else if ("failonwarning".equals(key)) {
				setFailOnWarning(Boolean.valueOf(p.getProperty(key)).booleanValue());
			}
			else if ("init".equals(key)) {
				if (!jverArgs.containsKey("-i")) {
					setInit(p.getProperty(key));
				}
			}
			else if ("jverpath".equals(key)) {
				// only if the setter didn't set it
				if (jverPath == null) {
					jverPath = new Path(project);
					jverPath.createPathElement().setPath(p.getProperty(key));
				}
			}
			else if ("loader".equals(key)) {
				if (!jverArgs.containsKey("-L")) {
					setLoader(p.getProperty(key));
				}
			}
			else if ("performance".equals(key)) {
				if (!jverArgs.containsKey("-p")) {
					setPerformance(p.getProperty(key));
				}
			}
			else if ("showversion".equals(key)) {
				if (!jverArgs.containsKey("-Version")) {
					setShowVersion(Boolean.valueOf(p.getProperty(key)).booleanValue());
				}
			}
			else if ("success".equals(key)) {
				setSuccess(p.getProperty(key));
			}
			else if ("tasklist".equals(key)) {
				if (!jverArgs.containsKey("-t")) {
					jverArgs.put("-t", p.getProperty(key));
				}
			}
			else if ("tests".equals(key)) {
				if (!jverArgs.containsKey("tests")) {
					setTests(p.getProperty(key));
				}
			}
			else if ("timeout".equals(key)) {
				// parseInt throws NumberFormatException for non-numeric text, and setTimeout fails
				// the build for values of zero or less.
				setTimeout(Integer.parseInt(p.getProperty(key)));
			}
			else if ("userlog".equals(key)) {
				if (!jverArgs.containsKey("-u")) {
					jverArgs.put("-u", p.getProperty(key));
				}
			}
			else if ("verbose".equals(key)) {
				if (!jverArgs.containsKey("-v")) {
					setVerbose(Boolean.valueOf(p.getProperty(key)).booleanValue());
				}
			}
			else if ("workingdir".equals(key)) {
				setWorkingDir(new File(p.getProperty(key)));
			}
			else if ("xml".equals(key)) {
				if (!jverArgs.containsKey("-x")) {
					setXml(Boolean.valueOf(p.getProperty(key)).booleanValue());
				}
			}
			else if ("xmlfile".equals(key)) {
				if (!jverArgs.containsKey("-X")) {
					setXmlfile(p.getProperty(key));
				}
			}
			else if ("jvmarg".equals(key)) {
				// setLine splits the value on whitespace into several VM arguments.
				commandline.createVmArgument().setLine(p.getProperty(key));
			}
			else if ("selftestpath".equals(key)) {
				if (!jverArgs.containsKey("-selftestpath")) {
					jverArgs.put("-selftestpath", p.getProperty(key));
					selfTest = true;
				}
			}
			else {
				log("Ignoring unknown key in jver.properties: " + key, Project.MSG_ERR);
			}
		}
	}


	/**
	 * Each nested sysproperty becomes a system property definition on the forked VM.
	 */
	public void addSysproperty(Environment.Variable sysp) {
		commandline.addSysproperty(sysp);
	}


	/**
	 * initialize also calls this to add the listener location, so it must do so before it copies
	 * classPath.
	 */
	public Path createClasspath() {
		Path p = new Path(project);
		classPath.add(p);
		return p;
	}

	public Commandline.Argument createJvmarg() {
		return commandline.createVmArgument();
	}

	/**
	 * A value of zero or less raises BuildException through fail, and the timeout is left
	 * unchanged.
	 */
	public void setTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = new Integer(timeout);
		}
		else {
			fail("timeout = " + timeout
				+ ": value must be a positive integer.");
		}
	}


	public void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}


	/**
	 * False leaves the map untouched, so a flag set earlier stays set.
	 */
	public void setClasstargets(boolean isClasstargets) {

		if (isClasstargets)
			jverArgs.put("-c", null);
	}


	public void setDebuglog(String debugLog) {

		jverArgs.put("-d", debugLog);
		debugLogSet = true;
	}


	public void setXmlfile(String xmlFile) {

		jverArgs.put("-X", xmlFile);
	}


	public void setTaskList(String taskFile) {

		jverArgs.put("-t", taskFile);
	}


	public void setInit(String initFile) {

		jverArgs.put("-i", initFile);
	}


	public void setConfig(String configFile) {

		jverArgs.put("-config", configFile);
	}
	
	/**
	 * The path is stored as a single string joined with the platform path separator.
	 */
	public void setAddPath(Path path) {
		
		jverArgs.put("-a", path.toString());
	}

	public void setLoader(String loader) {

		jverArgs.put("-L", loader);
	}


	public void setPerformance(String performanceLogFile) {

		jverArgs.put("-p", performanceLogFile);
	}


	public void setTests(String tests) {

		jverArgs.put("tests", tests);
	}


	public void setSelfTestPath(Path selfTestPath) {
		
		jverArgs.put("-selftestpath", selfTestPath.toString());
		selfTest = true;
	}

	public void setUserLog(String userLogFile) {
		
		jverArgs.put("-u", userLogFile);
	}


	public void setVerbose(boolean isVerbose) {

		if (isVerbose)
			jverArgs.put("-v", null);
	}


	public void setXml(boolean isXml) {

		if (isXml)
			jverArgs.put("-x", null);
	}

	public void setFailOnWarning(boolean failOnWarning) {
		this.failOnWarning = failOnWarning;
	}

	public void setJverPath(Path jverPath) {
		this.jverPath = jverPath;
	}

	public void setFailOnFlop(boolean failOnFlop) {
		this.failOnFlop = failOnFlop;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	/**
	 * Each trimmed package becomes a method-exclusion entry with a leading comma; for example
	 * "a.b, c" adds ",a.b.*.*():E,c.*.*():E". Repeated calls accumulate.
	 */
	public void setCovExclude(String excludePackages) {

		StringTokenizer tok = new StringTokenizer(excludePackages, ",", false);
		StringBuffer temp = new StringBuffer();
		while (tok.hasMoreTokens()) {
			temp.append(","+ tok.nextToken().trim() +".*.*():E");
		}
		jProbeFilter += temp.toString();
	}


	public void setShowVersion(boolean showVersion) {
		if (showVersion) {
			jverArgs.put("-Version", null);
		}
	}

	/**
	 * Finds the jar or directory a class resource was loaded from. For
	 * "jar:file:/x/y.jar!/p/C.class", substring(9, indexOf("!")) yields "/x/y.jar". For a "file:"
	 * URL, the text between the scheme and the resource name gives the directory. Any other URL
	 * form, or a missing resource, fails the build.
	 */
	private File getFileForResource(String resource) {

		URL url = getClass().getResource(resource);
		if (url != null) {
			String u = url.toString();
			if (u.startsWith("jar:file:")) {
				int pling = u.indexOf("!");
				String jarName = u.substring(9, pling);
				return new File(jarName);
			}
			else if (u.startsWith("file:")) {
				int tail = u.indexOf(resource);
				String dirName = u.substring(5, tail);
				return new File(dirName);
			}
			else {
				throw new BuildException(
					"Don't know how to handle resource URL " + u,location);
			}
		}
		else {
			throw new BuildException("Couldn't find " + resource
				+ " in classpath!",location);
		}
	}


	/**
	 * For the default of 300 seconds, the watchdog gets 300000 ms.
	 */
	private ExecuteWatchdog createWatchdog() {

		if (timeout == null) {
			return null;
		}
		else {
			return new ExecuteWatchdog(timeout.intValue() * 1000);
		}
	}


	/**
	 * The VM is replaced with the JProbe launcher, and the real Java home is passed to it as an
	 * option. The snapshot goes to logDir, with the prefix and the project name as its file name.
	 */
	private void addJProbeVMArgs() {

		commandline.setVm(new File(jProbeHome, "bin/jplauncher.exe").getAbsolutePath());
		vmArgs.add("-jp_java_home=" + javaHome.getAbsolutePath());
		vmArgs.add("-jp_vm=java2");
		// The driver's own package is excluded unless the driver is testing itself.
		if (!selfTest) {
			// additionally exclude jver unless testing jver itself
			jProbeFilter += ",com.sap.tc.jtools.jver.*.*():E";
		}
		vmArgs.add("-jp_filter=" + JPROBE_STANDARD_FILTER + jProbeFilter);
		vmArgs.add("-jp_snapshot_dir=" + logDir.getAbsolutePath());
		vmArgs.add("-jp_output_file=" + JPROBE_SNAPSHOT_PREFIX + project.getName());
		vmArgs.add("-jp_quiet=true");
		vmArgs.add("-jp_granularity=method");
		vmArgs.add("-jp_function=coverage");
		vmArgs.add("-jp_final_snapshot=coverage");
	}
	
	/**
	 * Code 0 sets the success property. Code 1 means flops, or a timeout when wasKilled is true,
	 * and a timeout always fails the build. Code 2 means warnings, and code 3 means both. Any
	 * other code always fails. Codes 1 to 3 fail or only log, depending on failOnFlop and
	 * failOnWarning.
	 */
	private void niceExit(int returnCode, boolean wasKilled) {

		switch (returnCode) {

			case 0 : {
				// all tests were executed, everything was successful
				project.setProperty(success, "true");
			}
			break;

			case 1 : {
				// tests have flopped
				if (wasKilled) {
					String message =
						"[jver] process was killed (timeout "
							+ timeout
							+ " s exceeded).";
					fail(message);
				}
				else {
					if (failOnFlop) {
						fail("[jver] tests have flopped.");
					}
					else {
						log("tests have flopped.", Project.MSG_WARN);
					}
				}
			}
			break;

			case 2 : {
				// there were warnings
				if (failOnWarning) {
					fail("[jver] there were warnings.");
				}
				else {
					log("there were warnings.", Project.MSG_INFO);
				}

			}
			break;
			case 3 : {
				// there were warnings and flops
				if (failOnWarning || failOnFlop) {
					fail("[jver] there were flops and warnings.");
				}
				else {
					log("there were flops and warnings.", Project.MSG_WARN);
				}
			}
			break;

			default : {
				fail(
					"[jver] an unspecified error has occured. (return code: "
						+ returnCode
						+ ")");
			}
		}
	}

	/** 
	 * Check task attributes and define default values.
	 */
	private void validate() {
		
		// java home
		if (!javaHome.isDirectory()) 
			throw new BuildException(
				"javaHome = " + javaHome.toString() + " is not a directrory!");

		// working directory
		if (!workingDir.isDirectory()) {
			// An invalid working directory is replaced by the current directory with a warning
			// instead of failing.
			log(
				"WARNING: working dir = "
					+ workingDir.toString()
					+ " is not a directory!\n"
					+ "changing to "
					+ new File(".").getAbsolutePath(),
				Project.MSG_WARN);
			setWorkingDir(new File("."));
		}

        // register JVer TestListener
		if (jverListener != null) {
			// A blank listener name counts as unset. A listener path that doesn't exist is
			// dropped, and initialize then skips the listener because it needs both.
			if (jverListener.trim().equals("")) {
				jverListener = null;
			}
			else if (null != jverListenerPath) {
				if (!jverListenerPath.exists()) {
					jverListenerPath = null;
				}
			}
		}
		
		if (analyseCoverage) {
			// Coverage is switched off with only verbose logging when its prerequisites are
			// missing, and the run goes on without it.
			analyseCoverage = validateJProbe();
		}
	}


	/** Check if JProbe is available and check settings. */ 
	private boolean validateJProbe() {

		if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			log(	
				"WARNING: coverage analysis using "
				+ "JProbe is currently available on Windows only!",
				Project.MSG_VERBOSE);
			return false;
		}

		if (jProbeHome != null) {
			if (!new File(jProbeHome + "/bin/jplauncher.exe").exists()) {
				log(
					"WARNING: "
					+ jProbeHome
					+ "/bin/jplauncher.exe"
					+ "doesn't exist!",
					Project.MSG_VERBOSE);
				return false;
			}
		}
		else {
			log(
				"WARNING: ant property jprobe.home must be set!",
				Project.MSG_VERBOSE);
			return false;
		}

		// Falls back to the current directory, and gives up on coverage only if that directory
		// isn't writable either.
		if (!logDir.isDirectory() || !logDir.canWrite()) {
			log(
				"WARNING: "
					+ logDir.toString()
					+ " is not a directory or not writable!"
					+ "changing to "
					+ new File(".").getAbsolutePath(),
				Project.MSG_VERBOSE);
			logDir = new File(".");

			if (!logDir.canWrite()) {
				log(
					"WARNING: " + logDir.toString() + " is not writable!",
					Project.MSG_VERBOSE);
				return false;
			}
		}
		return true;
	}


	/** Check attributes and build commandline */
	private void initialize() {

		// In coverage runs the working directory is forced to the launcher's bin directory, which
		// replaces any configured value.
		if (analyseCoverage) {
			// JProbe args  
			addJProbeVMArgs();
			// run JProbe (jplauncher) from its bin dir
			setWorkingDir(new File(jProbeHome + "/bin"));
			if (!debugLogSet) {
				setDebuglog(
					logDir.getAbsolutePath()
					+"/jver_default_log_"
					+ project.getName() +".txt");
			}
		}
		else {
			commandline.setVm(getJavaExecutableName());
		}
		
		// The listener's file or directory is added as an extra nested classpath. It must be added
		// before the classPath loop below so that it reaches the forked VM.
		if (jverListener != null && jverListenerPath != null) {
			jverArgs.put("-addlistener", jverListener);
			Path jverListenerClasspath = createClasspath();
			jverListenerClasspath.setLocation(jverListenerPath);				
		}

		// vm args
		for (Iterator it = vmArgs.iterator(); it.hasNext();) {
			commandline.createVmArgument().setValue((String) it.next());
		}
		
		// jverPath goes first on the forked classpath, followed by the nested paths in the order
		// they were declared.
		if (jverPath == null) {
			jverPath = getDefaultJverPath();
		}
		commandline.createClasspath(project).append(jverPath);

		// classpath is standard ant path type
		for (Iterator it = classPath.iterator(); it.hasNext();) {
			commandline.getClasspath().append((Path) it.next());
		}

		// setup JVer args
		for (Iterator it = jverArgs.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = (String) jverArgs.get(key);
			
			if (!"tests".equals(key)) {
				commandline.createArgument().setValue(key.trim());
				if (value == null) {
					continue;
				}
				commandline.createArgument().setValue(value.trim());	
			}
			else {   // for "tests" value may contain a ","-separated list of testcases
				StringTokenizer tok = new StringTokenizer(value, ",", false);
				while (tok.hasMoreTokens()) {
					commandline.createArgument().setValue(tok.nextToken().trim());	
				}
			}
		}	
	}

	
	/**
	 * Properties that aren't set leave the field defaults in place.
	 */
	private void readAntProperties() {
		
		// classpath of JVer resources
		jverLib = project.getProperty(ANT_PROP_JVER_LIB);
		
		// jver.listener
		jverListener = project.getProperty(ANT_PROP_JVER_LISTENER);
		String jverListenerPathName =
			project.getProperty(ANT_PROP_JVER_LISTENER_PATH);
		if (jverListenerPathName != null)
			jverListenerPath = new File(jverListenerPathName);

		// write jver-log-file to logDir
		String logDirName = project.getProperty(ANT_PROP_LOG_DIR);
		if (logDirName != null)
			logDir = new File(logDirName);
		
		// override java.home
		String jdkHome = project.getProperty(ANT_PROP_JVER_JDK_HOME);
		if (jdkHome != null) 
			javaHome = new File(jdkHome);
		
		// JProbe support
		jProbeHome = project.getProperty(ANT_PROP_JPROBE_HOME);
		String checkCoverage =
			project.getProperty(ANT_PROP_CHECK_COVERAGE);
		if (checkCoverage != null) {
			analyseCoverage =
				(checkCoverage.trim().equalsIgnoreCase("true")
					|| checkCoverage.trim().equalsIgnoreCase("on"));
		}
	}


	/**
	 * Tries three locations in order: jver.lib, if it names an existing file; then the driver jar
	 * under ant.home/lib; then the location of the Driver class on this task's own classpath,
	 * which fails the build if the class is not found.
	 */
	private Path getDefaultJverPath() {
		
		File jverJar = null;
		
		// 1. use prop value
		if (jverLib != null) {
			jverJar = new File(jverLib);
			if (jverJar.isFile()) {
				return new Path(project, jverJar.getAbsolutePath());
			}
		}
		
		// 2. standalone Ant installation
		jverJar =
			new File(
				project.getProperty("ant.home") + "/lib/com_sap_tc_jtools_jver.jar");
		
		// 3. use classes from Ant classpath
		if (!jverJar.exists()) {
			jverJar = getFileForResource(
					"/com/sap/tc/jtools/jver/textdriver/Driver.class");
			log(
				"WARNING: using JVer from "
					+ jverJar.getAbsolutePath(), Project.MSG_WARN);
		}

		log(	"Implicitly adding "
				+ jverJar.getAbsolutePath()
				+ " to classpath", Project.MSG_VERBOSE);

		return new Path(project, jverJar.getAbsolutePath());
		
	} 
	

	/**
	 * Raising BuildException with the task location lets Ant report where in the build file the
	 * failure occurred.
	 */
	private void fail(String message) {
		throw new BuildException(message, location);
	}


	private void fail(String message, Exception e) {
		throw new BuildException(message, e, location);
	}


	/** Locate the java executable below javaHome/bin. */
	private String getJavaExecutableName() {

		String os = System.getProperty("os.name").toLowerCase();
		// On Windows or OS/2 the executable name gets ".exe", for example bin/java.exe below
		// javaHome.
		boolean dosBased = (os.indexOf("windows") >= 0 || os.indexOf("os/2") >= 0) ? true : false;
		
		String extension = dosBased ? ".exe" : "";
		
		File jExecutable = new File(javaHome, "bin/java"+ extension);

		if (jExecutable.exists()) {
			return jExecutable.getAbsolutePath();
		}
		else {
			throw new BuildException(
				jExecutable.toString() + " doesn't exist!");
		}
	}
	

}
