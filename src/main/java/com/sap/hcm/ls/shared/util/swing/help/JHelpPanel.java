/*
 * Wraps a JPanel as a help component that carries an online-help URL and hands help lookup and
 * display to JHelpAbstractComponent. The panel is its own base component, so addTo and removeFrom
 * move the panel itself.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.LayoutManager;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpPanel extends JPanel implements JHelpComponent {

	private URL helpURL;

	public JHelpPanel(JComponentDescription jcdescr) {
		this(jcdescr, null);
	}

	/**
	 * A null description leaves the help URL null. A title is shown as a titled border around the
	 * panel, not as a separate label.
	 */
	public JHelpPanel(JComponentDescription jcdescr, LayoutManager layout) {
		super(layout);
		if (jcdescr != null) {
			helpURL = jcdescr.OnlineHelp;
			if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
			if (jcdescr.Title != null) this.setBorder(new TitledBorder(jcdescr.Title));
		}
	}

	/**
	 * Used by subclass constructors that take no description; this one leaves the help URL null.
	 */
	protected JHelpPanel(LayoutManager layout) {
		super(layout);
	}

	protected JHelpPanel(URL helpURL, LayoutManager layout) {
		super(layout);
		this.helpURL = helpURL;
	}

	public JComponent getJComponent() {
		return this;
	}

	public JComponent getBaseComponent() {
		return this;
	}

	/**
	 * Reports only the panel itself; components added to the panel are not included.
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
