package com.sap.hcm.ls.shared.util.swing.help;

import com.sap.hcm.ls.shared.util.swing.JMultiLabel;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

/**
 * Class to add online help functionality to JMultiLabel.
 */
@SuppressWarnings("serial")
public class JHelpMultiLabel extends JMultiLabel implements JHelpComponent {

    private URL helpURL;

    /**
     * @param jcdescr - with wordWrap set to <code>true</code>
     */
    public JHelpMultiLabel(JComponentDescription jcdescr) {
        // Word wrap is on by default.
        this(jcdescr, true);
    }

    /**
     * @param jcdescr - with wordWrap value specified
     */
    public JHelpMultiLabel(JComponentDescription jcdescr, boolean wordWrap) {
        // jcdescr must not be null. Title and Orientation are passed straight to JMultiLabel, even
        // when null or zero.
        super(jcdescr.Title, jcdescr.Orientation, wordWrap);
        helpURL = jcdescr.OnlineHelp;
        if (jcdescr.Tooltip != null) {
            setToolTipText(jcdescr.Tooltip);
        }
    }

    /**
     * jcdescr must not be null. A null Title keeps the current text, but the tooltip is always
     * overwritten, so a null Tooltip clears it.
     */
    public void setDescription(JComponentDescription jcdescr) {
        if (jcdescr.Title != null) {
            setText(jcdescr.Title);
        }
        helpURL = jcdescr.OnlineHelp;
        setToolTipText(jcdescr.Tooltip);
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
        // Returns only the label itself.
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
