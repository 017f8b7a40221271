package com.sap.hcm.ls.shared.util.swing.help;

/**
 * Description for a menu bar.
 * Contains the description of the menu bar and its menus.
 */
public class JMenuBarDescription {
	
    public JComponentDescription		titleDescr;
    public JMenuDescription[]			menus;
    
    public JMenuBarDescription() {
        super();
    }
    
    /**
     * Shallow copy: the menus array is shared with jmd, and a null jmd gives an empty description.
     */
    public JMenuBarDescription(JMenuBarDescription jmd) {
        super();
        if (jmd != null) {
            titleDescr = jmd.titleDescr;
            menus = jmd.menus;
        }
    }
    
    /**
     * Creation routine for menu bars.
     */
    public JHelpMenuBar createMenuBar(OnlineHelpDispatcher dispatcher) {
        JHelpMenuBar jhmb = new JHelpMenuBar(titleDescr);
        if (menus != null) {
            // Entries of menus must not be null, because separators are not handled at this level.
            for (int i = 0; i < menus.length; i++) {
                JHelpMenu jhm = menus[i].createMenu(dispatcher);
                jhm.addTo(jhmb);
            }
        }
        return jhmb;
    }
    
}
