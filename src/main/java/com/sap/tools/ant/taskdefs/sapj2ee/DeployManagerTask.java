package com.sap.tools.ant.taskdefs.sapj2ee;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

/**
 * Provides a special forked execution of the deploy manager classes.
 */

public class DeployManagerTask extends Task {

    /**
     * Holds the JVM arguments, classpath, main class and key=value arguments of the forked
     * process. Each attribute setter appends one argument.
     */
    private CommandlineJava commandline = new CommandlineJava();

    /**
     * The timeout is in seconds and is turned into milliseconds for the watchdog: 300 becomes
     * 300000.
     */
    private Integer timeout = new Integer(300); // default timeout 5 min.

    private File workingDir = null;

    private boolean failOnError = true;

    /**
     * Any value other than "630" runs DeployManagerMain620.
     */
    private String serverVersion = "620";

    /**
     * This property is set to "true" only on exit code 0.
     */
    private String success = "deploy.success";

    private String ANT_HOME;

    /**
     * Inner class for Action attribute. <code>remove</code> remove an application from server
     * <code>deploy</code> deploy an application into server <code>update</code> update the
     * application <code>getclientjar</code> download the client jar from the server Default mode
     * is <code>deploy</code>
     */
    public static class DeployAction extends EnumeratedAttribute {

        /** @see org.apache.tools.ant.types.EnumeratedAttribute#getValues() */
        public String[] getValues() {
            // The value is passed unchanged as action=, so it must match the action names of the
            // Main classes.
            return new String[]{"remove", "deploy", "update", "getclientjar"};
        }
    }

    public static class ServerVersion extends EnumeratedAttribute {

        /** @see org.apache.tools.ant.types.EnumeratedAttribute#getValues() */
        public String[] getValues() {
            // "630" selects DeployManagerMain; "620" selects DeployManagerMain620.
            return new String[]{"620", "630"};
        }

    }

    /**
     * Adds the jar holding this task to the forked classpath so the forked JVM can load the Main
     * classes. This entry counts in the check of validate.
     */
    public void init() {
        ANT_HOME = project.getProperty("ant.home");

        // make sure that sapantext.jar is in the classpath
        File sapAntExtJar = new File(ANT_HOME + "/lib/sapantext.jar");

        addClassPathEntry("/com/sap/tools/ant/taskdefs/sapj2ee/DeployManagerTask.class", sapAntExtJar);

        // enable the inqmy server parser
        commandline.createVmArgument().setValue("-Dserver.parser.inqmy=true");

        // make sure no directdraw is used
        commandline.createVmArgument().setValue("-Dsun.java2d.noddraw=true");
    }

    /**
     * Forks the deploy manager and evaluates its exit code.
     *
     */
    public void execute() {
        // The main class is chosen at execute time rather than in init, so the serverversion
        // attribute is already set.
        initialize();

        validate();

        ExecuteWatchdog watchdog = createWatchdog();
        // The forked output goes to INFO and its error output to WARN.
        Execute execute = new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN), watchdog);
        execute.setCommandline(commandline.getCommandline());
        execute.setAntRun(project);
        if (workingDir != null) {
            execute.setWorkingDirectory(workingDir);
        }

        // \S* masks the value up to the next whitespace, so "password=abc" is logged as
        // "password=***".
        log("Executing: " + commandline.toString().replaceAll("password=\\S*", "password=***"), Project.MSG_VERBOSE);

        int retVal = -1;
        try {
            retVal = execute.execute();
        } catch (IOException e) {
            throw new BuildException("Process fork failed.", e, location);
        }

        boolean wasKilled = false;

        // createWatchdog returns null only for a null timeout.
        if (watchdog != null) {
            wasKilled = watchdog.killedProcess();
        }

        switch (retVal) {
            case 0:
                project.setProperty(success, "true");
                break;
            // A timeout kill fails the build even with failonerror false. Other nonzero codes fail
            // it only when failonerror is true.
            default:
                if (wasKilled) {
                    String message = "[deploy] process was killed (timeout " + timeout + " s exceeded).";
                    throw new BuildException(message, location);
                }
                if (failOnError) {
                    throw new BuildException("[deploy] deploy failed.", location);
                }
        }

    }

    /**
     * Initialized some internal state. sets the Java Main class depending on the server version
     * to <code>com.sap.tools.ant.taskdefs.sapj2ee.DeployManagerMain</code> or
     * <code>com.sap.tools.ant.taskdefs.sapj2ee.DeployManagerMain620</code>
     *
     */
    public void initialize() {
        if (serverVersion.equals("630")) commandline.setClassname(
                "com.sap.tools.ant.taskdefs.sapj2ee.DeployManagerMain"); else commandline
                .setClassname("com.sap.tools.ant.taskdefs.sapj2ee.DeployManagerMain620");
    }

    /**
     * Do some pre-fork checks.
     *
     */
    private void validate() {
        // The entry added in init is one of these, so at least one user classpath entry is needed.
        if (commandline.getClasspath().list().length < 2) { throw new BuildException("you must specify a nested <classpath/> element with the deployment libs of your J2EE engine", location); }

        if (workingDir != null) {
            // This is checked before the fork, because getclientjar writes its jar into the
            // working directory.
            if (!workingDir.isDirectory()) { throw new BuildException("workingdir " + workingDir.getAbsolutePath() + " doesn't exist.", location); }
            if (!workingDir.canWrite()) { throw new BuildException("cannot write to workingdir " + workingDir.getAbsolutePath() + ".", location); }
        }
    }

    /**
     * Prefers expectedJar when it exists and contains the resource. Otherwise it uses the location
     * where this class loader found the resource and logs a warning. It throws when the resource
     * is found nowhere.
     */
    private void addClassPathEntry(String resource, File expectedJar) {
        // check if we can load the resource directly from the file
        if (expectedJar.exists()) {
            // if it is, check if the JAR contains the requested
            // class
            JarFile jarFile;
            try {
                jarFile = new JarFile(expectedJar);
            } catch (IOException ioe) {
                throw new BuildException(ioe, location);
            }
            String jarEntry;
            // Jar entries have no leading slash, so "/com/x/A.class" becomes "com/x/A.class".
            if (resource.startsWith("/")) jarEntry = resource.substring(1); else jarEntry = resource;
            ZipEntry clazz = jarFile.getJarEntry(jarEntry);
            try {
                jarFile.close();
            } catch (IOException ioe) {
                throw new BuildException(ioe, location);
            }
            // if yes, add the JAR into the classpath
            if (clazz != null) {

                log("Implicitly adding " + expectedJar.getAbsolutePath() + " to classpath.", Project.MSG_DEBUG);

                createClasspath().setLocation(new File(expectedJar.getAbsolutePath()));

                return;
            }
        }

        // otherwise locate the resource in the current classpath; it may
        // also be in a plain directory instead of a JAR
        File file = getFileForResource(resource);

        if (file == null) { throw new BuildException("Couldn't find " + resource + " in classpath!" + " Probably " + expectedJar.getAbsolutePath() + " is missing."); }

        log("WARNING: using " + resource + " from " + file.getAbsolutePath() + ". Expected location: " + expectedJar.getAbsolutePath(), Project.MSG_WARN);

        log("Implicitly adding " + file.getAbsolutePath() + " to classpath.", Project.MSG_DEBUG);

        createClasspath().setLocation(new File(file.getAbsolutePath()));
    }

    /**
     * Searches for a resource in the classpath and tries to guess it's "real" absolute location.
     * <p>
     * More precisely, it tries to guess if it's a directory (appropriate when all resources are put
     * into the same directory instead of a jar), or if it's a jar.
     * </p>
     * <p>
     * in case of a jar, the name of the jar file is returned, in case of a directory, returns the
     * directory.
     * 
     * @param resource other resource like <code>com/sap/tools/ant/taskdefs/sapj2ee/DeployManagerTask.class</code>
     * @return the file object or directory
     */
    private File getFileForResource(String resource) {
        // The leading slash of resource makes the lookup absolute.
        URL url = this.getClass().getResource(resource);
        if (url != null) {
            String u = url.toString();

            if (u.startsWith("jar:file:")) {
                // For example, "jar:file:/ant/lib/a.jar!/com/x/A.class" becomes "/ant/lib/a.jar";
                // 9 is the length of "jar:file:".
                int pling = u.indexOf("!");
                String jarName = decodePath(u.substring(9, pling));
                return new File(jarName);
            } else if (u.startsWith("file:")) {
                // For example, "file:/build/classes/com/x/A.class" with resource "/com/x/A.class"
                // becomes "/build/classes"; 5 is the length of "file:".
                int tail = u.indexOf(resource);
                String dirName = decodePath(u.substring(5, tail));
                return new File(dirName);
            }

            // Any other URL scheme is not handled.
            throw new BuildException("Don't know how to handle resource URL " + u, location);
        } else { return null; }
    }

    private String decodePath(String path) {
        try {
            return URLDecoder.decode(path.replaceAll("\\+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new BuildException(e, location);
        }
    }

    private ExecuteWatchdog createWatchdog() {
        if (timeout == null) { return null; }
        return new ExecuteWatchdog(timeout.intValue() * 1000);
    }

    public void addSysproperty(Environment.Variable sysp) {
        commandline.addSysproperty(sysp);
    }

    public Path createClasspath() {
        return commandline.createClasspath(this.project).createPath();
    }

    public Commandline.Argument createJvmarg() {
        return commandline.createVmArgument();
    }

    public void setTimeout(String theTimeout) {
        // A non-numeric value throws NumberFormatException.
        Integer timeout = new Integer(Integer.parseInt(theTimeout.trim()));

        // Zero and negative values are rejected.
        if (timeout.intValue() > 0) {
            this.timeout = timeout;
        } else { throw new BuildException("timeout: " + timeout.toString() + ".  value must be positive.", location); }
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    /**
     * The name property to set when deploy has finished successfully
     * 
     * @param success property name
     */
    public void setSuccess(String success) {
        this.success = success;
    }

    public void setDeployerxml(File deployerXml) {
        // The file is checked while attributes are set, so a missing file fails before the fork.
        // The absolute path keeps it valid when workingdir differs.
        if (deployerXml.exists()) {
            commandline.createArgument().setValue("deployerxml=" + deployerXml.getAbsolutePath().trim());
        } else { throw new BuildException("XML file " + deployerXml.getAbsolutePath() + " doesn't exist!", location); }
    }

    public void setLogFile(File logFile) {
        commandline.createArgument().setValue("logfile=" + logFile.getAbsolutePath().trim());
    }

    public void setHost(String host) {
        commandline.createArgument().setValue("host=" + host.trim());
    }

    public void setEarFile(File earFile) {
        if (earFile.exists()) {
            commandline.createArgument().setValue("earfile=" + earFile.getAbsolutePath().trim());
        } else { throw new BuildException("EAR file " + earFile.getAbsolutePath() + " doesn't exist!", location); }
    }

    public void setUser(String user) {
        commandline.createArgument().setValue("user=" + user.trim());
    }

    public void setPassword(String password) {
        // The value is masked in the verbose command log of execute.
        commandline.createArgument().setValue("password=" + password.trim());
    }

    public void setPort(String thePort) {
        Integer port = new Integer(Integer.parseInt(thePort.trim()));

        // The port is checked here so a bad value fails the build rather than the forked process.
        if (port.intValue() >= 1 && port.intValue() <= 65535) {
            commandline.createArgument().setValue("port=" + port.toString().trim());
        } else { throw new BuildException(port.toString() + " is an invalid port number.", location); }
    }

    public void setAction(DeployAction action) {
        commandline.createArgument().setValue("action=" + action.getValue());
    }

    public void setSupports(String supports) {
        // The list is comma-separated; the forked process splits and trims the entries.
        commandline.createArgument().setValue("supports=" + supports.trim());
    }

    public void setLibraryRefs(String libraryRefs) {
        commandline.createArgument().setValue("libraryrefs=" + libraryRefs.trim());
    }

    public void setServerVersion(ServerVersion version) {
        serverVersion = version.getValue();
    }

}
