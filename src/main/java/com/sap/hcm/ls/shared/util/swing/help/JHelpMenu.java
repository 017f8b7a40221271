package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.HyperlinkListener;

/**
 * Class to add online help functionality to JMenu.
 */
@SuppressWarnings("serial")
public class JHelpMenu extends JMenu implements JHelpComponent {

    /**
     * Copied once from the description; later changes to its OnlineHelp field are not seen.
     */
    private URL helpURL;
    
    /**
     * The description this menu was built from, used only for identity matching in isCreatedFrom.
     * It may be null.
     */
    private JComponentDescription jmDescr;

    /**
     * Creates a jmu from the specified jcdescr.
     * @param jcdescr - the JComponentDescription that describes the JHelpMenu
     */
    public JHelpMenu(JComponentDescription jcdescr) {
        this(null, jcdescr);
    }

    /**
     * Creates a jmu from the specified jcdescr.
     * @param al - not used; the listener of the description is added instead
     * @param jcdescr - the JComponentDescription that describes the JHelpMenu
     */
    public JHelpMenu(ActionListener al, JComponentDescription jcdescr) {
        // Stored even when null. A null description leaves the menu with no text, no help URL, and
        // no match in the find methods.
        jmDescr = jcdescr;
        if (jcdescr != null) {
            helpURL = jcdescr.OnlineHelp;
            if (jcdescr.Title != null) {
                setText(jcdescr.Title);
            }
            // Zero means "not set" and keeps Swing's default text position.
            if (jcdescr.Orientation != JComponentDescription.DEFAULT) {
                setHorizontalTextPosition(jcdescr.Orientation);
            }
            // '\0' means no mnemonic.
            if (jcdescr.Mnemonic != '\0') {
                setMnemonic(jcdescr.Mnemonic);
            }
            if (jcdescr.TitleIcon != null) {
                setIcon(jcdescr.TitleIcon);
            }
            if (jcdescr.Tooltip != null) {
                setToolTipText(jcdescr.Tooltip);
            }
            // The menu has no setDescription, so this listener is never removed again.
            if (jcdescr.Listener != null) {
                addActionListener(jcdescr.Listener);
            }

        }
    }

    /**
     * Adds the specified actionListener to the menuItem
     * @param al - the listener to be fired when an action is performed
     * @param jcdescr - the JComponentDescription of the description the listener should be added to
     */
    public boolean addActionListenerFor(ActionListener al, JComponentDescription jcdescr){
        if (al != null) {
            JMenuItem jmi = findMenuItem(jcdescr);
            if (jmi != null) {
                jmi.addActionListener(al);
                return true;
            }
        }
        return false;
    }
	/**
     * Finds and gets the first JHelpMenuItem (or derivative)
	 * from this menu that has been created from the given
     * JComponentDescription.
     * @param jcdescr - the JComponentDescription that describes the JHelpMenu
     * @return JMenuItem that correlates to the given JComponentDescription
     */
    public JMenuItem findMenuItem(JComponentDescription jcdescr) {
		// The menu itself counts as a match, so a description used for a submenu returns that
		// JHelpMenu. The search is depth-first in item order, and the first match wins.
		if (isCreatedFrom(jcdescr)) {
			return this;
        }
		// JMenu.getItem returns null for separators and other non-JMenuItem children; instanceof
		// is false for null, so those entries are skipped.
		for (int i = 0; i < getItemCount(); i++) {
            JMenuItem comp = getItem(i);
            if (comp instanceof JHelpMenuItem) {
                if (((JHelpMenuItem) comp).isCreatedFrom(jcdescr)) {
                    return (JHelpMenuItem) comp;
                }
            } else if (comp instanceof JHelpRadioButtonMenuItem) {
                if (((JHelpRadioButtonMenuItem) comp).isCreatedFrom(jcdescr)) {
                    return (JHelpRadioButtonMenuItem) comp;
                }
            } else if (comp instanceof JHelpCheckBoxMenuItem) {
                if (((JHelpCheckBoxMenuItem) comp).isCreatedFrom(jcdescr)) {
                    return (JHelpCheckBoxMenuItem) comp;
                }
            } else if (comp instanceof JHelpMenu) {
            	// Recurses into submenus. Reassigning comp is harmless because the next iteration
            	// reads getItem(i) again.
            	comp = ((JHelpMenu) comp).findMenuItem(jcdescr);
            	if (comp != null) {
					return comp;
				}
			}
		}
		return null;
	}

    /**
     * Finds and gets the first JHelpMenu (or derivative) from this menu that has 
     * been created from the given JComponentDescription.
     * @param jcdescr - the JComponentDescription that describes the JHelpMenu
     * @return JHelpMenu that correlates to the given JComponentDescription
     */
    public JHelpMenu findMenu(JComponentDescription jcdescr) {
        // Only JHelpMenu instances are returned. A plain item built from the same description is
        // not matched here.
        if (isCreatedFrom(jcdescr)) {
            return this;
        }
        for (int i = 0; i < getItemCount(); i++) {
            JMenuItem comp = getItem(i);
            if (comp instanceof JHelpMenu) {
                if (((JHelpMenu) comp).isCreatedFrom(jcdescr)) {
                    return (JHelpMenu) comp;
                }
                comp = ((JHelpMenu) comp).findMenu(jcdescr);
                if (comp != null) {
                    return (JHelpMenu) comp;
                }
            }
        }
        return null;
    }

    /**
     * Checks if the jmu was created from the specified jcdescr.
     * @param jcdescr - the JComponentDescription that describes the JHelpMenu
     */
    public boolean isCreatedFrom(JComponentDescription jcdescr) {
        // Compares by identity, not equals, so an equal-valued copy of the description does not
        // match. Null never matches, even when this menu was built with a null description.
        return (jcdescr != null && jcdescr == jmDescr);
    }

    /**
     * Creates a menu Item out of the provided jcdescr. Adds the DispatcherModel
     * @param dispatcher - the OnlineHelpDispatcher that should fire online help on F1 invocation
     * @param jcdescr - the JComponentDescription that describes the JHelpMenuItem
     * @see JHelpMenuItem
     */
    public static JHelpComponent createMenuItem(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr) {
        JHelpComponent jhmi;
        // menu item type 2: radio button, 1: check box, otherwise plain item
        if (jcdescr.MenuItemType == JComponentDescription.MTYPE_RADIOITEM) {
            jhmi = new JHelpRadioButtonMenuItem(jcdescr);
        } else if (jcdescr.MenuItemType == JComponentDescription.MTYPE_CHECKITEM)  {
            jhmi = new JHelpCheckBoxMenuItem(jcdescr);
        } else {
            jhmi = new JHelpMenuItem(jcdescr);
        }
        // The model is replaced before the item is added to any menu. A dispatcher of null leaves
        // the default model in place.
        createDispatcherModel(dispatcher, (JMenuItem) jhmi);
        return jhmi;
    }

    /**
     * Adds a menuItenm from the jcdescriptions
     * @param jcdescr - the JCompenentDescription used to describe the item
     * @see #add(OnlineHelpDispatcher, JComponentDescription)
     */
    public JHelpComponent add(JComponentDescription jcdescr) {
        return add((OnlineHelpDispatcher) null, jcdescr);
    }

    /**
     * Adds a menuItenm from the jcdescriptions
     * @param dispatcher - the OnlineHelpDispatcher that should fire online help on F1 invocation
     * @param jcdescr - the JCompenentDescription used to describe the item
     */
    public JHelpComponent add(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr) {
        JHelpComponent jhmi = createMenuItem(dispatcher, jcdescr);
        jhmi.addTo(this);      
        return jhmi;
    }

    /**
     * inserts Menuitem at the specified position.
     * @param jcdescr - the JCompenentDescription used to describe the item
     * @param index the specified position
     * @see #add(OnlineHelpDispatcher, JComponentDescription)
     */
    public JHelpComponent insert(JComponentDescription jcdescr, int index) {
        return insert(null, jcdescr, index);
    }

    /**
     * inserts Menuitem at the specified position.
     * @param dispatcher - the OnlineHelpDispatcher that should fire online help on F1 invocation
     * @param jcdescr - the JCompenentDescription used to describe the item
     * @param index the specified position
     */
    public JHelpComponent insert(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr, int index) {
        JHelpComponent jhmi = createMenuItem(dispatcher, jcdescr);
        // JMenu.insert throws IllegalArgumentException for a negative index.
        insert((JMenuItem) jhmi, index);
        return jhmi;
    }

    /**
     * Toggle items get a toggle model so check and radio state still work; other items get a plain
     * button model. Selection state lives in the ButtonModel, so it is carried over to the new one.
     */
    static protected void createDispatcherModel(OnlineHelpDispatcher dispatcher, JMenuItem jmi) {
        if (dispatcher != null) {
            boolean selected = jmi.isSelected();
            ButtonModel bm;
            if ((jmi instanceof JCheckBoxMenuItem) || (jmi instanceof JRadioButtonMenuItem)) {
                bm = new OnlineHelpToggleButtonModel(dispatcher, jmi);
            } else {
                bm = new OnlineHelpButtonModel(dispatcher, jmi);
            }
            jmi.setModel(bm);
            bm.setSelected(selected);
        }
    }

    /**
     * @return the component
     */
    public JComponent getJComponent() {
        return this;
    }

    /**
     * @return the base component
     */
    public JComponent getBaseComponent() {
        return this;
    }

    /**
     * @return all helpcomponents
     */
    public JHelpComponent[] getChildHelpComponents() {
        // Returns only the menu itself, not its items. addManagedComponent therefore registers
        // listeners on the menu alone.
        return new JHelpComponent[]{this};
    }

    /**
     * Adds the jmu to the menu
     * @param parent - the menu the jmu should be added to
     */
    public void addTo(JMenu parent) {
        parent.add(getBaseComponent());
    }

    /**
     * Adds the jmu to the Container
     */
    public void addTo(Container parent) {
        parent.add(getBaseComponent());
    }

    /**
     * Adds the jmu to the Container with the given constraints
     * @param constraints - the layout constraints
     */
    public void addTo(Container parent, Object constraints) {
        parent.add(getBaseComponent(), constraints);
    }

    /**
     * Removes the jmu from the Container
     * @param parent - the parent component
     */
    public void removeFrom(Container parent) {
        parent.remove(getBaseComponent());
    }

    /**
     * @return the helpURL
     */
    public URL getHelpURL() {
        return helpURL;
    }

    /**
     * @return whether there is a helpURL specified
     */
    public boolean hasOnlineHelp() {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }

    /**
     * @param dialogVis - the visualizer
     * @param hlinkListener - the HyperlinkListener
     * @throws IOException if the online help cannot be displayed
     */
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }

}
