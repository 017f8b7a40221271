/*
 * Models both MENU and POPUPMENU with one class, storing the parsed tag so that appendLangElement
 * writes the same tag back. A menu holds an optional component description and an optional item
 * list. Output and SLIM collection visit the description first and then the items, skipping
 * whichever is absent.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * This class represents the MENU and POPUPMENU elements.
  */
public class HSTE_Menu
			implements SLIMContainer {
	
	/**
	 * Either MENU or POPUPMENU, copied from the parsed element.
	 */
	private String elementName;
	private String name;
	private HSTX_CompDescr comp;
	private HSTX_ItemList itemList;
	
	private final static String MENU		= "MENU";
	private final static String POPUPMENU	= "POPUPMENU";
	private final static String NAME        = "NAME";

	private HSTE_Menu(String elementName, String name, HSTX_CompDescr comp, HSTX_ItemList itemList) {
		this.elementName = elementName;
		this.name	 = name;
		this.comp   = comp;
		this.itemList  = itemList;
	}

	public Node appendLangElement(Element parentEl, String[] langs) {
		Element mEl = DOMBuilder.appendElement(parentEl, elementName);
		mEl.setAttribute(NAME, name);

		if (comp != null)
			comp.appendLangElement(mEl, langs);

		// parse only sets itemList when an item list child exists.
		if (itemList != null)
			itemList.appendLangElement(mEl, langs);

		return mEl;
	}

	public void addSLIMElements(Vector vec) {
		if (comp != null)
			comp.addSLIMElements(vec);

		if (itemList != null)
			itemList.addSLIMElements(vec);
	}

	/**
	 * Children may come in any order. A repeated description or item list replaces the earlier
	 * one, and any other element raises an exception naming the enclosing tag, such as "illegal
	 * tag in POPUPMENU: X".
	 */
	private static HSTE_Menu parse(Element mEl) throws Exception {
		HSTX_CompDescr comp = null;
		HSTX_ItemList itemList = null;
		
		String name = mEl.getAttribute(NAME);

		NodeList nl = mEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element)nl.item(i);

				if (HSTX_CompDescr.isElement(el)) {
					comp = HSTX_CompDescr.parse(el);
				} else {
					if (HSTX_ItemList.isElement(el)) {
						itemList = HSTX_ItemList.parse(el);
					} else {
						throw new Exception("illegal tag in " + mEl.getTagName() + ": " + el.getTagName());
					}
				}
			}
		}

		return new HSTE_Menu(mEl.getTagName(), name, comp, itemList);
	}

	public static boolean isElement(Element el) {
		return MENU.equals(el.getTagName()) || POPUPMENU.equals(el.getTagName());
	}

	public static ElementParser getElementParser() {
		return new ElementParserImpl();
	}

	/**
	 * Adapter that exposes the private parse to generic code through ElementParser.
	 */
	static class ElementParserImpl implements ElementParser {
		public boolean isElement(Element el) { return HSTE_Menu.isElement(el); }
		public SLIMContainer parse(Element el) throws Exception { return HSTE_Menu.parse(el); }
	}

}
