package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * JQuestionDescription is just a tiny helper class which can be used to display
 * question dialogs.
 *
 */
public class JQuestionDescription implements IgnoreableMessage {

    /**
     * Shared by every instance. While it is null, no ignore check box is added, even for
     * ignoreable questions, so ignored can never become true through the dialog.
     */
    private static JComponentDescription ignoreableDescr = null;

    private String msgID;
    private int ignoreValue;
    private boolean ignoreable;
    /**
     * Only has an effect when ignoreable is true. displayQuestion then skips the dialog and
     * returns ignoreValue.
     */
    private boolean ignored = false;

    public static final int DEFAULT_IGNOREVALUE = 1;

    public JComponentDescription popupDescr;
    public JComponentDescription titleDescr;
    public JComponentDescription messageDescr;
    public JComponentDescription[] buttonDescr;

    protected JQuestionDescription(String msgID, int ignoreValue, boolean ignoreable) {
        this.msgID = msgID;
        this.ignoreValue = ignoreValue;
        this.ignoreable = ignoreable;
    }

    /**
     * The descriptions are assigned, not copied, so both instances share the same description
     * objects and button array.
     */
    protected JQuestionDescription(String msgID, int ignoreValue, boolean ignoreable,
            JQuestionDescription jqd) {
        this(msgID, ignoreValue, ignoreable);
        if (jqd != null) {
            popupDescr = jqd.popupDescr;
            titleDescr = jqd.titleDescr;
            messageDescr = jqd.messageDescr;
            buttonDescr = jqd.buttonDescr;
        }
    }

    public static void setIgnoreableDescription(JComponentDescription descr) {
        ignoreableDescr = descr;
    }

    /**
     * Leaves msgID null, ignoreValue 0 and ignoreable false. Unlike the protected variant, a null
     * jqd throws a NullPointerException.
     */
    public JQuestionDescription(JQuestionDescription jqd) {
        popupDescr = jqd.popupDescr;
        titleDescr = jqd.titleDescr;
        messageDescr = jqd.messageDescr;
        buttonDescr = jqd.buttonDescr;
    }

    public String getMsgID() {
        return msgID;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public JComponentDescription getTitleDescription() {
        return titleDescr;
    }

    public JHelpQuestionDialog createQuestionDialog 
        ( OnlineHelpErrorHandler errorHandler, Window parent) 
    {
        return createQuestionDialog(errorHandler, parent, null, null);
    }

    /**
     * Create the question dialog inside the parent window with the associated
     * msgArgs and the optional component.
     *
     * @param parent
     *            the parent of the 'question'.
     * @param msgArgs
     *            the currently provided message arguments (may be null).
     * @param jcomp
     *            an additional/optional component which shall be displayed
     *            together with the 'message'.
     * @return the created question dialog
     */
    public JHelpQuestionDialog createQuestionDialog 
        ( OnlineHelpErrorHandler errorHandler, Window parent, 
          Object[] msgArgs, JComponent jcomp) 
    {
        JComponentDescription msgDescr;
        // A copy is formatted so that the shared messageDescr keeps its pattern for later calls.
        // Without arguments the title is shown as written, so MessageFormat escapes such as
        // doubled quotes are not resolved.
        if (msgArgs != null && msgArgs.length > 0) {
            msgDescr = new JComponentDescription(messageDescr);
            msgDescr.Title = MessageFormat.format(msgDescr.Title, msgArgs);
        }
        else {
            msgDescr = messageDescr;
        }
        // popupDescr must be set, or this throws a NullPointerException.
        return JHelpQuestionDialog.createQuestionDialog 
            ( errorHandler, parent, 
              popupDescr.Title, popupDescr.Mnemonic, 
              titleDescr, msgDescr, buttonDescr, jcomp);
    }

    /**
     * Display the question inside the parent window.
     *
     * @param parent
     *            the parent of the 'question'.
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, Window parent) {
        return displayQuestion(errorHandler, parent, null, null, null);
    }

    /**
     * Display the question inside the parent window with the optional
     * additionalComponent.
     *
     * @param parent
     *            the parent of the 'question'.
     * @param additionalComponent
     *            an additional/optional component which shall be displayed
     *            together with the 'message'.
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, Window parent, JComponent additionalComponent) {
        return displayQuestion(errorHandler, parent, null, null,
            additionalComponent);
    }

    /**
     * Display the question inside the parent window with the associated msgArgs
     *
     * @param parent
     *            the parent of the 'question'.
     * @param msgArgs
     *            the currently provided message arguments (may be null).
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, Window parent, Object[] msgArgs) {
        return displayQuestion(errorHandler, parent, null, msgArgs, null);
    }

    /**
     * Display the question inside the parent window with the associated msgArgs
     * and the optional additionalComponent.
     *
     * @param parent
     *            the parent of the 'question'.
     * @param msgArgs
     *            the currently provided message arguments (may be null).
     * @param additionalComponent
     *            an additional/optional component which shall be displayed
     *            together with the 'message'.
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, 
                               Window parent, Object[] msgArgs,
                               JComponent additionalComponent) 
    {
        return displayQuestion(errorHandler, parent, null, msgArgs, 
                               additionalComponent);
    }

    /**
     * Display the question inside the parent window with the associated 
     * location point and msgArgs
     *
     * @param parent the parent of the 'question'.
     * @param loc the location of the popup window.
     * @param msgArgs the currently provided message arguments (may be null).
     *
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, 
                               Window parent, Point loc, Object[] msgArgs) 
    {
        return displayQuestion(errorHandler, parent, loc, msgArgs, null);
    }

    /**
     * Display the question inside the parent window at the associated location 
     * with the associated msgArgs and the optional additionalComponent.
     *
     * @param parent
     *            the parent of the 'question'.
     * @param loc
     *            the location of the popup window.
     * @param msgArgs
     *            the currently provided message arguments (may be null).
     * @param additionalComponent
     *            an additional/optional component which shall be displayed
     *            together with the 'message'.
     * @return the result of the question dialog
     */
    public int displayQuestion(OnlineHelpErrorHandler errorHandler, 
                               Window parent, Point loc, Object[] msgArgs,
                               JComponent additionalComponent) 
    {
        // Result returned when the dialog is skipped because the question was ignored.
        int res = ignoreValue;
        // The dialog is skipped only when the question is both ignoreable and already ignored.
        if (!ignoreable || !ignored) {
            JComponentDescription msgDescr;
            if (msgArgs != null && msgArgs.length > 0) {
                msgDescr = new JComponentDescription(messageDescr);
                msgDescr.Title = MessageFormat.format(msgDescr.Title, msgArgs);
            }
            else {
                msgDescr = messageDescr;
            }
            JHelpCheckBox ignoreBox = null;
            // Puts the caller's component in the centre and the check box below it. The box always
            // starts unchecked, because this branch runs only when ignored is false.
            if (ignoreable && ignoreableDescr != null) {
                JPanel jp = new JPanel(new BorderLayout());
                if (additionalComponent != null) {
                    jp.add(additionalComponent, BorderLayout.CENTER);
                }
                ignoreBox = new JHelpCheckBox(ignoreableDescr, ignored);
                ignoreBox.addTo(jp, BorderLayout.SOUTH);
                additionalComponent = jp;
            }
            res = JHelpQuestionDialog.showQuestion(errorHandler, parent, loc,
                popupDescr.Title, popupDescr.Mnemonic, titleDescr,
                msgDescr, buttonDescr, additionalComponent);
            // The check box state is kept on this instance, so once it is checked, later calls
            // return ignoreValue without showing anything.
            if (ignoreBox != null) {
                ignored = ignoreBox.isSelected();
            }
        }
        return res;
    }
}
