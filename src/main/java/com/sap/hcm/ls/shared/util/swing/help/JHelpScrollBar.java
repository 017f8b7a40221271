/*
 * Gives a scroll bar a tooltip and help URL from a component description. When the description has
 * a title or icon, the bar is placed in a padded panel together with a title label, positioned by
 * the description's orientation. Each constructor first lets JScrollBar set orientation and range,
 * then calls createHelpComponents, which fixes baseComponent. addTo and removeFrom act on that
 * base, so a titled bar moves together with its label.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpScrollBar extends JScrollBar implements JHelpComponent {

  private URL helpURL;

  /**
   * Either this bar or the panel holding it with its label; set once by createHelpComponents.
   */
  private JComponent baseComponent;

  private JHelpLabel helpLabel = null;

  /** Creates new object */
  public JHelpScrollBar(JComponentDescription jcdescr) {
    // JScrollBar's no-argument constructor supplies the default orientation and range here.
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpScrollBar(JComponentDescription jcdescr, int orient) {
    super(orient);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpScrollBar(
      JComponentDescription jcdescr,
      int orient,
      int value,
      int extent,
      int min,
      int max) {
    super(orient, value, extent, min, max);
    createHelpComponents(jcdescr);
  }

  private void createHelpComponents(JComponentDescription jcdescr) {
    // The description is read without a null check, so a null one throws NullPointerException.
    helpURL = jcdescr.OnlineHelp;

    if (jcdescr.Tooltip != null) {
      setToolTipText(jcdescr.Tooltip);
    }

    // Without title or icon no panel is built and the bar is its own base component.
    if (jcdescr.Title == null && jcdescr.TitleIcon == null) {
      baseComponent = this;
    } else {
      // Gaps of 4 horizontally and 2 vertically separate label and bar; the border pads 2 pixels
      // above and below and 4 at each side.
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
   * Label first, then the bar; without a label the bar is the only entry.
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
