package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Component;
import java.awt.Point;

/**
 * Description for a popup menu. Contains the description of the menu and its
 * menu items.
 */
public class JPopupMenuDescription {

    public JComponentDescription titleDescr;
    /**
     * Holds a JComponentDescription for an item, a JMenuDescription for a submenu, or null for a
     * separator. Entries of any other type are skipped.
     */
    public Object[] menuItems;

    public JPopupMenuDescription() {
	super();
    }

    /**
     * Shallow copy: menuItems is shared with jmd, and a null jmd gives an empty description.
     */
    public JPopupMenuDescription(JPopupMenuDescription jmd) {
	super();
	if (jmd != null) {
	    titleDescr = jmd.titleDescr;
	    menuItems = jmd.menuItems;
	}
    }

    /**
     * For this description of an invisible popup menu, create the visual
     * component. Submenus are realized as {@link JHelpMenu}.
     * 
     * @param dispatcher
     *                {@link OnlineHelpDispatcher} for handling displaying or
     *                invoking online help for components.
     * @return Menu popup component ready to be shown.
     */
    public JHelpPopupMenu createMenu(OnlineHelpDispatcher dispatcher) {
	// Unlike JMenuDescription.createMenu, no OnlineHelpButtonModel is installed on the popup
	// itself. Only submenus get one.
	JHelpPopupMenu jhm = new JHelpPopupMenu(titleDescr);
	if (menuItems != null) {
	    for (int i = 0; i < menuItems.length; i++) {
		if (menuItems[i] == null) {
		    jhm.addSeparator();
		} else {
		    if (menuItems[i] instanceof JComponentDescription) {
			jhm.add(dispatcher,
				(JComponentDescription) menuItems[i]);
		    } else if (menuItems[i] instanceof JMenuDescription) {
			// Submenus recurse through JMenuDescription, which installs its own help model when a
			// dispatcher is given.
			JHelpMenu jmd = ((JMenuDescription) menuItems[i]).createMenu(dispatcher);
			jmd.addTo(jhm);
		    }
		}
	    }
	}
	return jhm;
    }

    /**
     * Convenience method to show popup menu at a certain point.
     * 
     * @param comp
     *                Component at which we want to show the context menu.
     * @param pt
     *                Coordinates in comp where we want to show the context
     *                menu.
     */
    public void showPopupAt(OnlineHelpDispatcher dispatcher, Component comp,
	    Point pt) {
	// pt must not be null.
	showPopupAt(dispatcher, comp, pt.x, pt.y);
    }

    /**
     * Convenience method to show popup menu at a certain point.
     * 
     * @param comp
     *                Component at which we want to show the context menu.
     * @param x
     *                The x coordinate of input point within the coordinate
     *                system of comp.
     * @param y
     *                The y coordinate of input point within the coordinate
     *                system of comp.
     */
    public void showPopupAt(OnlineHelpDispatcher dispatcher, Component comp,
	    int x, int y) {
	// Builds a new popup on every call, so changes to menuItems show on the next call and no popup
	// is reused.
	createMenu(dispatcher).show(comp, x, y);
    }

}
