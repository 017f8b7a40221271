// Stand-in for the SAP J2EE engine's deploy manager (6.30, and through its subclass 6.20): no
// engine is contacted; the applications deployed on a host and port are kept as EAR copies in the
// folder <j2ee.deploy.dir>/<host>_<port> (system property; default <java.io.tmpdir>/j2ee-deploy).
package com.sap.engine.deploy.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DeployManagerImpl implements DeployManager {

    private com.inqmy.deploy.manager.LoginInfo login = new LoginInfo();
    private String ear;
    private String log = "deploymanager.log";
    private String[] support;
    private String[] libraryRefs = new String[0];

    /** Reads the settings ear, log, host, port, user, password and support (comma list) from a properties XML file. */
    public void loadProperties(File deployerXml) throws DeployManagerException {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(deployerXml);
            try {
                p.loadFromXML(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DeployManagerException("cannot read " + deployerXml + ": " + e.getMessage());
        }
        ear = p.getProperty("ear", ear);
        log = p.getProperty("log", log);
        login.setRemoteHost(p.getProperty("host", login.getRemoteHost()));
        login.setRemotePort(Integer.parseInt(p.getProperty("port", "" + login.getRemotePort())));
        login.setUserName(p.getProperty("user", login.getUserName()));
        if (p.getProperty("password") != null) {
            login.setUserPassword(p.getProperty("password"));
        }
        if (p.getProperty("support") != null) {
            support = p.getProperty("support").split(",");
        }
    }

    public void setLog(String logFile) {
        log = logFile;
    }

    public String getLog() {
        return log;
    }

    public void setSupport(String[] supports) {
        support = supports;
    }

    public String[] getSupport() {
        return support;
    }

    public void registerLibraryReference(String[] refs) {
        libraryRefs = refs;
    }

    public LoginInfo getLoginInfo() {
        return (LoginInfo) login;
    }

    public void setLoginInfo(com.inqmy.deploy.manager.LoginInfo info) {
        login = info;
    }

    public void setEar(String ear) {
        this.ear = ear;
    }

    public String getEar() {
        return ear;
    }

    public void deploy() throws DeployManagerException {
        File deployed = deployed(nameOfEar());
        if (deployed.exists()) {
            throw new DeployManagerException("application " + nameOfEar() + " is already deployed on " + server());
        }
        copyEarTo(deployed, "deployed");
    }

    public void update() throws DeployManagerException {
        File deployed = deployed(nameOfEar());
        if (!deployed.exists()) {
            throw new DeployManagerException("application " + nameOfEar() + " is not deployed on " + server());
        }
        copyEarTo(deployed, "updated");
    }

    public void undeploy(String applicationName) throws DeployManagerException {
        if (!deployed(applicationName).delete()) {
            throw new DeployManagerException("application " + applicationName + " is not deployed on " + server());
        }
        note("removed " + applicationName + " from " + server());
    }

    /** The display-name of the EAR's META-INF/application.xml, or null when it has none. */
    public String getApplicationName() throws IncorrectJ2EEException {
        NodeList names = applicationXml(ear).getElementsByTagName("display-name");
        return names.getLength() == 0 ? null : names.item(0).getTextContent().trim();
    }

    /** Writes the application client module of the deployed application as <name>_client.jar into dir. */
    public File getClientJar(String applicationName, String dir) throws IncorrectJ2EEException, RemoteException {
        File deployed = deployed(applicationName);
        if (!deployed.exists()) {
            throw new RemoteException("application " + applicationName + " is not deployed on " + server());
        }
        NodeList clients = applicationXml(deployed.getPath()).getElementsByTagName("java");
        if (clients.getLength() == 0) {
            throw new IncorrectJ2EEException("application " + applicationName + " has no application client module");
        }
        File jar = new File(dir, applicationName + "_client.jar");
        try {
            ZipFile zip = new ZipFile(deployed);
            try {
                Files.copy(zip.getInputStream(zip.getEntry(clients.item(0).getTextContent().trim())), jar.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            throw new RemoteException("cannot write client jar of " + applicationName, e);
        }
        note("client jar of " + applicationName + " written to " + jar);
        return jar;
    }

    private String server() {
        return login.getRemoteHost() + ":" + login.getRemotePort();
    }

    private File deployed(String applicationName) {
        File store = new File(System.getProperty("j2ee.deploy.dir", System.getProperty("java.io.tmpdir") + "/j2ee-deploy"));
        return new File(store, login.getRemoteHost() + "_" + login.getRemotePort() + "/" + applicationName + ".ear");
    }

    private String nameOfEar() throws DeployManagerException {
        try {
            String name = getApplicationName();
            if (name == null) {
                throw new DeployManagerException("no display-name in " + ear);
            }
            return name;
        } catch (IncorrectJ2EEException e) {
            throw new DeployManagerException(e.getMessage());
        }
    }

    private void copyEarTo(File deployed, String what) throws DeployManagerException {
        try {
            deployed.getParentFile().mkdirs();
            Files.copy(new File(ear).toPath(), deployed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DeployManagerException("cannot deploy " + ear + ": " + e);
        }
        note(what + " " + deployed.getName() + " on " + server() + " as " + login.getUserName()
            + (support == null ? "" : ", support " + String.join(",", support))
            + (libraryRefs.length == 0 ? "" : ", library references " + String.join(",", libraryRefs)));
    }

    private static Document applicationXml(String earFile) throws IncorrectJ2EEException {
        try {
            ZipFile zip = new ZipFile(earFile);
            try {
                ZipEntry entry = zip.getEntry("META-INF/application.xml");
                if (entry == null) {
                    throw new IncorrectJ2EEException(earFile + " has no META-INF/application.xml");
                }
                DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                return f.newDocumentBuilder().parse(zip.getInputStream(entry));
            } finally {
                zip.close();
            }
        } catch (IncorrectJ2EEException e) {
            throw e;
        } catch (Exception e) {
            throw new IncorrectJ2EEException("cannot read " + earFile + ": " + e);
        }
    }

    private void note(String line) {
        try {
            FileWriter w = new FileWriter(log, true);
            w.write(new Date() + " " + line + "\n");
            w.close();
        } catch (IOException e) {
            System.out.println("cannot write log " + log + ": " + e);
        }
    }
}
