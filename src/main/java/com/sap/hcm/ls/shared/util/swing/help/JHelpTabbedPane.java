/*
 * Adds a help URL and tooltip from a component description to a tabbed pane, and lets tabs be
 * added from descriptions. The description's orientation sets the tab placement only when it
 * equals one of the four side constants. Any other value, or a null description, keeps
 * JTabbedPane's default TOP placement. add2TabPane wraps each page in a BorderLayout panel and
 * places the page at the given edge.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkListener;

public class JHelpTabbedPane extends JTabbedPane implements JHelpComponent {

  private URL helpURL;

  /** Creates new object */
  public JHelpTabbedPane(JComponentDescription jcdescr) {
    if (jcdescr != null) {
      helpURL = jcdescr.OnlineHelp;

      if (jcdescr.Tooltip != null) {
        setToolTipText(jcdescr.Tooltip);
      }

      // LEFT, RIGHT, TOP and BOTTOM are the SwingConstants values JTabbedPane inherits; any other
      // orientation falls through all four tests.
      if (jcdescr.Orientation == LEFT) {
        setTabPlacement(LEFT);
      } else
        if (jcdescr.Orientation == RIGHT) {
        setTabPlacement(RIGHT);
      } else
          if (jcdescr.Orientation == TOP) {
        setTabPlacement(TOP);
      } else
            if (jcdescr.Orientation == BOTTOM) {
        setTabPlacement(BOTTOM);
      }
    }
  }

  public void addTab(JComponentDescription tapdescr, Component comp) {
    // The description's title, icon and tooltip become the tab's title, icon and tip; tapdescr
    // must be non-null.
    addTab(tapdescr.Title, tapdescr.TitleIcon, comp, tapdescr.Tooltip);
  }

  public void add2TabPane(JComponent comp, JComponentDescription label) {
    // Defaults to pinning the page at the top of its tab.
    add2TabPane(comp, label, BorderLayout.NORTH);
  }

  public void add2TabPane(
      JComponent comp,
      JComponentDescription label,
      Object constr) {
    JPanel jp = new JPanel(new BorderLayout());
    // For any edge other than CENTER, an empty panel takes the center and the leftover space; with
    // NORTH the page keeps its preferred height at the top and the blank panel fills the rest
    // below.
    if (!BorderLayout.CENTER.equals(constr)) {
      jp.add(new JPanel(), BorderLayout.CENTER);
    }
    jp.add(comp, constr);

    addTab(label, jp);
  }

  public JComponent getJComponent() {
    return this;
  }

  public JComponent getBaseComponent() {
    return this;
  }

  public JHelpComponent[] getChildHelpComponents() {
    return new JHelpComponent[] { this };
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
