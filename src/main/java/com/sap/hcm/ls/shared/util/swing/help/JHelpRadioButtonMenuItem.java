/*
 * Makes a radio-style menu item whose text, text position, mnemonic, icon, tooltip, listener and
 * help URL come from a component description, and which answers every help-component call with
 * itself. The main constructor copies those fields only when the description is non-null. It then
 * passes itself and the optional dispatcher to JHelpMenu.createDispatcherModel, and only after
 * that adds the extra action listener. Help checks and display go through JHelpAbstractComponent's
 * static helpers.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.HyperlinkListener;

public class JHelpRadioButtonMenuItem extends JRadioButtonMenuItem implements
    JHelpComponent {

  private URL helpURL;

  /**
   * Kept only for the identity test in isCreatedFrom.
   */
  private JComponentDescription jmDescr;

  public JHelpRadioButtonMenuItem(JComponentDescription jcdescr) {
    this(null, null, jcdescr, false);
  }

  public JHelpRadioButtonMenuItem(
      JComponentDescription jcdescr,
      boolean b) {
    this(null, null, jcdescr, b);
  }

  public JHelpRadioButtonMenuItem(
      ActionListener al,
      JComponentDescription jcdescr,
      boolean b) {
    this(null, al, jcdescr, b);
  }

  public JHelpRadioButtonMenuItem(
      OnlineHelpDispatcher dispatcher,
      ActionListener al,
      JComponentDescription jcdescr,
      boolean b) {
    // The initial state is applied before any of the listeners below are registered.
    setSelected(b);

    jmDescr = jcdescr;

    if (jcdescr != null) {
      helpURL = jcdescr.OnlineHelp;

      if (jcdescr.Title != null) {
        setText(jcdescr.Title);
      }

      // Only a non-DEFAULT orientation is applied, so DEFAULT keeps Swing's own text position.
      if (jcdescr.Orientation != JComponentDescription.DEFAULT) {
        setHorizontalTextPosition(jcdescr.Orientation);
      }

      // A NUL character stands for no mnemonic.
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

    JHelpMenu.createDispatcherModel(dispatcher, this);

    // Both the description's listener and al can end up registered; each is added only when
    // non-null.
    if (al != null) {
      addActionListener(al);
    }
  }

  /**
   * Compares by reference rather than equals, so only the exact object given to the constructor
   * matches, and a null argument never matches.
   */
  public boolean isCreatedFrom(JComponentDescription jcdescr) {
    return jcdescr != null && jcdescr == jmDescr;
  }

  public JComponent getJComponent() {
    return this;
  }

  public JComponent getBaseComponent() {
    return this;
  }

  /**
   * There is no wrapper or label, so the item is its own base component and its only child.
   */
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
