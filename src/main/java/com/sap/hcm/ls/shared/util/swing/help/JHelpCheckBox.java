/*
 * A JCheckBox built from a JComponentDescription that sits inside its own padded panel. That panel
 * is the base component used by addTo and removeFrom, while getJComponent returns the checkbox
 * itself. Layout code therefore places the panel, and help positioning starts from the checkbox.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

/**
 * Checkbox, die Online-Hilfe anzeigen kann.
 */
public class JHelpCheckBox extends JCheckBox implements JHelpComponent {
    
    //--------------------------------------------------------------------------
    // propertySet

	private URL helpURL;
    /**
     * The panel is created in the constructor with the checkbox at its west edge and is never
     * replaced afterwards.
     */
    private JComponent baseComponent;
    
    public JHelpCheckBox(JComponentDescription jcdescr) {
        this(jcdescr, false);
    }
    
    public JHelpCheckBox(JComponentDescription jcdescr, boolean selected) {
        // Passes the title, icon and initial state to JCheckBox before the wrapper panel is built.
        super(jcdescr.Title, jcdescr.TitleIcon, selected);
        JPanel jp = new JPanel(new BorderLayout(4,2));
        // Leaves 2 pixels above and below the checkbox and 4 at the sides.
        jp.setBorder(new EmptyBorder(2,4,2,4));
        jp.add(this, BorderLayout.WEST);
        // Must be set before any addTo call, because addTo adds this panel and not the checkbox.
        this.baseComponent = jp;
        this.helpURL = jcdescr.OnlineHelp;
        if (jcdescr.Mnemonic != '\0') this.setMnemonic(jcdescr.Mnemonic);
        if (jcdescr.Tooltip != null) this.setToolTipText(jcdescr.Tooltip);
        if (jcdescr.Listener != null) this.addActionListener(jcdescr.Listener);
    }
    
    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent

    public JComponent getJComponent()  {
        return this;
    }

    public JComponent getBaseComponent()  {
        return this.baseComponent;
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public JHelpComponent[] getChildHelpComponents() {
        return new JHelpComponent[] { this };
    }

    //--------------------------------------------------------------------------
    // Implementierung des Interface JHelpComponent
    public void addTo(Container parent)  {
        // Adding the checkbox itself here would pull it out of its wrapper panel.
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
