/*
 * Builds a radio button from a JComponentDescription and always places it at the west edge of a
 * padded panel. That panel, not the button, is what addTo adds and removeFrom removes. Help lookup
 * and display go through JHelpAbstractComponent.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpRadioButton extends JRadioButton implements JHelpComponent {

	private URL helpURL;
	private JComponent baseComponent;

	public JHelpRadioButton(JComponentDescription jcdescr) {
		this(jcdescr, false);
	}

	/**
	 * The description must not be null. Its title and icon become the button's text and icon. A
	 * mnemonic of 0 means none is set, and the listener, if given, receives the button's action
	 * events.
	 */
	public JHelpRadioButton(JComponentDescription jcdescr, boolean selected) {
		super(jcdescr.Title, jcdescr.TitleIcon, selected);

		JPanel jp = new JPanel(new BorderLayout(4, 2));
		jp.setBorder(new EmptyBorder(2, 4, 2, 4));
		jp.add(this, BorderLayout.WEST);
		baseComponent = jp;

		helpURL = jcdescr.OnlineHelp;
		if (jcdescr.Mnemonic != 0) this.setMnemonic(jcdescr.Mnemonic);
		if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
		if (jcdescr.Listener != null) this.addActionListener(jcdescr.Listener);
	}

	public JComponent getJComponent() {
		return this;
	}

	public JComponent getBaseComponent() {
		return baseComponent;
	}

	/**
	 * Reports only the button, since no label is created.
	 */
	public JHelpComponent[] getChildHelpComponents() {
		return new JHelpComponent[] {this};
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
