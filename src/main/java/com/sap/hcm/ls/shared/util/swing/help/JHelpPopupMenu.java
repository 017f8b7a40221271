/*
 * Builds a popup menu whose entries are created from JComponentDescription objects and can later
 * be found by that description. Entries are made by JHelpMenu.createMenuItem and then added or
 * inserted here. findMenuItem and findMenu search the direct children and descend into JHelpMenu
 * submenus, which lets addActionListenerFor attach a listener to an entry after the menu is built.
 * The menu's own help URL, label and tooltip come from its description.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkListener;

public class JHelpPopupMenu extends JPopupMenu implements JHelpComponent {

	private URL helpURL;

	public JHelpPopupMenu(JComponentDescription jcdescr) {
		this((ActionListener)null, jcdescr);
	}

	/**
	 * A null description leaves the menu without a help URL, label or tooltip.
	 */
	public JHelpPopupMenu(ActionListener al, JComponentDescription jcdescr) {
		super();
		if (jcdescr != null) {
			helpURL = jcdescr.OnlineHelp;
			if (jcdescr.Title != null) {
				this.setLabel(jcdescr.Title);
			}
			if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
		}
	}

	/**
	 * Returns false when the listener is null or no entry matches, so the caller can tell whether
	 * anything was attached.
	 */
	public boolean addActionListenerFor(ActionListener al, JComponentDescription jcdescr) {
		if (al != null) {
			JMenuItem jhmi = findMenuItem(jcdescr);
			if (jhmi != null) {
				jhmi.addActionListener(al);
				return true;
			}
		}
		return false;
	}

	/**
	 * Children are checked in order and the first match wins. For a JHelpMenu child the search is
	 * handed to that submenu's own findMenuItem, so an entry in an earlier submenu is found before
	 * a later direct item. Other component types, such as separators, are skipped.
	 */
	public JMenuItem findMenuItem(JComponentDescription jcdescr) {
		for (int i=0; i<this.getComponentCount(); i++) {
			Component comp = this.getComponent(i);
			if (comp instanceof JHelpMenuItem) {
				if (((JHelpMenuItem)comp).isCreatedFrom(jcdescr))
					return (JHelpMenuItem)comp;
			}
			else if (comp instanceof JHelpCheckBoxMenuItem) {
				if (((JHelpCheckBoxMenuItem)comp).isCreatedFrom(jcdescr))
					return (JMenuItem)comp;
			}
			else if (comp instanceof JHelpRadioButtonMenuItem) {
				if (((JHelpRadioButtonMenuItem)comp).isCreatedFrom(jcdescr))
					return (JMenuItem)comp;
			}
			else if (comp instanceof JHelpMenu) {
				comp =((JHelpMenu)comp).findMenuItem(jcdescr);
				if (comp != null)
					return (JMenuItem)comp;
			}
		}
		return null;
	}

	/**
	 * Only JHelpMenu children are examined, each through its own findMenu. A null result means no
	 * submenu returned a match.
	 */
	public JHelpMenu findMenu(JComponentDescription jcdescr) {
		for (int i=0; i<this.getComponentCount(); i++) {
			Component comp = this.getComponent(i);
			if (comp instanceof JHelpMenu) {
				comp = ((JHelpMenu)comp).findMenu(jcdescr);
				if (comp != null) {
					return (JHelpMenu)comp;
				}
			}
		}
		return null;
	}

	public JHelpComponent add(JComponentDescription jcdescr) {
		return add((OnlineHelpDispatcher)null, jcdescr);
	}
	public JHelpComponent add(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr) {
		JHelpComponent jhmi = JHelpMenu.createMenuItem(dispatcher, jcdescr);
		jhmi.addTo(this);
		return jhmi;
	}

	public JHelpComponent insert(JComponentDescription jcdescr, int index) {
		return insert(null, jcdescr, index);
	}
	/**
	 * The created component is cast to JMenuItem, so createMenuItem must return a menu item for
	 * this description; otherwise a ClassCastException is thrown.
	 */
	public JHelpComponent insert(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr, int index) {
		JHelpComponent jhmi = JHelpMenu.createMenuItem(dispatcher, jcdescr);
		this.insert((JMenuItem)jhmi, index);
		return jhmi;
	}

	public JComponent getJComponent() {
		return this;
	}

	public JComponent getBaseComponent() {
		return this;
	}

	public JHelpComponent[] getChildHelpComponents() {
		return new JHelpComponent[] {this};
	}

	/**
	 * Overload for adding the popup into a JMenu.
	 */
	public void addTo(JMenu parent) {
		parent.add(this.getBaseComponent());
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
