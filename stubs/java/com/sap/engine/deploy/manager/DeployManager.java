// Stand-in for the SAP J2EE engine 6.30 deploy manager (com.sap.engine.deploy.manager): the 6.20
// interface with this package's types.
package com.sap.engine.deploy.manager;

import java.io.File;
import java.rmi.RemoteException;

public interface DeployManager extends com.inqmy.deploy.manager.DeployManager {

    void loadProperties(File deployerXml) throws DeployManagerException;

    LoginInfo getLoginInfo();

    void deploy() throws DeployManagerException, RemoteException;

    void update() throws DeployManagerException, RemoteException;

    String getApplicationName() throws IncorrectJ2EEException, RemoteException;

    void undeploy(String applicationName) throws DeployManagerException, RemoteException;

    File getClientJar(String applicationName, String dir) throws IncorrectJ2EEException, RemoteException;
}
