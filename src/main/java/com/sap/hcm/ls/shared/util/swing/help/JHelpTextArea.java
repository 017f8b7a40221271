/*
 * Gives a text area a help URL and tooltip from a component description and places it in a scroll
 * pane inside a padded panel, with a title label placed by the description's orientation when
 * there is a title or icon. The two shorter constructors delegate with zero rows and columns. The
 * full constructor builds the wrapping itself. addTo and removeFrom act on the panel, and any
 * label comes first among the child help components.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

public class JHelpTextArea extends JTextArea implements JHelpComponent {

  private URL helpURL;

  private JComponent baseComponent;

  private JHelpLabel helpLabel = null;

  /** Creates new object */
  public JHelpTextArea(JComponentDescription jcdescr) {
    // Null text gives an empty area, and zero rows and columns leave its preferred size to the
    // text it holds.
    this(jcdescr, null, 0, 0);
  }

  /** Creates new object */
  public JHelpTextArea(JComponentDescription jcdescr, String text) {
    this(jcdescr, text, 0, 0);
  }

  /** Creates new object */
  public JHelpTextArea(
      JComponentDescription jcdescr,
      String text,
      int rows,
      int columns) {
    super(text, rows, columns);

    // Read after the JTextArea constructor has run; the description must be non-null.
    helpURL = jcdescr.OnlineHelp;

    if (jcdescr.Tooltip != null) {
      setToolTipText(jcdescr.Tooltip);
    }

    JPanel jp = new JPanel(new BorderLayout(4, 2));
    jp.setBorder(new EmptyBorder(2, 4, 2, 4));
    // The panel holds the scroll pane, not the area, so long text scrolls instead of enlarging the
    // panel.
    jp.add(new JScrollPane(this), BorderLayout.CENTER);
    if (jcdescr.Title != null || jcdescr.TitleIcon != null) {

      helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);

      helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(
              jcdescr.Orientation, BorderLayout.NORTH));
    }

    // The base component is always the panel, even when no label was added.
    baseComponent = jp;
  }

  public JComponent getJComponent() {
    return this;
  }

  public JComponent getBaseComponent() {
    return baseComponent;
  }

  /**
   * One entry without a label, else the label followed by the area.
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
