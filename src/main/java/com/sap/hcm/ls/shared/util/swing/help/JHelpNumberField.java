/*
 * Provides a help-aware text field whose text is made of digits only. A NumberDocument model
 * strips every non-digit character from inserted text. getNumber parses the field text and gives 0
 * when the text is empty or does not fit in an int. Focus changes and Enter pass the value through
 * getNumber and setNumber, so the shown text is rewritten in plain form: for example "007" becomes
 * "7" and "" becomes "0".
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JHelpNumberField extends JHelpTextField implements FocusListener, ActionListener {

	public JHelpNumberField(JComponentDescription jcdescr) {
		this(jcdescr, null, 0, 0);
	}

	public JHelpNumberField(JComponentDescription jcdescr, int columns) {
		this(jcdescr, null, 0, columns);
	}

	public JHelpNumberField(JComponentDescription jcdescr, Component rightComp) {
		this(jcdescr, rightComp, 0, 0);
	}

	public JHelpNumberField(JComponentDescription jcdescr, Component rightComp, int columns) {
		this(jcdescr, rightComp, 0, columns);
	}

	public JHelpNumberField(JComponentDescription jcdescr, int num, int columns) {
		this(jcdescr, null, num, columns);
	}

	/**
	 * The starting number is passed to the superclass as text, and then the field registers itself
	 * for its own focus and action events.
	 */
	public JHelpNumberField(JComponentDescription jcdescr, Component rightComp, int num, int columns) {
		super(jcdescr, rightComp, Integer.toString(num), columns);
		this.addFocusListener(this);
		this.addActionListener(this);
	}

	/**
	 * Parse failures are swallowed and yield 0, including empty text and digit strings larger than
	 * Integer.MAX_VALUE.
	 */
	public int getNumber() {
		int num = 0;
		try {
			num = Integer.parseInt(this.getText());
		}
		catch (Exception e) {
		}
		return num;
	}

	public void setNumber(int num) {
		this.setText(Integer.toString(num));
	}

	/**
	 * Swing calls this while the field is constructed, so every text change, including setText,
	 * passes through NumberDocument.
	 */
	protected Document createDefaultModel() {
		return new NumberDocument();
	}

	static class NumberDocument extends PlainDocument {
		/**
		 * Keeps only the characters for which Character.isDigit is true. A null string inserts
		 * nothing, and a string with no digits inserts an empty string at offs.
		 */
		public void insertString(int offs, String s, AttributeSet a) throws BadLocationException {
			String ns = "";
			if (s == null) return;
			char[] cs = s.toCharArray();
			for (int i=0; i<cs.length; i++) {
				if (Character.isDigit(cs[i])) ns = ns + cs[i];
			}
			super.insertString(offs, ns, a);
		}
	}

	public void focusGained(FocusEvent e) {
		this.setNumber(this.getNumber());
	}
	public void focusLost(FocusEvent e) {
		this.setNumber(this.getNumber());
	}

	public void actionPerformed(ActionEvent e) {
		this.setNumber(this.getNumber());
	}
}
