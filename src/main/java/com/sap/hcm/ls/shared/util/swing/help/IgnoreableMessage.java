/*
 * Message with an ID, an ignored flag the user can set, and title description.
 */
package com.sap.hcm.ls.shared.util.swing.help;

public interface IgnoreableMessage {
  public String getMsgID();
  public boolean isIgnored();
  public void setIgnored(boolean val);
  public JComponentDescription getTitleDescription();
}
