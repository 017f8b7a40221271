// Stand-in for the SAP J2EE engine 6.30 deploy manager (com.sap.engine.deploy.manager).
package com.sap.engine.deploy.manager;

public class DeployManagerException extends com.inqmy.deploy.manager.DeployManagerException {

    public DeployManagerException(String message) {
        super(message);
    }
}
