/*
 * Gives a slider a tooltip and help URL from a component description. When the description has a
 * title or icon, the slider is placed in a padded panel with a title label, positioned by the
 * description's orientation. Every constructor lets JSlider set orientation and range first, then
 * calls createHelpComponents to decide which component is the base. Callers place and remove the
 * slider through addTo and removeFrom, which act on that base, so label and slider stay together.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpSlider extends JSlider implements JHelpComponent {

  private URL helpURL;

  /**
   * Either this slider or the panel that holds it and its label.
   */
  private JComponent baseComponent;

  private JHelpLabel helpLabel = null;

  /** Creates new object */
  public JHelpSlider(JComponentDescription jcdescr) {
    // JSlider's no-argument constructor supplies its default range and orientation.
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpSlider(JComponentDescription jcdescr, int orient) {
    super(orient);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpSlider(JComponentDescription jcdescr, int min, int max) {
    super(min, max);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpSlider(JComponentDescription jcdescr, int orient, int min, int max) {
    super(orient, min, max);
    createHelpComponents(jcdescr);
  }

  private void createHelpComponents(JComponentDescription jcdescr) {
    // The description must be non-null; its fields are read unchecked.
    helpURL = jcdescr.OnlineHelp;

    if (jcdescr.Tooltip != null) {
      setToolTipText(jcdescr.Tooltip);
    }

    // A description with neither title nor icon leaves the slider unwrapped, and getBaseComponent
    // then returns the slider itself.
    if (jcdescr.Title == null && jcdescr.TitleIcon == null) {
      baseComponent = this;
    } else {
      // The slider takes the CENTER slot, so it gets whatever space the label's edge leaves; the
      // border adds 2 pixels top and bottom and 4 at the sides.
      JPanel jp = new JPanel(new BorderLayout(4, 2));
      jp.setBorder(new EmptyBorder(2, 4, 2, 4));
      jp.add(this, BorderLayout.CENTER);
      if (jcdescr.Title != null || jcdescr.TitleIcon != null) {

        helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);

        helpLabel
            .addTo(jp, JHelpAbstractComponent.getLayoutConstraint(
                jcdescr.Orientation, BorderLayout.NORTH));
      }

      baseComponent = jp;
    }
  }

  public JComponent getJComponent() {
    return this;
  }

  public JComponent getBaseComponent() {
    return baseComponent;
  }

  /**
   * Returns one entry without a label and two with one, the label always first.
   */
  public JHelpComponent[] getChildHelpComponents() {
    if (helpLabel == null) {
      return new JHelpComponent[] { this };
    } else {
      return new JHelpComponent[] { helpLabel, this };
    }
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

  public URL getHelpURL() {
    return helpURL;
  }

  public boolean hasOnlineHelp() {
    return JHelpAbstractComponent.hasOnlineHelp(this);
  }

  public void displayOnlineHelp(
      JHelpDialogVisualizer dialogVis,
      HyperlinkListener hlinkListener) throws IOException {
    JHelpAbstractComponent.displayOnlineHelp(dialogVis, this, hlinkListener);
  }
}
