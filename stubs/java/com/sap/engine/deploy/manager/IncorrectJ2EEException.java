// Stand-in for the SAP J2EE engine 6.30 deploy manager (com.sap.engine.deploy.manager).
package com.sap.engine.deploy.manager;

public class IncorrectJ2EEException extends com.inqmy.deploy.manager.IncorrectJ2EEException {

    public IncorrectJ2EEException(String message) {
        super(message);
    }
}
