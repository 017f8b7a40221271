package com.sap.tools.ant.taskdefs.wdrun;

import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.taskdefs.SendEmail;

/**
 * This task sends mails to report an error. The task registers the
 * MailBuildListener if this is not done yet. The MailBuildListener
 * observes errors. If there is an error, it will be send to the 
 * built in mail handler of ant to send it to a mail host.
 * 
 *
 */
public class NotifyOnError extends SendEmail {
    
    /**
     * Does nothing. Prevents the call of the execute method of the superclass.
     * @throws BuildException
     */
    public void execute() throws BuildException {
        // Does nothing.
    }

    /**
     * Initializes the task. Registers a MailBuildListener with the project
     * unless one is already registered.
     * 
     * @see org.apache.tools.ant.taskdefs.SendEmail#init()
     */
    public void init() throws BuildException {
        // super.init() runs first so the inherited mail setup is done before the listener check.
        super.init();
        Vector listeners = getProject().getBuildListeners();
        Iterator iter = listeners.iterator();
        // Only one MailBuildListener is registered per project. With several NotifyOnError tasks,
        // one failure therefore sends one mail per task, not one per task per listener.
        boolean foundNone = true;
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof MailBuildListener) {
                foundNone = false;
                ((MailBuildListener) obj).register(this);
                break;
            }
        }
        if (foundNone) {
            MailBuildListener listener = new MailBuildListener();
            listener.register(this);
            getProject().addBuildListener(listener);
        }
    }
    /**
     * Sends an email with the attributes set earlier. 
     *
     */
    public void sendEmail() {
        if (testIfCondition()) {
            // The message is kept in this class so appendToMessage can extend it. It is handed to
            // SendEmail only right before sending.
            super.setMessage(this.message);
            super.execute();
        }
    }

    /**
     * The message text of the mail.
     * 
     * @param message the message to send.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only execute a task if a property with this name exists.
     * 
     * @param property the name of the property that must exist
     *                 for this task to execute.
     */
    public void setIf(String property) {
        // Null counts as unset, so the mail is always sent.
        ifCondition = property == null ? "" : property;
    }

    /**
     * Is used by the MailBuildListener to append an error message.
     *
     * @param message the message to be appended.
     */
    public void appendToMessage(String message) {
        this.message += message;
    }

    /**
     * Tests wether the if property was set and is set if defined.
     *
     * @return returns True, if a property if condition is set or none at all was set. 
     */
    private boolean testIfCondition() {
        if ("".equals(this.ifCondition)) {
            return true;
        }
        // The property name may contain ${...} references, which are resolved first. For example,
        // "mail.${env}" with env=prod checks mail.prod.
        String test = ProjectHelper.replaceProperties(getProject(), ifCondition, getProject().getProperties());
        if (project.getProperty(test) == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Starts empty so appending to an unset message does not produce a leading "null".
     */
    private String message = "";
    private String ifCondition = "";
}
