/*
 * A JButton configured from a JComponentDescription that also carries that description's help URL.
 * The JHelpComponent methods treat the button as its own base component and only child, and the
 * help methods delegate to JHelpAbstractComponent with the button itself.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

/**
 * Schaltflaeche, die Online-Hilfe anzeigen kann.
 */
public class JHelpButton extends JButton implements JHelpComponent {
    
    //--------------------------------------------------------------------------
    // propertySet
    
	private URL helpURL;

    /**
     * Title and icon go straight to JButton; mnemonic, tooltip and listener are applied only when
     * set.
     */
    public JHelpButton(JComponentDescription jcdescr) {
        super(jcdescr.Title, jcdescr.TitleIcon);
        this.helpURL = jcdescr.OnlineHelp;
        if (jcdescr.Mnemonic != '\0') this.setMnemonic(jcdescr.Mnemonic);
        if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
        if (jcdescr.Listener != null) this.addActionListener(jcdescr.Listener);
    }

    /**
     * Leaves the help URL null, so hasOnlineHelp returns false until setDescription supplies one.
     */
    protected JHelpButton() {
        super();
    }
   
    /**
     * A null text, icon or tooltip and a '\0' mnemonic keep the current values. The help URL,
     * however, is always replaced, so a description without one clears it.
     */
    public void setDescription(JComponentDescription jcdescr) {
        if (jcdescr.Title != null) this.setText(jcdescr.Title);
        if (jcdescr.TitleIcon != null) this.setIcon(jcdescr.TitleIcon);
        this.helpURL = jcdescr.OnlineHelp;
        if (jcdescr.Mnemonic != '\0') this.setMnemonic(jcdescr.Mnemonic);
        if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
        if (jcdescr.Listener != null) {
        	// Removing the listener first keeps it from being registered twice when the same
        	// description is applied again.
        	this.removeActionListener(jcdescr.Listener);
        	this.addActionListener(jcdescr.Listener);
        }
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
        // The button is its own base component, so it is added without any wrapper.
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
