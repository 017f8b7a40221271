/*
 * Contract for recognising a DOM element and turning it into a SLIMContainer.
 */
package com.sap.hcm.ls.shared.util.i18n;

import org.w3c.dom.Element;

public interface ElementParser
{
	/**
	 * element test
	 */
  boolean isElement(Element el);
	
	/**
	 * parse element
	 */
  SLIMContainer parse(Element el) throws Exception;
  
}
