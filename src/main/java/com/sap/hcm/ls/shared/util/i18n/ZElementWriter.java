package com.sap.hcm.ls.shared.util.i18n;

/**
 * Interface for users to customize writing of the elements that have data z-references.
 * (like Java, CSS or XSL files)
 */
public interface ZElementWriter
{
  /**
   * Set the binary data for the specified z-reference from the specified element.
   * The z-reference is returned by this call and later used by the ZElementLoader to retrieve
   * the binary data.
   * @param el The element
   * @param zRef The current zRef of the element or null
   * @param data The corresponding binary data
   * @return The z-reference for the new object or null if the data is to be discarded
   */
  public String setData(SLIMElement el, String zRef, byte[] data);
}
