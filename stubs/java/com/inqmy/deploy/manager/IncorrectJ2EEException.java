// Stand-in for the SAP J2EE engine 6.20 deploy manager (com.inqmy.deploy.manager).
package com.inqmy.deploy.manager;

public class IncorrectJ2EEException extends Exception {

    public IncorrectJ2EEException(String message) {
        super(message);
    }
}
