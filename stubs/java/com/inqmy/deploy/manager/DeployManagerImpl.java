// Stand-in for the SAP J2EE engine 6.20 deploy manager (com.inqmy.deploy.manager): the same local
// engine stand-in as 6.30's.
package com.inqmy.deploy.manager;

public class DeployManagerImpl extends com.sap.engine.deploy.manager.DeployManagerImpl {
}
