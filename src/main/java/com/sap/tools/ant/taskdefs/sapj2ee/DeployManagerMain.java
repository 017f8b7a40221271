/*
 * Runs one deploy-manager action in its own JVM. Command-line arguments are parsed into static
 * fields and copied onto a DeployManager implementation loaded by reflection. Then one of deploy,
 * update, remove or client-jar retrieval runs. Every path ends in niceExit, which prints a
 * log-file note and an outcome line and ends the process with a code that tells the caller what
 * happened: 0 success, 1 deploy-manager error, 2 remote error, 3 any other throwable, 4 or 5 a bad
 * application archive, 6 failed instantiation.
 */
package com.sap.tools.ant.taskdefs.sapj2ee;

import com.sap.engine.deploy.manager.DeployManager;
import com.sap.engine.deploy.manager.DeployManagerException;
import com.sap.engine.deploy.manager.IncorrectJ2EEException;
import com.sap.engine.deploy.manager.LoginInfo;

import java.io.File;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

/**
 * Allows Deploy-Manager to be executed in a sub process.
 */

public class DeployManagerMain {
    /**
     * Action names accepted after "action=" in readArguments and compared in main.
     */
    private static final String ACTION_DEPLOY = "deploy";

    private static final String ACTION_REMOVE = "remove";

    private static final String ACTION_UPDATE = "update";

    private static final String ACTION_GET_CLIENT_JAR = "getclientjar";

    /**
     * Set once by the static initializer; it stays null if instantiation fails, which niceExit
     * checks before using it.
     */
    private static DeployManager deployManager;

    /**
     * Each option field below stays null until its key appears on the command line, and
     * setDeployArguments passes on only the non-null ones.
     */
    private static String ear = null;

    /**
     * Deploy is the action when no "action=" argument is given.
     */
    private static String action = ACTION_DEPLOY;

    private static String host = null;

    private static String user = null;

    private static String password = null;

    private static Integer port = null;

    private static String deployerXML = null;

    private static String logFile = null;

    private static String supports[] = null;

    private static String libraryRefs[] = null;

    static {
        try {
            // The implementation class is looked up by name when this class loads, before main
            // runs, so a missing engine library fails here.
            deployManager = (DeployManager) (Class.forName("com.sap.engine.deploy.manager.DeployManagerImpl").newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // Exit code 6; because niceExit calls System.exit, main never runs.
            niceExit(e, 6);
        }
    }

    /**
     * Application main entry point, when object is run as a program.
     *
     * @param args list of arguments
     */
    public static void main(String[] args) {
        try {
            // Parsing must finish before setDeployArguments reads the fields.
            readArguments(args);
            setDeployArguments();

            if (action.equals(ACTION_DEPLOY)) {
                System.out.println("Deploying EAR " + deployManager.getEar() + "...");
                deployManager.deploy();
            } else if (action.equals(ACTION_UPDATE)) {
                System.out.println("Updating EAR " + deployManager.getEar() + "...");
                deployManager.update();
            } else if (action.equals(ACTION_REMOVE)) {
                removeApp();
            } else if (action.equals(ACTION_GET_CLIENT_JAR)) {
                getClientJar();
            } else {
                // An unrecognised value, including the empty one from a bare "action=", ends in
                // exit code 1 through the catch below.
                throw new DeployManagerException("unknown action: " + action);
            }

        } catch (DeployManagerException dme) {
            niceExit(dme, 1);
        } catch (RemoteException re) {
            niceExit(re, 2);
        } catch (Throwable t) {
            // Only unexpected throwables get a stack trace, and it goes to standard output.
            t.printStackTrace(System.out);
            niceExit(t, 3);
        }

        // Reached only when no exception occurred, because every catch branch exits the process.
        niceExit(null, 0);
    }

    private static void readArguments(String[] args) throws DeployManagerException {
        // Each argument has the form key=value; a repeated key overwrites the earlier value.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("action=")) {
                // The substring offset equals the prefix length: "action=" is 7 characters, so
                // "action=remove" yields "remove".
                action = args[i].substring(7);
            } else if (args[i].startsWith("earfile=")) {
                ear = args[i].substring(8);
            } else if (args[i].startsWith("host=")) {
                host = args[i].substring(5);
            } else if (args[i].startsWith("user=")) {
                user = args[i].substring(5);
            } else if (args[i].startsWith("password=")) {
                password = args[i].substring(9);
            } else if (args[i].startsWith("port=")) {
                // A non-numeric port throws NumberFormatException, which main reports with exit
                // code 3.
                port = new Integer(Integer.parseInt(args[i].substring(5)));
            } else if (args[i].startsWith("deployerxml=")) {
                deployerXML = args[i].substring(12);
            } else if (args[i].startsWith("logfile=")) {
                logFile = args[i].substring(8);
            } else if (args[i].startsWith("supports=")) {
                String tempSupports = args[i].substring(9);
                // StringTokenizer skips empty tokens, so "P4, HTTP,," gives ["P4", "HTTP"], in an
                // array sized exactly by countTokens.
                StringTokenizer tokenizer = new StringTokenizer(tempSupports, ",", false);
                supports = new String[tokenizer.countTokens()];
                int j = 0;

                while (tokenizer.hasMoreTokens()) {
                    supports[j] = tokenizer.nextToken().trim();
                    j++;
                }
            } else if (args[i].startsWith("libraryrefs=")) {
                String tempLibRefs = args[i].substring(12);
                StringTokenizer tokenizer = new StringTokenizer(tempLibRefs, ",", false);
                libraryRefs = new String[tokenizer.countTokens()];
                int j = 0;

                while (tokenizer.hasMoreTokens()) {
                    libraryRefs[j] = tokenizer.nextToken().trim();
                    j++;
                }
            } else { throw new DeployManagerException("Unknown commandline option: " + args[i]); }
        }
    }

    private static void setDeployArguments() throws DeployManagerException {
        // Properties are loaded first, so the values set from the command line afterwards are the
        // last ones written.
        if (deployerXML != null) {
            deployManager.loadProperties(new File(deployerXML));
        }

        if (logFile != null) {
            deployManager.setLog(logFile);
        }

        if (supports != null) {
            deployManager.setSupport(supports);
        } else if (deployManager.getSupport() == null) {
            deployManager.setSupport(new String[]{"P4"});
        }

        if (libraryRefs != null) {
            deployManager.registerLibraryReference(libraryRefs);
        }

        // The login info is read, changed only in the fields given, and written back, so fields
        // not given keep their current values.
        LoginInfo info = deployManager.getLoginInfo();

        if (host != null) {
            info.setRemoteHost(host);
        }

        if (port != null) {
            info.setRemotePort(port);
        }

        if (user != null) {
            info.setUserName(user);
        }

        if (password != null) {
            info.setUserPassword(password);
        }

        deployManager.setLoginInfo(info);

        if (ear != null) {
            deployManager.setEar(ear);
        }
    }

    private static void removeApp() throws DeployManagerException, RemoteException {
        String displayName = null;
        try {
            // An IncorrectJ2EEException here exits with code 5, so the null check below sees only
            // a name the manager returned.
            displayName = deployManager.getApplicationName();
        } catch (IncorrectJ2EEException e) {
            niceExit(e, 5);
        }

        if (displayName != null) {
            System.out.println("Removing application " + displayName + "...");
            deployManager.undeploy(displayName);
            System.out.println("Application " + displayName + " was removed.");
        } else {
            // A missing display name is reported as a DeployManagerException, giving exit code 1.
            throw new DeployManagerException("displayname in EARDescriptor not set.");
        }
    }

    private static void getClientJar() throws RemoteException {
        try {
            String displayName = deployManager.getApplicationName();

            System.out.println("Getting client jar for application " + displayName + "...");

            // The client jar is written relative to the current directory of this process.
            File cl_jar = deployManager.getClientJar(displayName, ".");

            System.out.println("client jar written to file: " + cl_jar.getAbsolutePath());
        } catch (IncorrectJ2EEException e) {
            // Exit code 4 marks an archive problem during client-jar retrieval, apart from the
            // remove case.
            niceExit(e, 4);
        }
    }

    private static void niceExit(Throwable t, int exitCode) {

        // the deploy manager is missing when its instantiation failed
        if (deployManager != null) {
            // Skipped when instantiation failed, since the manager is then null.
            System.out.println("logfile written to " + new File(deployManager.getLog()).getAbsolutePath() + ".");
        }
        if (t != null) {
            System.out.println(action + " failed because: \n\r" + t.toString());
        } else {
            System.out.println(action + " successful.\n\r");
        }

        // Ends the JVM, so no caller of niceExit continues past this call.
        System.exit(exitCode);
    }

}
