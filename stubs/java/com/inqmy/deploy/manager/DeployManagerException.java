// Stand-in for the SAP J2EE engine 6.20 deploy manager (com.inqmy.deploy.manager).
package com.inqmy.deploy.manager;

public class DeployManagerException extends Exception {

    public DeployManagerException(String message) {
        super(message);
    }
}
