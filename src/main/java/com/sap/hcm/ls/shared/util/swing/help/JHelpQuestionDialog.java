/*
 * Shows a question dialog built on JHelpGridDialog and reports which button closed it.
 * showQuestion creates the dialog for a Frame or other parent, shows it at a point and then
 * returns the answer field. createQuestionDialog returns a dialog that is not yet shown; its
 * getAnswer can be read later. The answer starts as ANSWER_NONE, becomes the button number in
 * dialogButton, or becomes ANSWER_CLOSE when the window is closed; OK, Cancel and Apply leave it
 * unchanged.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class JHelpQuestionDialog extends JHelpGridDialog {

	/**
	 * Answer recorded when the window is closed without a button being pressed.
	 */
	public static final int ANSWER_CLOSE = -1;
	/**
	 * Answer held while no button has been pressed.
	 */
	public static final int ANSWER_NONE = 0;

	private OnlineHelpErrorHandler errorHandler;
	private int answer = ANSWER_NONE;

	private JHelpQuestionDialog(OnlineHelpErrorHandler errorHandler, Frame parent, String text, char mnemonic,
								JComponentDescription title,
								JComponentDescription message,
								JComponentDescription[] buttons,
								JComponent jcomp) {
		super(parent, text, mnemonic, title, buttons);
		addComponents(errorHandler, message, jcomp);
	}

	private JHelpQuestionDialog(OnlineHelpErrorHandler errorHandler, Dialog parent, String text, char mnemonic,
								JComponentDescription title,
								JComponentDescription message,
								JComponentDescription[] buttons,
								JComponent jcomp) {
		super(parent, text, mnemonic, title, buttons);
		addComponents(errorHandler, message, jcomp);
	}

	/**
	 * Adds one panel to the grid. The message goes at the top, with its title icon to the left of
	 * it, and the extra component jcomp fills the centre; either part may be null.
	 */
	private void addComponents(OnlineHelpErrorHandler errorHandler, JComponentDescription message, JComponent jcomp) {
		this.errorHandler = errorHandler;
		JHelpPanel jp = getPanel().addPanel(new BorderLayout(8, 8));
		jp.setBorder(new EmptyBorder(4, 4, 6, 4));

		if (message != null) {
			JHelpPanel jp2 = getPanel().createPanel(new BorderLayout(8, 8));
			if (message != null) getPanel().addMultiLabel(jp2, message, false, BorderLayout.CENTER);
			if (message.TitleIcon != null) jp2.add(new JLabel(message.TitleIcon), BorderLayout.WEST);
			jp.add(jp2, BorderLayout.NORTH);
		}
		if (jcomp != null) jp.add(jcomp, BorderLayout.CENTER);
	}

	public static int showQuestion(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text, char mnemonic,
								   JComponentDescription title,
			JComponentDescription message,
			JComponentDescription[] buttons) {
		return showQuestion(errorHandler, parent, pt, text, mnemonic, title, message, buttons, null);
	}

	/**
	 * Any parent that is not a Frame is cast to Dialog, so a Window of another kind causes a
	 * ClassCastException, while a null parent goes to the Dialog constructor. The answer is read
	 * as soon as showIt returns.
	 */
	public static int showQuestion(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, String text, char mnemonic,
								   JComponentDescription title,
			JComponentDescription message,
			JComponentDescription[] buttons, JComponent jcomp) {
		JHelpQuestionDialog jqd;
		if (parent instanceof Frame) jqd = new JHelpQuestionDialog(errorHandler, (Frame)parent, text, mnemonic, title, message, buttons, jcomp);
		else jqd = new JHelpQuestionDialog(errorHandler, (Dialog)parent, text, mnemonic, title, message, buttons, jcomp);
		jqd.showIt(pt);
		return jqd.answer;
	}


	public static JHelpQuestionDialog createQuestionDialog(OnlineHelpErrorHandler errorHandler, Window parent, String text, char mnemonic,
														   JComponentDescription title,
			JComponentDescription message,
			JComponentDescription[] buttons, JComponent jcomp) {
		JHelpQuestionDialog jqd;
		if (parent instanceof Frame) jqd = new JHelpQuestionDialog(errorHandler, (Frame)parent, text, mnemonic, title, message, buttons, jcomp);
		else jqd = new JHelpQuestionDialog(errorHandler, (Dialog)parent, text, mnemonic, title, message, buttons, jcomp);
		return jqd;
	}

	/**
	 * Records ANSWER_CLOSE before disposing, so a caller can tell a closed window from a button
	 * press.
	 */
	public void windowClosing(WindowEvent e) {
		answer = ANSWER_CLOSE;
		this.dispose();
	}

    @Override
    public void dialogOK(ActionEvent e) {
	}

    @Override
    public void dialogCancel(ActionEvent e) {
	}

    @Override
    public void dialogApply(ActionEvent e) {
	}

    /**
     * Stores the button number as the answer; for example, nr 2 makes showQuestion return 2.
     */
    @Override
    public void dialogButton(ActionEvent e, int nr) {
		answer = nr;
		this.dispose();
	}

	public int getAnswer() {
		return answer;
	}

    @Override
    public void dialogAction(AWTEvent e) {
	}

    /**
     * Errors are dropped when no handler was given.
     */
    @Override
    public void displayError(IOException e) {
		if (errorHandler != null) errorHandler.displayError(this, e);
	}
}
