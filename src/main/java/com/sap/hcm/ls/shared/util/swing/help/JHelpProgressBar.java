/*
 * Builds a progress bar that takes its help data from a JComponentDescription. When a title or
 * title icon is given, the bar sits in a panel together with a JHelpLabel. Each constructor sets
 * up the JProgressBar first and then calls createHelpComponents, which sets the help URL, tooltip
 * and base component. addTo places the base component, so the label moves with the bar.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpProgressBar extends JProgressBar implements JHelpComponent {

	private URL helpURL;
	private JComponent baseComponent;

	private JHelpLabel helpLabel = null;

	/**
	 * Uses the JProgressBar defaults: horizontal, with a range of 0 to 100.
	 */
	public JHelpProgressBar(JComponentDescription jcdescr) {
		createHelpComponents(jcdescr);
	}

	public JHelpProgressBar(JComponentDescription jcdescr, int orient) {
		super(orient);
		createHelpComponents(jcdescr);
	}

	public JHelpProgressBar(JComponentDescription jcdescr, int min, int max) {
		super(min, max);
		createHelpComponents(jcdescr);
	}

	public JHelpProgressBar(JComponentDescription jcdescr, int orient, int min, int max) {
		super(orient, min, max);
		createHelpComponents(jcdescr);
	}

	/**
	 * The description must not be null. Without a title or icon the bar is its own base component.
	 * Otherwise the bar goes to the CENTER of a panel with 4 and 2 pixel gaps, and the label is
	 * placed at the position getLayoutConstraint derives from Orientation and North.
	 */
	private void createHelpComponents(JComponentDescription jcdescr) {
		helpURL = jcdescr.OnlineHelp;
		if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
		if ((jcdescr.Title == null) && (jcdescr.TitleIcon == null)) {
			baseComponent = this;
		}
		else {
			JPanel jp = new JPanel(new BorderLayout(4, 2));
			jp.setBorder(new EmptyBorder(2, 4, 2, 4));
			jp.add(this, BorderLayout.CENTER);
			if ((jcdescr.Title != null) || (jcdescr.TitleIcon != null)) {
				helpLabel = new JHelpLabel(jcdescr, SwingConstants.LEFT);
				helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, "North"));
			}
			baseComponent = jp;
		}
	}

	public JComponent getJComponent() {
		return this;
	}
	public JComponent getBaseComponent() {
		return baseComponent;
	}

	/**
	 * When a label exists, it comes before the bar in the array.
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
