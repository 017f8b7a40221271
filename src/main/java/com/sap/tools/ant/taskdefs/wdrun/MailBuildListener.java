package com.sap.tools.ant.taskdefs.wdrun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.ComponentHelper;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.UnknownElement;

/**
 * BuildListener implementation that notifies by mail on errors. The message
 * is sent by all NotifyOnError tasks that are located in the same target.
 * 
 * The NotifyOnError task registers the MailBuildListener if it is not
 * registered yet.
 * 
 */
public class MailBuildListener implements BuildListener {

    /**
     * Signals that the last target has finished. This event
     * will still be fired if an error occurred during the build.
     * 
     * @param event
     *            Ignored.
     */
    public void buildFinished(BuildEvent event) {
        // no operation
    }

    /**
     * Signals that a build has started. This event is fired before
     * any targets have started.
     * 
     * @param event
     *            Ignored.
     */
    public void buildStarted(BuildEvent event) {
        // no operation
    }

    /**
     * Signals that a message is available for logging.
     * This can be of any level.
     * 
     * @param event
     *            Ignored.
     */
    public void messageLogged(BuildEvent event) {
        // no operation
    }

    /**
     * Signals that a target has finished. This event will
     * still be fired if an error occurred during the build.
     * 
     * @param event
     *            An event with any relevant extra information.
     *            Must not be <code>null</code>.
     */
    public void targetFinished(BuildEvent event) {
        // Fires for every target, including failed ones. Only a target carrying an exception leads
        // to mail.
        notifyOnError(event);
    }

    /**
     * Signals that a target is starting.
     * 
     * @param event
     *            Ignored.
     */
    public void targetStarted(BuildEvent event) {
        // no operation
    }

    /**
     * Signals that a task has finished executing.
     * 
     * @param event
     *            Ignored.
     */
    public void taskFinished(BuildEvent event) {
        // no operation
    }

    /**
     * Signals that a task is starting.
     * 
     * @param event
     *            Ignored.
     */
    public void taskStarted(BuildEvent event) {
        // no operation
    }

    /**
     * If an exception has been thrown, appends the error text to all
     * NotifyOnError tasks of the target and lets them send their mails.
     *
     * @param event the event that will be evaluated.
     */
    private void notifyOnError(BuildEvent event) {
        if (event.getException() != null) {
            List notifyList = listNotifyOnError(event);
            Iterator it = notifyList.iterator();
            // The text is built once and shared by all tasks. Each lookup builds a fresh NotifyOnError
            // from its element, so no task carries an earlier error text.
            String errorText = generateErrorText(event);
            while (it.hasNext()) {
                NotifyOnError notifyOnError = (NotifyOnError)it.next();
                notifyOnError.appendToMessage(errorText);
                notifyOnError.sendEmail();
            }
        }
    }

    /**
     * Generates the error text.
     *
     * @param event the event that will be evaluated.
     * @return the error text that describes the error.
     */
    private String generateErrorText(BuildEvent event) {
        // Either value can be null, depending on where the event came from. Each part of the text
        // is added only when its source is present.
        Task task = event.getTask();
        Target target = event.getTarget();
        StringBuffer errorText = new StringBuffer();
        errorText.append("\nFailed");
        if (target != null) {
            Project project = target.getProject();
            if (project != null) {
                errorText.append(" in project ");
                errorText.append(project.getName());
            }
            errorText.append(" of target ");
            errorText.append(target.getName());
        }
        if (task != null) {
            errorText.append(" in task ");
            errorText.append(task.getTaskName());
        }
        errorText.append("\nError: ");
        // A null exception message is appended as the text "null".
        errorText.append(event.getException().getMessage());
        return errorText.toString();
    }

    /**
     * Lists the tasks of the target that are NotifyOnError tasks.
     *
     * @param event the event that will be evaluated.
     * @return a list with all NotifyOnError tasks of the target.
     */
    private List listNotifyOnError(BuildEvent event) {
        List list = new ArrayList();
        // Only tasks placed directly in the finished target are found. NotifyOnError tasks in
        // other targets are not triggered by this failure.
        // Since Ant 1.6 the tasks are UnknownElement proxies: the real task is behind them.
        Task[] tasks = event.getTarget().getTasks();
        ComponentHelper helper = ComponentHelper.getComponentHelper(event.getProject());
        for (int i = 0; i < tasks.length; i++) {
            Object task = tasks[i];
            if (task instanceof UnknownElement) {
                // Only NotifyOnError elements are configured: the others may never have run.
                UnknownElement element = (UnknownElement) task;
                Class type = helper.getComponentClass(
                    ProjectHelper.genComponentName(element.getNamespace(), element.getTag()));
                if (type == null || !NotifyOnError.class.isAssignableFrom(type)) {
                    continue;
                }
                element.maybeConfigure();
                task = element.getRealThing();
            }
            if (task instanceof NotifyOnError) {
                list.add(task);
            }
        }
        return list;
    }
}
