// Stand-in for the SAP J2EE engine 6.20 deploy manager (com.inqmy.deploy.manager): the members
// DeployManagerMain620 calls.
package com.inqmy.deploy.manager;

import java.io.File;
import java.rmi.RemoteException;

public interface DeployManager {

    void loadProperties(File deployerXml) throws DeployManagerException;

    void setLog(String logFile);

    String getLog();

    void setSupport(String[] supports);

    String[] getSupport();

    void registerLibraryReference(String[] libraryRefs);

    LoginInfo getLoginInfo();

    void setLoginInfo(LoginInfo info);

    void setEar(String ear);

    String getEar();

    void deploy() throws DeployManagerException, RemoteException;

    void update() throws DeployManagerException, RemoteException;

    String getApplicationName() throws IncorrectJ2EEException, RemoteException;

    void undeploy(String applicationName) throws DeployManagerException, RemoteException;

    File getClientJar(String applicationName, String dir) throws IncorrectJ2EEException, RemoteException;
}
