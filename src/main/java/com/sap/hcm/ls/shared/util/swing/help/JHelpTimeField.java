package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field showing a time of day and allowing to enter the time
 * of day manually.
 */
@SuppressWarnings("serial")
public class JHelpTimeField extends JHelpTextField implements FocusListener, ActionListener {
	
	/**
	 * Constructor
	 */
	public JHelpTimeField(JComponentDescription jcdescr) {
		this(jcdescr, (Component) null, 0, 0);
	}
	
	/**
	 * Constructor
	 * @param columns The number of columns to use to calculate the preferred width.
	 */
	public JHelpTimeField(JComponentDescription jcdescr, int columns) {
		this(jcdescr, (Component) null, 0, columns);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTimeField(JComponentDescription jcdescr, Component rightComp) {
		this(jcdescr, rightComp, 0, 0);
	}
	
	/**
	 * Constructor
	 * @param columns The number of columns to use to calculate the preferred width.
	 */
	public JHelpTimeField(JComponentDescription jcdescr, Component rightComp, int columns) {
		this(jcdescr, rightComp, 0, columns);
	}
	
	/**
	 * Constructor
	 * @param secs Time to initially fill in this field in seconds.
	 * @param columns The number of columns to use to calculate the preferred width.
	 */
	public JHelpTimeField(JComponentDescription jcdescr, int secs, int columns) {
		this(jcdescr, (Component) null, secs, columns);
	}
	
	/**
	 * Constructor
	 * @param secs Time to initially fill in this field in seconds.
	 * @param columns The number of columns to use to calculate the preferred width.
	 */
	public JHelpTimeField(JComponentDescription jcdescr, Component rightComp, int secs, int columns) {
		// secsToTime is static, so it can format the initial text before the superclass
		// constructor runs.
		super(jcdescr, rightComp, secsToTime(secs), columns);
		// The field listens to itself, so its text is normalized to hh:mm:ss on focus gain, focus
		// loss and Enter.
		addFocusListener(this);
		addActionListener(this);
	}
	
	/**
	 * Get time from time field.
	 * @return Time in seconds.
	 */
	public int getTime() {
		return timeToSecs(getText());
	}
	
	/**
	 * Set current time of this time-of-day field.
	 * @param secs Time to set as current time in seconds.
	 */
	public void setTime(int secs) {
		setText(secsToTime(secs));
	}
	
	/**
	 * Convert time from seconds to string format.
	 * @param secs Time in seconds.
	 * @return Time in format 'hh:mm:ss'.
	 */
	public static String secsToTime(int secs) {
		// Negative input is clamped to 0. Hours are not capped at 24, and 100 hours or more give
		// more than two hour digits, e.g. 360000 gives "100:00:00". Example: 3725 gives
		// "01:02:05".
		if (secs < 0) secs = 0;
		int ss = secs;
		int hh = ss / 3600;
		ss = ss % 3600;
		int mm = ss / 60;
		ss = ss % 60;
		return new StringBuffer().append(Integer.toString(hh / 10)).append(Integer.toString(hh % 10)).append(':')
				.append(Integer.toString(mm / 10)).append(Integer.toString(mm % 10)).append(':')
				.append(Integer.toString(ss / 10)).append(Integer.toString(ss % 10)).toString();
	}
	
	/**
	 * Convert time from string to integer described in seconds
	 * @param s Time in format 'hh:mm:ss'.
	 * @return Time in seconds.
	 */
	public static int timeToSecs(String s) {
		// Each colon-separated part shifts the running total by 60. Empty parts count as 0 and
		// there is no limit on the number of parts. Examples: "1:2:5" gives 3725, "90" gives 90,
		// "1:" gives 60, "::" gives 0, and null or empty gives 0. A total beyond int range is
		// clamped to the int range.
		BigInteger secs = BigInteger.ZERO;
		if (s != null && s.length() > 0) {
			while (s.length() > 0) {
				int i = s.indexOf(':');
				String st;
				if (i >= 0) {
					st = s.substring(0, i);
					s = s.substring(i + 1);
				} else {
					st = s;
					s = "";
				}
				secs = secs.multiply(BigInteger.valueOf(60));
				if (st.length() > 0) secs = secs.add(new BigInteger(st));
			}
			return secs.max(BigInteger.valueOf(Integer.MIN_VALUE)).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
		} else {
			return 0;
		}
	}
	
	/*
	 * Override creation of model to restrict accepted characters to 0-9 and ':'.
	 */
	
	/**
	 * @see javax.swing.JTextField#createDefaultModel()
	 */
	protected Document createDefaultModel() {
		// JTextField's constructor calls this, so every time field starts with TimeDocument.
		// JHelpTimeField never passes a maxLength, so the document is not replaced.
		return new TimeDocument();
	}
	
	static class TimeDocument extends PlainDocument {
		/**
		 * @see javax.swing.text.PlainDocument#insertString(int, String, AttributeSet)
		 */
		public void insertString(int offs, String s, AttributeSet attributes) throws BadLocationException {
			String ns = "";
			// A null insert changes nothing.
			if (s == null) return;
			char[] cs = s.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				// Other characters are dropped silently, e.g. pasting "12h30" inserts "1230".
				if (cs[i] == ':' || Character.isDigit(cs[i])) ns = new StringBuffer().append(ns).append(cs[i]).toString();
			}
			super.insertString(offs, ns, attributes);
		}
	}
	
	/*
	 * Implementation of FocusListener with formatting the input value to
	 * a normalized time format and filling missing parts with '0'
	 */
	
	/**
	 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		setTime(getTime());
	}
	
	/**
	 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		setTime(getTime());
	}
	
	/*
	 * ActionListener for pressing Enter key, also used to update (reformat) the field
	 */
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		setTime(getTime());
	}
}
