package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.HyperlinkListener;

/**
 * Class to add online help functionality to JMenuItem.
 */
@SuppressWarnings("serial")
public class JHelpMenuItem extends JMenuItem implements JHelpComponent {

    /**
     * Replaced only when setDescription gets a non-null description.
     */
    private URL helpURL;

    /**
     * The description last applied by setDescription. Its Listener is removed when another
     * description replaces it.
     */
    private JComponentDescription jmDescr;

    /**
     * Creates a jmi from the specified jcdescr.
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     */
    public JHelpMenuItem(JComponentDescription jcdescr) {
        this(null, null, jcdescr);
    }

    /**
     * Creates a jmi from the specified jcdescr.
     * @param al - the listener that the jmi should add to itself
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     */
    public JHelpMenuItem(ActionListener al, JComponentDescription jcdescr) {
        this(null, al, jcdescr);
    }

    /**
     * Creates a jmi from the specified jcdescr.
     * @param dispatcher - the OnlineHelpDispatcher that should fire online help on F1 invocation
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     */
    public JHelpMenuItem(OnlineHelpDispatcher dispatcher, JComponentDescription jcdescr) {
        this(dispatcher, null, jcdescr);
    }

    /**
     * Creates a jmi from the specified jcdescr.
     * @param dispatcher - the OnlineHelpDispatcher that should fire online help on F1 invocation
     * @param al - the listener that the jmi should add to itself
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     */
    public JHelpMenuItem(OnlineHelpDispatcher dispatcher, ActionListener al, JComponentDescription jcdescr) {
        // The description is applied before the model is replaced. Listeners survive setModel
        // because AbstractButton keeps them in its own list, not in the model.
        setDescription(jcdescr);
        JHelpMenu.createDispatcherModel(dispatcher, this);
        // Added on top of the description's listener. setDescription never removes it.
        if (al != null) {
            addActionListener(al);
        }
    }

    /**
     * Updates the settings of the jmi from the description.
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     */
    public void setDescription(JComponentDescription jcdescr) {
        // Drops only the old description's listener, so switching descriptions does not fire both.
        // Listeners from other sources stay.
        if (jmDescr != null && jmDescr.Listener != null) {
            removeActionListener(jmDescr.Listener);
        }
        // With null, the previous text, icon, tooltip, and help URL are kept. Only the association
        // and the old listener are cleared.
        jmDescr = jcdescr;
        if (jcdescr != null) {
            helpURL = jcdescr.OnlineHelp;
            // Null fields leave the current value, so a new description does not clear text set by
            // an earlier one.
            if (jcdescr.Title != null) {
                setText(jcdescr.Title);
            }
            if (jcdescr.Orientation != JComponentDescription.DEFAULT) {
                setHorizontalTextPosition(jcdescr.Orientation);
            }
            if (jcdescr.Mnemonic != '\0') {
                setMnemonic(jcdescr.Mnemonic);
            }
            if (jcdescr.TitleIcon != null) {
                setIcon(jcdescr.TitleIcon);
            }
            if (jcdescr.Tooltip != null) {
                setToolTipText(jcdescr.Tooltip);
            }
            if (jcdescr.Listener != null) {
                addActionListener(jcdescr.Listener);
            }
        }
    }

    /**
     * Checks if the jmi was created from the specified jcdescription.
     * @param jcdescr - the JComponentDescription that the menuItem is described by
     * @return true, when the jmiDescription equals the jcescr
     */
    public boolean isCreatedFrom(JComponentDescription jcdescr) {
        // Identity comparison; a null argument never matches.
        return (jcdescr != null && jcdescr == jmDescr);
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
        return new JHelpComponent[]{this};
    }

    /**
     * Adds the jmi to the Container
     * @param parent - the menu the menuItem should be added to
     */
    public void addTo(Container parent) {
        parent.add(getBaseComponent());
    }

    /**
     * Adds the jmi to the Container
     */
    public void addTo(Container parent, Object constraints) {
        parent.add(getBaseComponent(), constraints);
    }

    /**
     * Removes the jmi from Container
     * @param parent - the menu the menuItem should be removed from
     */
    public void removeFrom(Container parent) {
        parent.remove(getBaseComponent());
    }

    /**
     * @return get the helpURL
     */
    public URL getHelpURL() {
        return helpURL;
    }

    /**
     * @return true when there is a helpURL Specified, otherwise false
     */
    public boolean hasOnlineHelp() {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }

    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this,  hlinkListener);
    }    
}
