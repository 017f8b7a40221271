/*
 * Pairs a title description with the descriptions of its group members; the copy constructor
 * shares the same array rather than duplicating it.
 */
package com.sap.hcm.ls.shared.util.swing.help;

public class JComponentDescriptionGroup {
  public JComponentDescription titleDescr;
  public JComponentDescription[] descList;
  
  public JComponentDescriptionGroup() {}
  
  public JComponentDescriptionGroup(JComponentDescriptionGroup jdg) {
    if (jdg != null) {
      this.titleDescr = jdg.titleDescr;
      this.descList = jdg.descList;
    }
  }
}
