/*
 * Runs one action of the 6.20 deploy-manager API, from the com.inqmy packages, in a separate JVM.
 * The arguments are read into static fields, applied to a reflectively created DeployManagerImpl,
 * and then deploy, update, remove or client-jar download is dispatched from main. Each outcome
 * goes through niceExit, which reports the log location and the result and calls System.exit. The
 * exit codes are 0 for success, 1 for a deploy-manager error, 2 for a remote error, 3 for anything
 * else, and 6 for failed instantiation or an unreadable archive on remove.
 */
package com.sap.tools.ant.taskdefs.sapj2ee;

import com.inqmy.deploy.manager.DeployManager;
import com.inqmy.deploy.manager.DeployManagerException;
import com.inqmy.deploy.manager.IncorrectJ2EEException;
import com.inqmy.deploy.manager.LoginInfo;

import java.io.File;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

/**
 * Allows Deploy-Manager 6.20 to be executed in a sub process.
 */
public class DeployManagerMain620 {
    /**
     * Values matched against the text after "action=".
     */
    private static final String ACTION_DEPLOY = "deploy";

    private static final String ACTION_REMOVE = "remove";

    private static final String ACTION_UPDATE = "update";

    private static final String ACTION_GET_CLIENT_JAR = "getclientjar";

    /**
     * Null only when the static initializer could not create the implementation.
     */
    private static DeployManager deployManager;

    /**
     * These fields hold raw command-line values; null means the option was absent and the
     * manager's own value is left unchanged.
     */
    private static String ear = null;

    /**
     * Default action when no "action=" argument is passed.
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
            // Loading by class name keeps this class loadable without the engine classes until
            // this point; any failure is caught below.
            deployManager = (DeployManager) (Class.forName("com.inqmy.deploy.manager.DeployManagerImpl").newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // Exits with code 6 before main starts; niceExit skips the log line because the
            // manager is null.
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
            // Must run before setDeployArguments, which reads the fields this call fills.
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
                // Unknown names, such as "action=foo", surface as exit code 1 through the first
                // catch.
                throw new DeployManagerException("unknown action: " + action);
            }

        } catch (DeployManagerException dme) {
            niceExit(dme, 1);
        } catch (RemoteException re) {
            niceExit(re, 2);
        } catch (Throwable t) {
            // The trace is printed only for throwables outside the two expected exception types.
            t.printStackTrace(System.out);
            niceExit(t, 3);
        }

        // Runs only on success, since each catch above terminates the process.
        niceExit(null, 0);
    }

    private static void readArguments(String[] args) throws DeployManagerException {
        // Arguments are matched by prefix in order; for a repeated key the last occurrence wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("action=")) {
                // The offset is the prefix length, e.g. 7 for "action=", so "action=update"
                // becomes "update".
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
                // A value such as "port=abc" throws NumberFormatException and ends with exit code
                // 3.
                port = new Integer(Integer.parseInt(args[i].substring(5)));
            } else if (args[i].startsWith("deployerxml=")) {
                deployerXML = args[i].substring(12);
            } else if (args[i].startsWith("logfile=")) {
                logFile = args[i].substring(8);
            } else if (args[i].startsWith("supports=")) {
                String tempSupports = args[i].substring(9);
                // Empty items are dropped by StringTokenizer: "P4,,HTTP" yields two trimmed
                // entries, matching the array size from countTokens.
                StringTokenizer tokenizer = new StringTokenizer(tempSupports, ",", false);
                supports = new String[tokenizer.countTokens()];
                int j = 0;

                while (tokenizer.hasMoreTokens()) {
                    supports[j] = tokenizer.nextToken().trim();
                    j++;
                }
            } else if (args[i].startsWith("libraryrefs=")) {
                String tempLibRefs = args[i].substring(12);
                // Same splitting as supports: "libA, libB" becomes ["libA", "libB"].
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
        // Loaded before the explicit options, so each explicit option is applied after the file's
        // settings.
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

        // Only the fields given on the command line are overwritten before the object is handed
        // back with setLoginInfo.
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
            displayName = deployManager.getApplicationName();
        } catch (IncorrectJ2EEException e) {
            // Exits with code 6, the same code used for failed instantiation.
            niceExit(e, 6);
        }

        if (displayName != null) {
            System.out.println("Removing application " + displayName + "...");
            deployManager.undeploy(displayName);
            System.out.println("Application " + displayName + " was removed.");
        } else {
            // Gives exit code 1 when the manager returns no display name.
            throw new DeployManagerException("displayname in EARDescriptor not set.");
        }
    }

    /**
     * An IncorrectJ2EEException is not handled here; it propagates to main's catch blocks.
     */
    private static void getClientJar() throws RemoteException, IncorrectJ2EEException {

        String displayName = deployManager.getApplicationName();

        System.out.println("Getting client jar for application " + displayName + "...");

        // "." places the client jar in the current directory of this process.
        File cl_jar = deployManager.getClientJar(displayName, ".");

        System.out.println("client jar written to file: " + cl_jar.getAbsolutePath());

    }

    private static void niceExit(Throwable t, int exitCode) {
        // the deploy manager is missing when its instantiation failed
        if (deployManager != null) {
            // The log path is resolved to an absolute path for the message; this is skipped when
            // the manager was never created.
            System.out.println("logfile written to " + new File(deployManager.getLog()).getAbsolutePath() + ".");
        }
        if (t != null) {
            System.out.println(action + " failed because: \n\r" + t.toString());
        } else {
            System.out.println(action + " successful.\n\r");
        }
        // Terminates the JVM with the given code; control never returns to the caller.
        System.exit(exitCode);
    }

}
