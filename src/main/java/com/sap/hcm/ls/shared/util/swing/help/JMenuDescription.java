package com.sap.hcm.ls.shared.util.swing.help;

/**
 * Description for a menu.
 * Contains the description of the menu itself and its menu items.
 */
public class JMenuDescription {

	public JComponentDescription titleDescr;
	/**
	 * Holds a JComponentDescription for an item, a JMenuDescription for a submenu, or null for a
	 * separator. Entries of any other type are skipped.
	 */
	public Object[] menuItems;

	public JMenuDescription() {
		super();
	}

	/**
	 * Shallow copy: menuItems is shared with jmd.
	 */
	public JMenuDescription(JMenuDescription jmd) {
		super();
		if (jmd != null) {
			titleDescr = jmd.titleDescr;
			menuItems = jmd.menuItems;
		}
	}

	/**
	 * Creation routine for menus and their menu items.
	 */
	public JHelpMenu createMenu(OnlineHelpDispatcher dispatcher) {
		JHelpMenu jhm = new JHelpMenu(titleDescr);
		// The help-aware button model replaces the default only when a dispatcher is given.
		if (dispatcher != null) {
			jhm.setModel(new OnlineHelpButtonModel(dispatcher, jhm));
		}
		if (menuItems != null) {
			for (int i = 0; i < menuItems.length; i++) {
				if (menuItems[i] == null) {
					jhm.addSeparator();
				} else {
					if (menuItems[i] instanceof JComponentDescription) {
						// dispatcher is passed on even when it is null.
						jhm.add(dispatcher, (JComponentDescription) menuItems[i]);
					} else if (menuItems[i] instanceof JMenuDescription) {
						JHelpMenu jmd = ((JMenuDescription) menuItems[i]).createMenu(dispatcher);
						jmd.addTo(jhm);
					}
				}
			}
		}
		return jhm;
	}
}
