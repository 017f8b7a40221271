// Stand-in for the SAP J2EE engine 6.20 deploy manager (com.inqmy.deploy.manager): where and as
// whom the deploy manager connects.
package com.inqmy.deploy.manager;

public class LoginInfo {

    private String remoteHost = "localhost";
    private int remotePort = 50004;
    private String userName;
    private String userPassword;

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
