/*
 * Gives a table a help URL and tooltip from a component description and places it in a scroll pane
 * inside a padded panel, with a title label when the description has a title or icon. Every
 * constructor passes its data or models to JTable first, then calls createHelpComponents, which
 * builds that panel as baseComponent. addTo and removeFrom act on the panel, not the table. After
 * setUseValueAsTooltip(true), the hover tooltip shows the text of the cell under the mouse.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JHelpTable extends JTable implements JHelpComponent {

  private URL helpURL;

  private JComponent baseComponent;

  private JHelpLabel helpLabel = null;
  /**
   * False by default, so getToolTipText uses JTable's normal lookup until
   * setUseValueAsTooltip(true) is called.
   */
  private boolean useValueAsTooltip = false;

  /** Creates new object */
  public JHelpTable(JComponentDescription jcdescr) {
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(JComponentDescription jcdescr, TableModel dm) {
    super(dm);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(JComponentDescription jcdescr, TableModel dm,
      TableColumnModel cm) {
    super(dm, cm);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(JComponentDescription jcdescr, TableModel dm,
      TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(
      JComponentDescription jcdescr,
      int numRows,
      int numColumns) {
    super(numRows, numColumns);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(
      JComponentDescription jcdescr,
      Vector rowData,
      Vector columnNames) {
    super(rowData, columnNames);
    createHelpComponents(jcdescr);
  }

  /** Creates new object */
  public JHelpTable(
      JComponentDescription jcdescr,
      Object[][] rowData,
      Object[] columnNames) {
    super(rowData, columnNames);
    createHelpComponents(jcdescr);
  }


  /**
   * extension: allow the use of contents of table cells as Tooltips.
   * @param enable TRUE or FALSE to enable or disable usage of cell values as tooltips
   */
  public void setUseValueAsTooltip(boolean enable)
  {
    // Takes effect on the next tooltip request, since getToolTipText reads the flag each time.
    this.useValueAsTooltip = enable;
  }

  private void createHelpComponents(JComponentDescription jcdescr) {
    // The description must be non-null; a null one throws NullPointerException here.
    helpURL = jcdescr.OnlineHelp;

    if (jcdescr.Tooltip != null) {
      setToolTipText(jcdescr.Tooltip);
    }

    // Unlike the scroll bar and slider, the panel is built even without a title, so the base
    // component is never the table itself.
    JPanel jp = new JPanel(new BorderLayout(4, 2));
    jp.setBorder(new EmptyBorder(2, 4, 2, 4));
    // The table becomes the scroll pane's view, which gives it a column header and scrolling;
    // adding the table to another container later would take it out of this scroll pane.
    jp.add(new JScrollPane(this), BorderLayout.CENTER);
    if (jcdescr.Title != null || jcdescr.TitleIcon != null) {

      helpLabel = new JHelpLabel(jcdescr, JLabel.LEFT);

      helpLabel.addTo(jp, JHelpAbstractComponent.getLayoutConstraint(
              jcdescr.Orientation, BorderLayout.NORTH));
    }

    baseComponent = jp;
  }


  public JComponent getJComponent() {
    return this;
  }

  public JComponent getBaseComponent() {
    return baseComponent;
  }


  /**
   * extension - allow the use of table cell content as Tooltips.
   */
  public String getToolTipText(MouseEvent me) {
    // With the flag off, JTable's own tooltip lookup handles the event.
    if (this.useValueAsTooltip)
    {
      // Row and column are view indexes, which is what getValueAt expects, so sorting or moved
      // columns still show the cell actually under the mouse.
      int row = rowAtPoint(me.getPoint());
      int col = columnAtPoint(me.getPoint());
      Object obj = getValueAt(row,col);
      // A null cell yields no tooltip instead of failing on toString.
      if (obj == null) return null;
      String ttt;
      ttt = obj.toString();
      // An empty string also yields null, so nothing pops up over a blank cell; a cell holding 42
      // shows the tip "42".
      if (ttt.length() <= 0) return null;
      return ttt;
    }
    return super.getToolTipText(me);
  }

  /**
   * Label first when present, then the table; the panel and scroll pane are not help components
   * and are left out.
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
