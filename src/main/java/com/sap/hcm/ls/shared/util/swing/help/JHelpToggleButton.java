/*
 * A toggle button whose title, icon, help URL, mnemonic, tooltip and action listener are all taken
 * from one component description. It has no wrapping panel, so the button itself is both its base
 * component and its only child help component. The help queries and help display are passed to
 * static helpers in JHelpAbstractComponent, with this button as the argument.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.event.HyperlinkListener;

/**
 * JToggleButton with online help URL, tooltip etc.
 */
@SuppressWarnings("serial")
public class JHelpToggleButton extends JToggleButton implements JHelpComponent {
	
	private URL							helpURL;
	
	/**
	 * Constructor
	 */
	public JHelpToggleButton(JComponentDescription jcdescr) {
		this(jcdescr, false);
	}
	
	/**
	 * Constructor
	 * @param selected State to set initially (pressed or not pressed).
	 */
	public JHelpToggleButton(JComponentDescription jcdescr, boolean selected) {
		// Title and icon go straight to JToggleButton, which also sets the initial pressed state.
		super(jcdescr.Title, jcdescr.TitleIcon, selected);
		helpURL = jcdescr.OnlineHelp;
		// A NUL character means no mnemonic, so setMnemonic is skipped in that case.
		if (jcdescr.Mnemonic != '\0') setMnemonic(jcdescr.Mnemonic);
		if (jcdescr.Tooltip != null) setToolTipText(jcdescr.Tooltip);
		if (jcdescr.Listener != null) addActionListener(jcdescr.Listener);
	}
	
	/*
	 * JHelpComponent methods
	 */
	
	public JComponent getJComponent() { return this; }
	/**
	 * Because there is no wrapper, addTo and removeFrom act directly on the button.
	 */
	public JComponent getBaseComponent() { return this; }
	public JHelpComponent[] getChildHelpComponents() { return new JHelpComponent[] { this }; }
	public void addTo(Container parent) { parent.add(getBaseComponent()); }
	public void addTo(Container parent, Object constraints) { parent.add(getBaseComponent(), constraints); }
	public void removeFrom(Container parent) { parent.remove(getBaseComponent()); }
	
	public URL getHelpURL() { return helpURL; }
	public boolean hasOnlineHelp() { return JHelpAbstractComponent.hasOnlineHelp(this); }
	public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
		JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
	}
	
}
