/*
 * A checkbox menu item that applies a JComponentDescription, keeps its help URL and remembers
 * which description created it. The main constructor sets the state and copies each property that
 * is set. It then hands the item to JHelpMenu.createDispatcherModel with the given dispatcher, and
 * only after that adds the extra listener. The other constructors pass null for the dispatcher,
 * and for the listener where none is given.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

/**
 * Checkbox-Menuepunkt, der Online-Hilfe anzeigen kann.
 */
public class JHelpCheckBoxMenuItem extends JCheckBoxMenuItem implements JHelpComponent {
    
    //--------------------------------------------------------------------------
    // propertySet
	private URL helpURL;
    /**
     * Kept only for the identity check in isCreatedFrom.
     */
    private JComponentDescription jmDescr;
    
    public JHelpCheckBoxMenuItem(JComponentDescription jcdescr)
    {
        this(null, null, jcdescr, false);
    }   
    
    public JHelpCheckBoxMenuItem(JComponentDescription jcdescr, boolean selected)
    {
        this(null, null, jcdescr, selected);
    } 
    
    public JHelpCheckBoxMenuItem(ActionListener listener, JComponentDescription jcdescr, boolean selected)
    {
        this(null, listener, jcdescr, selected);
    }
 
    /**
     * A null description is allowed; the item then has no text and no help URL.
     */
    public JHelpCheckBoxMenuItem(OnlineHelpDispatcher dispatcher, ActionListener listener, JComponentDescription jcdescr,
    		boolean selected) {
        super();
        this.setState(selected);
        this.jmDescr = jcdescr;
        
        if (jcdescr != null) {
        	this.helpURL = jcdescr.OnlineHelp;
        	if (jcdescr.Title != null) this.setText(jcdescr.Title);
        	// Orientation is passed unchanged as the horizontal text position, and only when it
        	// differs from DEFAULT (0).
        	if (jcdescr.Orientation != JComponentDescription.DEFAULT) this.setHorizontalTextPosition(jcdescr.Orientation);
        	if (jcdescr.Mnemonic != '\0') this.setMnemonic(jcdescr.Mnemonic);
        	if (jcdescr.TitleIcon != null) this.setIcon(jcdescr.TitleIcon);
        	if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
        	if (jcdescr.Listener != null) this.addActionListener(jcdescr.Listener);
        }
        JHelpMenu.createDispatcherModel(dispatcher, this);

        // This listener is added in addition to any listener from the description, so both are
        // notified.
        if (listener != null) addActionListener(listener);
    }
    
    /**
     * Compares references, not contents: an equal but separate description returns false, and null
     * always returns false.
     */
    public boolean isCreatedFrom(JComponentDescription jcdescr) {
        return jcdescr != null && jcdescr == this.jmDescr;
    }
    
    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent

    public JComponent getJComponent()  {
        return this;
    }

    public JComponent getBaseComponent()  {
        return this;
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public JHelpComponent[] getChildHelpComponents() {
        return new JHelpComponent[] { this };
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public void addTo(Container parent)  {
        // The item is its own base component, so it goes into the parent without a wrapper.
        parent.add(this.getBaseComponent());
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public void addTo(Container parent, Object constraints)  {
        parent.add(this.getBaseComponent(), constraints);
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public void removeFrom(Container parent)  {
        parent.remove(this.getBaseComponent());
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public URL getHelpURL() {
        return this.helpURL;
    }
        
    public boolean hasOnlineHelp() {
        return JHelpAbstractComponent.hasOnlineHelp(this);
    }
    
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException {
        JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
    }
}
