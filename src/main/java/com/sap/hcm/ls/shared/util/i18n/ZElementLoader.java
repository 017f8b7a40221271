package com.sap.hcm.ls.shared.util.i18n;

import java.io.IOException;

/**
 * Interface for users to customize access to the elements that have data z-references.
 * (like Java, CSS or XSL files)
 */
public interface ZElementLoader
{
  /**
   * Get the binary data for the specified z-reference from the specified element.
   * @param el The element
   * @param zRef The z-reference
   * @return The binary data for the z-reference
   * @throws IOException On error
   */
  public byte[] getData(SLIMElement el, String zRef) throws IOException;
}
