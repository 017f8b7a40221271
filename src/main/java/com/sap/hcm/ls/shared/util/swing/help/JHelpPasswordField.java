/*
 * Builds a password field that takes its help data from a JComponentDescription. The field can be
 * wrapped in a small panel together with a title label and an optional right-hand component.
 * Callers place the field through addTo, which adds the base component: the bare field when there
 * is nothing to wrap, otherwise the panel. Help lookup and display are handed to
 * JHelpAbstractComponent.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpPasswordField extends JPasswordField implements JHelpComponent {

	private URL helpURL;
	private JComponent baseComponent;

	private JHelpLabel helpLabel = null;

	public JHelpPasswordField(JComponentDescription jcdescr) {
		this(jcdescr, null, null, 0);
	}

	public JHelpPasswordField(JComponentDescription jcdescr, Component rightComp) {
		this(jcdescr, rightComp, null, 0);
	}

	public JHelpPasswordField(JComponentDescription jcdescr, String text) {
		this(jcdescr, null, text, 0);
	}

	public JHelpPasswordField(JComponentDescription jcdescr, Component rightComp, String text) {
		this(jcdescr, rightComp, text, 0);
	}

	public JHelpPasswordField(JComponentDescription jcdescr, String text, int columns) {
		this(jcdescr, null, text, columns);
	}

	/**
	 * The description must not be null, since its fields are read without a check. Wrapping
	 * happens only when a title, a title icon or a right component is given. For example, a title
	 * alone puts the field in CENTER and places a JHelpLabel at the position getLayoutConstraint
	 * derives from Orientation and West.
	 */
	public JHelpPasswordField(JComponentDescription jcdescr, Component rightComp, String text, int columns) {
		super(text, columns);
		helpURL = jcdescr.OnlineHelp;
		if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
		if ((jcdescr.Title == null) && (jcdescr.TitleIcon == null) && (rightComp == null)) {
			baseComponent = this;
		}
		else {
			JPanel jp = new JPanel(new BorderLayout(4, 2));
			jp.setBorder(new EmptyBorder(2, 4, 2, 4));
			jp.add(this, BorderLayout.CENTER);
			if (rightComp != null) jp.add(rightComp, BorderLayout.EAST);
			if ((jcdescr.Title != null) || (jcdescr.TitleIcon != null)) {
				helpLabel = new JHelpLabel(jcdescr, SwingConstants.LEFT);
				helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, "West"));
			}
			baseComponent = jp;
		}
		// The description's listener receives the field's action events, which are fired when
		// Enter is pressed.
		if (jcdescr.Listener != null) this.addActionListener(jcdescr.Listener);
	}

	public JComponent getJComponent() {
		return this;
	}
	public JComponent getBaseComponent() {
		return baseComponent;
	}

	/**
	 * When a label exists, it comes before the field in the array.
	 */
	public JHelpComponent[] getChildHelpComponents() {
		if (helpLabel == null) return new JHelpComponent[] {this};
		else return new JHelpComponent[] {helpLabel, this};
	}

	public void addTo(Container parent) {
		parent.add(this.getBaseComponent());
	}

	public void addTo(Container parent, Object constraints) {
		parent.add(this.getBaseComponent(), constraints);
	}

	public void removeFrom(Container parent) {
		parent.remove(this.getBaseComponent());
	}

	public URL getHelpURL() {
		return helpURL;
	}

	public boolean hasOnlineHelp() {
		return JHelpAbstractComponent.hasOnlineHelp(this);
	}

	public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
		JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
	}
}
