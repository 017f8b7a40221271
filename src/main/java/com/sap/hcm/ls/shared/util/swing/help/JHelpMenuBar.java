package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.HyperlinkListener;

/**
 * Class to add online help functionality to JMenuBar.
 */
@SuppressWarnings("serial")
public class JHelpMenuBar extends JMenuBar implements JHelpComponent {
    
    /**
     * Copied once from the description; later changes to it are not seen.
     */
    private URL helpURL;

    /**
     * creates a JMenuBar with the JComponentDescriptions properties
     * @param jcdescr - the JComponentDescription used to describe the item
     */
    public JHelpMenuBar(JComponentDescription jcdescr) {
        // With a null description the bar has no help URL and no tooltip.
        if (jcdescr != null) {
            helpURL = jcdescr.OnlineHelp;
            if (jcdescr.Tooltip != null) {
                setToolTipText(jcdescr.Tooltip);
            }
        }
    }
    
    /**
     * Adds the specified actionListener to the menuItem
     * @param al - the listener that should be fired on the specified event
     * @param jcdescr - the JCompenentDescription used to describe the items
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
     * If the JHelpMenuBar contains a JHelpMenu, a Child component whose jcdescr 
     * equals the passed jcdescr will be searched
     * @param jcdescr - the JCompenentDescription used to describe the items
     * @return the JMenuItem
     */
    public JMenuItem findMenuItem(JComponentDescription jcdescr) {
        // Only top-level JHelpMenu entries are searched, in bar order; getMenu returns null for
        // non-JMenu children, and instanceof skips them. The first match wins.
        for (int i = 0; i < getMenuCount(); i++) {
            JMenu comp = getMenu(i);
            if (comp instanceof JHelpMenu) {
                JMenuItem jhmi = ((JHelpMenu) comp).findMenuItem(jcdescr);
                if (jhmi != null) {
                    return jhmi;
                }
            }
        }
        return null;
    }
    
    /**
     * If the JHelpMenuBar contains a JHelpMenu a Child component whose 
     * jcdescription equals the passed jcdescription will be searched
     * @param jcdescr - the JCompenentDescription used to describe the items
     * @return the JHelpMenu
     */
    public JHelpMenu findMenu(JComponentDescription jcdescr) {
        // Each menu's findMenu also checks the menu itself, so a top-level menu built from jcdescr
        // is returned directly.
        for (int i = 0; i < getMenuCount(); i++) {
            JMenu comp = getMenu(i);
            if (comp instanceof JHelpMenu) {
                comp = ((JHelpMenu) comp).findMenu(jcdescr);
                if (comp != null) {
                    return (JHelpMenu) comp;
                }
            }
        }
        return null;
    }
    
    /**
     * Adds a menu to this JMenuBar with the JComponentDescription
     * @param jcdescr - the JComponentDescription used to describe the item
     */
    public JHelpMenu add(JComponentDescription jcdescr){
        // The new menu gets no dispatcher, so its own title has no F1 model.
        JHelpMenu jhm = new JHelpMenu(jcdescr);
        jhm.addTo(this);
        return jhm;
    }

    /**
     * @return this component
     */
    public JComponent getJComponent() {
        return this;
    }

    /**
     * @return this component as base component
     */
    public JComponent getBaseComponent() {
        return this;
    }

    /**
     * @return all helpcomponents
     */
    public JHelpComponent[] getChildHelpComponents() {
        // Returns only the bar. Menus added to it are not listed, so managed listeners go on the
        // bar alone.
        return new JHelpComponent[]{this};
    }

    public void addTo(Container parent) {
        parent.add(getBaseComponent());
    }

    public void addTo(Container parent, Object constraints) {
        parent.add(getBaseComponent(), constraints);
    }

    public void removeFrom(Container parent) {
        parent.remove(getBaseComponent());
    }

    /**
     * @return the URL of the HelpText
     */
    public URL getHelpURL() {
        return helpURL;
    }

    /**
     * @return <code>true</code> when there is a helpURL, otherwise 
     * <code>false</code>
     */
    public boolean hasOnlineHelp() {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }

    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }
}
