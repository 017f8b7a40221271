/*
 * Contract for a Swing component tied to an online-help URL; containers receive its base
 * component, and help is shown through a JHelpDialogVisualizer.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

public interface JHelpComponent {
    public JComponent getJComponent();
    /**
     * Can be a wrapping panel rather than the component itself.
     */
    public JComponent getBaseComponent();
    public JHelpComponent[] getChildHelpComponents();
    public void addTo(Container parent);
    public void addTo(Container parent, Object constraints);
    public void removeFrom(Container parent);
    public URL getHelpURL();
    public boolean hasOnlineHelp();
    public void displayOnlineHelp(JHelpDialogVisualizer dialogVis, HyperlinkListener hlinkListener) throws IOException;
}
