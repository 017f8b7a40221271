/*
 * Builds a panel that lists one radio button per description in a single column, under an optional
 * title label, and joins all the buttons into one ButtonGroup. Every constructor ends in the
 * four-argument one. Selection is read and written by position in the button array, which follows
 * the order of the description array.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class JHelpRadioButtonGroup extends JHelpPanel implements JHelpComponent {

  /**
   * One button per description, in the same order; an index outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  private JHelpRadioButton[] radioButtons;

  /**
   * Stays null when the description has neither title nor icon, and getChildHelpComponents sizes
   * its result by that.
   */
  private JHelpLabel helpLabel = null;

  private ButtonGroup buttonGroup = new ButtonGroup();

  public JHelpRadioButtonGroup(JComponentDescriptionGroup jcdg,
      JComponentDescription[] jcboxdscr) {
    // A selIndex of -1 matches no loop index, so no button starts selected.
    this(jcdg.titleDescr, jcdg.descList, -1);
  }

  public JHelpRadioButtonGroup(JComponentDescriptionGroup jcdg,
      JComponentDescription[] jcboxdscr, int selIndex) {
    this(jcdg.titleDescr, jcdg.descList, selIndex);
  }

  public JHelpRadioButtonGroup(
      JComponentDescription jcdescr,
      JComponentDescription[] jcboxdscr) {
    this(jcdescr, jcboxdscr, -1);
  }

  public JHelpRadioButtonGroup(
      JComponentDescription jcdescr,
      JComponentDescription[] jcboxdscr,
      int selIndex) {
    super(jcdescr, new BorderLayout());
    setBorder(new EmptyBorder(4, 4, 4, 4));

    if (jcdescr.Title != null || jcdescr.TitleIcon != null) {

      helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);

      helpLabel.addTo(this, JHelpAbstractComponent
          .getLayoutConstraint(jcdescr.Orientation, BorderLayout.NORTH));
    }

    // Zero rows and one column make the grid grow by one row per button, giving a vertical list
    // indented 10 pixels.
    JPanel p = new JPanel(new GridLayout(0, 1));
    p.setBorder(new EmptyBorder(0, 10, 0, 0));
    radioButtons = new JHelpRadioButton[jcboxdscr.length];
    for (int i = 0; i < jcboxdscr.length; i++) {
      // Only the button at position selIndex starts selected; with selIndex 1 and three
      // descriptions, the second one is selected.
      radioButtons[i] = new JHelpRadioButton(jcboxdscr[i], i == selIndex);

      radioButtons[i].addTo(p);
      buttonGroup.add(radioButtons[i]);
    }

    add(p, BorderLayout.CENTER);
  }

  public ButtonGroup getButtonGroup() {
    return buttonGroup;
  }

  public JHelpRadioButton getRadioButton(int index) {
    return radioButtons[index];
  }

  public boolean isSelected(int index) {
    return radioButtons[index].isSelected();
  }

  /**
   * Returns the first selected position in array order, or -1 when none is selected.
   */
  public int getSelectedIndex() {
    for (int i = 0; i < radioButtons.length; i++) {
      if (radioButtons[i].isSelected()) {
        return i;
      }
    }

    return -1;
  }

  public void setSelected(int index, boolean selected) {
    radioButtons[index].setSelected(selected);
  }

  /**
   * Order is this group, then the label if present, then the buttons; with a label and three
   * buttons the array has five entries and the buttons start at index 2.
   */
  public JHelpComponent[] getChildHelpComponents() {
    JHelpComponent[] jhcs;
    int offset;
    if (helpLabel != null) {
      jhcs = new JHelpComponent[radioButtons.length + 2];
      offset = 2;
      jhcs[1] = helpLabel;
    } else {
      jhcs = new JHelpComponent[radioButtons.length + 1];
      offset = 1;
    }
    jhcs[0] = this;

    System.arraycopy(radioButtons, 0, jhcs, offset, radioButtons.length);

    return jhcs;
  }
}
