/*
 * Describes one error dialog by its ID and the descriptions of its parts, and shows it through
 * JHelpErrorDialog.showError. Every displayError overload fills its missing arguments with null
 * and ends in the six-argument version. For an ignorable message, a checkbox built from the shared
 * static ignoreableDescr is added below the caller's component. The checkbox state read after the
 * dialog returns becomes the message's ignored flag, so later calls skip the dialog.
 * setIgnoreableDescription must be called before that checkbox can appear.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class JErrorMessageDescription implements IgnoreableMessage {
  /**
   * Shared by all instances. While it is null, no ignore checkbox is shown, even for ignorable
   * messages.
   */
  private static JComponentDescription ignoreableDescr = null;
  
  private String msgID;
  private boolean ignoreable, ignored = false;
  public JComponentDescription popupDescr;
  public JComponentDescription titleDescr;
  public JComponentDescription messageDescr;
  public JComponentDescription okayDescr;
  public JComponentDescription detailDescr;
  public JComponentDescription detailTitleDescr;
  
  protected JErrorMessageDescription(String msgID, boolean ignoreable) {
    this.msgID = msgID;
    this.ignoreable = ignoreable;
  }
  /**
   * Copies the part descriptions by reference; a null source leaves them all null.
   */
  protected JErrorMessageDescription(String msgID, boolean ignoreable, JErrorMessageDescription jemd) {
    this(msgID, ignoreable);
    if (jemd != null) {
      this.popupDescr = jemd.popupDescr;
      this.titleDescr = jemd.titleDescr;
      this.messageDescr = jemd.messageDescr;
      this.okayDescr = jemd.okayDescr;
      this.detailDescr = jemd.detailDescr;
      this.detailTitleDescr = jemd.detailTitleDescr;
    }
  }

  public String getMsgID() { return this.msgID; }
  public boolean isIgnored() { return this.ignored; }
  public void setIgnored(boolean ignored) { this.ignored = ignored; }
  
  public JComponentDescription getTitleDescription() { 
    return this.titleDescr; 
  }
  
  public static void setIgnoreableDescription(JComponentDescription descr) { 
    ignoreableDescr = descr;
  }

  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent) {
    displayError(errorHandler, parent, null, null, null, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Object[] msgArgs) {
    displayError(errorHandler, parent, null, null, msgArgs, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt) {
    displayError(errorHandler, parent, pt, null, null, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Throwable th) {
    displayError(errorHandler, parent, null, th, null, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Throwable th, Object[] msgArgs) {
    displayError(errorHandler, parent, null, th, msgArgs, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Throwable th, Object[] msgArgs, JComponent jcomp) {
    displayError(errorHandler, parent, null, th, msgArgs, jcomp);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, Throwable th, Object[] msgArgs) {
    displayError(errorHandler, parent, pt, th, msgArgs, null);
  }
  public void displayError(OnlineHelpErrorHandler errorHandler, Window parent, Point pt, Throwable th, Object[] msgArgs, JComponent jcomp) {
    // The dialog is shown when the message cannot be ignored or is not currently ignored. An
    // ignorable message that is ignored returns without showing any UI.
    if ( !this.ignoreable || !this.ignored) {
      JHelpCheckBox ignoreBox = null;
      JComponentDescription msgDescr;
      // Message arguments are filled in on a copy, so the shared messageDescr keeps its pattern.
      // For example, a title "File {0} missing" with args {"a.txt"} becomes "File a.txt missing"
      // for this call only.
      if (msgArgs != null && msgArgs.length > 0) {
        msgDescr = new JComponentDescription(this.messageDescr);
        msgDescr.Title = MessageFormat.format(msgDescr.Title, msgArgs);
      }
      else msgDescr = this.messageDescr;
      if (this.ignoreable && ignoreableDescr != null) {
        // Puts the caller's component, if any, in the centre and the checkbox south of it; the
        // panel then replaces jcomp for the dialog.
        JPanel jp = new JPanel(new BorderLayout());
        if (jcomp != null) jp.add(jcomp, BorderLayout.CENTER);
        ignoreBox = new JHelpCheckBox(ignoreableDescr, this.ignored);
        ignoreBox.addTo(jp, BorderLayout.SOUTH);
        jcomp = jp;
      }
      
      JHelpErrorDialog.showError(errorHandler, parent, pt, this.popupDescr.Title, this.popupDescr.Mnemonic, 
                                    this.titleDescr, msgDescr, this.okayDescr, 
                                    this.detailDescr, this.detailTitleDescr, th, jcomp);
                                
      // Stores the checkbox state as read after showError returns. Without the checkbox, the flag
      // stays as it was.
      if (ignoreBox != null) this.ignored = ignoreBox.isSelected();
    }
  }
}
