/*
 * Models a DESCRGROUP element that pairs one main component description with a DESCRLIST of
 * further descriptions. parse builds the group from XML. appendLangElement writes the main
 * description first, then a DESCRLIST wrapper holding the others in order, and addSLIMElements
 * collects SLIM entries in that same order. Instances come only from parse, through the
 * ElementParser from getElementParser.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * This class represents the DESCRGROUP element (Description Group).
  */
public class HSTE_DescriptionGroup
			implements SLIMContainer {
	
	private String 			name;
	private HSTX_CompDescr 	comp;
	/**
	 * Never null after parse; it is empty when no list entries were found.
	 */
	private HSTX_CompDescr[] 	descrList;
	
	private final static 	String DESCRGROUP 		= "DESCRGROUP";
	private final static 	String NAME 			= "NAME";
	private final static 	String DESCRLIST 		= "DESCRLIST";
	
	private HSTE_DescriptionGroup(String name, HSTX_CompDescr comp, HSTX_CompDescr[] descrList) {
		this.name 		= name;
		this.comp 		= comp;
		this.descrList 	= descrList;
	}

	public Node appendLangElement(Element parentEl, String[] langs) {
		Element dgEl = DOMBuilder.appendElement(parentEl, DESCRGROUP);
		dgEl.setAttribute(NAME, name);

		comp.appendLangElement(dgEl, langs);

		// The DESCRLIST wrapper is always written, even for an empty list.
		Element el = DOMBuilder.appendElement(dgEl, DESCRLIST);
		for (int i = 0; i < descrList.length; i++)
			descrList[i].appendLangElement(el, langs);

		return dgEl;
	}

	public void addSLIMElements(Vector vec) {
		comp.addSLIMElements(vec);
		
		for(int i = 0; i < descrList.length; i++) {
			descrList[i].addSLIMElements(vec);
		}
	}

	/**
	 * Main description and DESCRLIST children may appear in any order. A later main description
	 * replaces an earlier one, and entries from several DESCRLIST elements merge into one list in
	 * document order.
	 */
	private static HSTE_DescriptionGroup parse(Element dgEl) throws Exception {
		HSTX_CompDescr 		comp 		= null;
		Vector 				vec 		= new Vector();

		String name = dgEl.getAttribute(NAME);

		NodeList nl = dgEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element)nl.item(i);
				if (HSTX_CompDescr.isElement(el)) {
					comp = HSTX_CompDescr.parse(el);
				} else
					if (DESCRLIST.equals(el.getTagName())) {
						NodeList nl2 = el.getChildNodes();
						for (int j = 0; j < nl2.getLength(); j++) {
							if (nl2.item(j) instanceof Element) {
								// el is reused for the list entries. The outer loop takes its next
								// child from nl, so the reuse does not affect it.
								el = (Element)nl2.item(j);
									if (HSTX_CompDescr.isElement(el)) {
										vec.addElement(HSTX_CompDescr.parse(el));
									} else {
										throw new Exception("illegal tag in DESCRLIST: " + el.getTagName());
									}
							}
						}
					} else {
						throw new Exception("illegal tag in DESCRGROUP: " + el.getTagName());
					}
			}
		}

		HSTX_CompDescr[] descrList = new HSTX_CompDescr[vec.size()];
		vec.copyInto(descrList);
			
		return new HSTE_DescriptionGroup(name, comp, descrList);
	}

	public static boolean isElement(Element el) {
		return DESCRGROUP.equals(el.getTagName());
	}

	public static ElementParser getElementParser() {
		return new ElementParserImpl();
	}

	/**
	 * Lets generic code test for and build this element through ElementParser, since parse itself
	 * is private.
	 */
	static class ElementParserImpl implements ElementParser {
		public boolean isElement(Element el) { return HSTE_DescriptionGroup.isElement(el); }
		public SLIMContainer parse(Element el) throws Exception { return HSTE_DescriptionGroup.parse(el); }
	}
}
