/*
 * A tree that is always wrapped in a scroll pane inside a padded BorderLayout panel, with an
 * optional title label, plus a help URL and tooltip taken from a component description. Each
 * constructor first lets JTree build its model from the given data, then calls
 * createHelpComponents, which builds the panel and stores it as the base component. addTo and
 * removeFrom therefore place or remove the panel, not the tree itself. The label, when present, is
 * reported before the tree among the child help components.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * JTree with tooltip and online help URL.
 */
@SuppressWarnings("serial")
public class JHelpTree extends JTree implements JHelpComponent {
	
	private URL							helpURL;
	
	private JComponent					baseComponent;
	
	private JHelpLabel					helpLabel = null;
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr) {
		super();
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr, Object[] value) {
		super(value);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr, Vector value) {
		super(value);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr, Hashtable value) {
		super(value);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr, TreeNode root) {
		super(root);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 * @param asksAllowsChildren true if a node is only allowed to have children if
	 * the node was created with allowsChildren set to true
	 */
	public JHelpTree(JComponentDescription jcdescr, TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Constructor
	 */
	public JHelpTree(JComponentDescription jcdescr, TreeModel newModel) {
		super(newModel);
		createHelpComponents(jcdescr);
	}
	
	/**
	 * Runs after the JTree constructor so the tree exists when it is wrapped. The tree becomes the
	 * scroll pane's view, so adding the tree itself to another container would take it out of the
	 * scroll pane; callers should add getBaseComponent instead.
	 */
	private void createHelpComponents(JComponentDescription jcdescr) {
		helpURL = jcdescr.OnlineHelp;
		if (jcdescr.Tooltip != null) setToolTipText(jcdescr.Tooltip);
		JPanel jp = new JPanel(new BorderLayout(4, 2));
		jp.setBorder(new EmptyBorder(2, 4, 2, 4));
		jp.add(new JScrollPane(this), BorderLayout.CENTER);
		if (jcdescr.Title != null || jcdescr.TitleIcon != null) {
			helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);
			// The label's position comes from getLayoutConstraint, given the description's
			// orientation and NORTH as the default.
			helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(jcdescr.Orientation, BorderLayout.NORTH));
		}
		// Set in every case, so getBaseComponent never returns the tree itself or null.
		baseComponent = jp;
	}

	/*
	 * JHelpComponent methods
	 */
	
	public JComponent getJComponent() { return this; }
	public JComponent getBaseComponent() { return baseComponent; }
	/**
	 * The label comes first, followed by the tree; without a title or title icon only the tree is
	 * returned.
	 */
	public JHelpComponent[] getChildHelpComponents() {
		if (helpLabel == null) return new JHelpComponent[] { this };
		else return new JHelpComponent[] { helpLabel, this };
	}
	public void addTo(Container parent) { parent.add(getBaseComponent()); }
	public void addTo(Container parent, Object constraints) { parent.add(getBaseComponent(), constraints); }
	/**
	 * Removing the panel also takes the scroll pane, tree and label out of the parent together.
	 */
	public void removeFrom(Container parent) { parent.remove(getBaseComponent()); }
	
	public URL getHelpURL() { return helpURL; }
	public boolean hasOnlineHelp() { return JHelpAbstractComponent.hasOnlineHelp(this); }
	public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
		JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
	}
	
}
