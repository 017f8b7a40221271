/*
 * Models a MENUBAR element: an optional component description plus any number of submenus kept in
 * document order. parse reads them from XML, appendLangElement writes the description first and
 * then each submenu, and addSLIMElements gathers SLIM entries in the same order.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * This class represents the MENUBAR element.
  */
public class HSTE_MenuBar
			implements SLIMContainer {

	private String name;
	private HSTX_CompDescr comp;
	/**
	 * Never null after parse; it is empty when the bar has no submenus.
	 */
	private HSTX_SubMenu[] subMenus;
	
	private final static String MENUBAR = "MENUBAR";
	private final static String NAME    = "NAME";

	private HSTE_MenuBar(String name, HSTX_CompDescr comp, HSTX_SubMenu[] subMenus) {
		this.name		= name;
		this.comp		= comp;
		this.subMenus	= subMenus;
	}

	public Node appendLangElement(Element parentEl, String[] langs) {
		Element mbEl = DOMBuilder.appendElement(parentEl, MENUBAR);
		mbEl.setAttribute(NAME, name);

		if (comp != null)
			comp.appendLangElement(mbEl, langs);
	
		for (int i = 0; i < subMenus.length; i++) {
			subMenus[i].appendLangElement(mbEl, langs);
		}

		return mbEl;
	}

	public void addSLIMElements(Vector vec) {
		if (comp != null)
			comp.addSLIMElements(vec);
	
		for (int i = 0; i < subMenus.length; i++)
			subMenus[i].addSLIMElements(vec);
	}

	/**
	 * Description and submenu children may be interleaved. The last description wins, submenus
	 * accumulate in order, and any other element aborts with an exception.
	 */
	private static HSTE_MenuBar parse(Element mbEl) throws Exception {
		HSTX_CompDescr comp = null;
		HSTX_SubMenu[] subMenus = null;
		
		Vector vec = new Vector();

		String name = mbEl.getAttribute(NAME);

		NodeList nl = mbEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element)nl.item(i);
				
				if (HSTX_CompDescr.isElement(el)) {
					comp = HSTX_CompDescr.parse(el);
				} else
					if (HSTX_SubMenu.isElement(el)) {
						vec.addElement(HSTX_SubMenu.parse(el));
					} else {
						throw new Exception("illegal tag in MENUBAR: " + el.getTagName());
					}
			}
		}

		subMenus = new HSTX_SubMenu[vec.size()];
		vec.copyInto(subMenus);

		return new HSTE_MenuBar(name, comp, subMenus);
	}

	public static boolean isElement(Element el) {
		return MENUBAR.equals(el.getTagName());
	}

	public static ElementParser getElementParser() {
		return new ElementParserImpl();
	}

	/**
	 * Adapter that exposes the private parse to generic code through ElementParser.
	 */
	static class ElementParserImpl implements ElementParser {
		public boolean isElement(Element el) { return HSTE_MenuBar.isElement(el); }
		public SLIMContainer parse(Element el) throws Exception { return HSTE_MenuBar.parse(el); }
	}

}
