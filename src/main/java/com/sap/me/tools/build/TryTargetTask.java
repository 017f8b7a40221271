/*
 * Runs build targets with try/catch/finally semantics. checkTargetNames first verifies that the
 * required names are given and that every named target exists. execute then runs the try target,
 * runs the catch target only if the try target threw a BuildException, and runs the finally
 * target, if one is given, afterwards. The try failure is rethrown after the finally target unless
 * 'continue' is true.
 */
package com.sap.me.tools.build;

import java.util.Hashtable;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class TryTargetTask extends Task {
    
    private String m_tryTargetName;
    private String m_catchTargetName;
    private String m_finallyTargetName;
    private boolean m_continue = false;
    
    /* Execute tryTarget. If this fails, execute catchTarget. At the end
     * execute finallyTarget. Depending on the m_continue value, break the execution
     * and throw the exception from the tryTarget or continue for remaining tasks.
     */
    public void execute() throws BuildException {
        checkTargetNames();
        BuildException be = null;
        try {
            // executeTarget runs the target together with the targets it depends on.
            project.executeTarget(m_tryTargetName);
        }
        catch (BuildException ex) {
            log("tryTarget '" + m_tryTargetName + "' FAILED\nin " + ex.getLocation() + "\n" + ex.getMessage(), Project.MSG_WARN);
            if (null != m_catchTargetName) {
                log("Continue with catchTarget '" + m_catchTargetName + "'", Project.MSG_INFO);
                // If the catch target itself throws, that exception propagates once the finally
                // block has run, because be has not been set yet.
                project.executeTarget(m_catchTargetName);
            }
            // With 'continue' set, the failure is only logged and the build proceeds.
            if (false == m_continue) {
                be = ex;
            }
        }
        finally {
            if (null != m_finallyTargetName) {
                log("Call finallyTarget '" + m_finallyTargetName + "'", Project.MSG_INFO);
                project.executeTarget(m_finallyTargetName);
            }
            // Throwing only after the finally target has run keeps the try target's original
            // exception, with its location, as the reason the build fails.
            if (null != be) {
                throw be;
            }
        }
    }
    
    public void setTryTarget(String tryTargetName) {
        m_tryTargetName = tryTargetName;
    }
    
    public void setCatchTarget(String catchTargetName) {
        m_catchTargetName = catchTargetName;
    }
    
    public void setFinallyTarget(String finallyTargetName) {
        m_finallyTargetName = finallyTargetName;
    }
    
    public void setContinue(boolean continueWork) {
        m_continue = continueWork;
    }
    
    /* The targets must exist in the build file.
     */
    private void checkTargetNames() throws BuildException {
        if (null == m_tryTargetName) {
            throw new BuildException("Attribute 'tryTarget' not specified in Task '" + getTaskName() + "'.");
        }
        // A try target alone is rejected; at least one of catch and finally is required.
        if ((null == m_catchTargetName) && (null == m_finallyTargetName)) {
            throw new BuildException("At least one of the Attribute 'catchTarget' and 'finallyTarget' must be specified in Task '" 
                                     + getTaskName() + "'.");
        }
        // Checking every name up front means a misspelled target fails before the try target runs.
        Hashtable targetHT = project.getTargets();
        if (false == targetHT.containsKey(m_tryTargetName)) {
            throw new BuildException("Target '" + m_tryTargetName + "' for 'tryTarget' not found in Task '" + getTaskName() + "'.");
        }
        if ((null != m_catchTargetName) && (false == targetHT.containsKey(m_catchTargetName))) {
            throw new BuildException("Target '" + m_catchTargetName + "' for 'catchTarget' not found in Task '" + getTaskName() + "'.");
        }
        if ((null != m_finallyTargetName) && (false == targetHT.containsKey(m_finallyTargetName))) {
            throw new BuildException("Target '" + m_finallyTargetName + "' for 'finallyTarget' not found in Task '" + getTaskName() + "'.");
        }
    }
}
