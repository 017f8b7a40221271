/*
 * Models an ERRORDIALOG element. It holds a name, an ignorable flag and six references to
 * descriptions for the popup, title, message, okay button, detail text and detail title, all
 * carried on one DIALOGDESCRS child. parse reads these values, and appendLangElement writes them
 * back the same way for any langs, because the dialog holds references rather than text.
 * addSLIMElements adds nothing, so the dialog contributes no SLIM entries of its own.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * This class represents the ERRORDIALOG element, which contains links to title, message etc.
  */
public class HSTE_ErrorDialog
			implements SLIMContainer {

	private String name;
	/**
	 * Keeps the element's own spelling IGNOREABLE for the attribute name.
	 */
	private boolean ignoreable;
	private String popupRef;
	private String titleRef;
	private String msgRef;
	private String okayRef;
	private String detailRef;
	private String detailTitleRef;
	
	private final static String ERRORDIALOG = "ERRORDIALOG";
	private final static String NAME = "NAME";
	private final static String IGNOREABLE = "IGNOREABLE";
	private final static String DIALOGDESCRS = "DIALOGDESCRS";
	private final static String POPUPDESCREF = "POPUPDESCREF";
	private final static String TITLEDESCREF = "TITLEDESCREF";
	private final static String MSGDESCREF = "MSGDESCREF";
	private final static String OKAYDESCREF = "OKAYDESCREF";
	private final static String DETAILDESCREF = "DETAILDESCREF";
	private final static String DETAILTILEDESCREF = "DETAILTILEDESCREF";

	private HSTE_ErrorDialog(String name, boolean ignoreable, String popupRef, String titleRef, String msgRef, String okayRef, String detailRef, String detailTitleRef) {
		this.name		= name;
		this.ignoreable	= ignoreable;
		this.popupRef	= popupRef;
		this.titleRef	= titleRef;
		this.msgRef		= msgRef;
		this.okayRef	= okayRef;
		this.detailRef	= detailRef;
		this.detailTitleRef = detailTitleRef;
	}

	public Node appendLangElement(Element parentEl, String[] langs) {
		Element	edEl = DOMBuilder.appendElement(parentEl, ERRORDIALOG);
		
		edEl.setAttribute(NAME, name);

		// Written as the text true or false.
		edEl.setAttribute(IGNOREABLE, new Boolean(ignoreable).toString());

		// DIALOGDESCRS is always written with all six reference attributes.
		Element el = DOMBuilder.appendElement(edEl, DIALOGDESCRS);
		el.setAttribute(POPUPDESCREF, popupRef);
		el.setAttribute(TITLEDESCREF, titleRef);
		el.setAttribute(MSGDESCREF, msgRef);
		el.setAttribute(OKAYDESCREF, okayRef);
		el.setAttribute(DETAILDESCREF, detailRef);
		el.setAttribute(DETAILTILEDESCREF, detailTitleRef);

		return edEl;
	}

	public void addSLIMElements(Vector vec) {}

	private static HSTE_ErrorDialog parse(Element edEl) throws Exception {
		String popupRef = null;
		String titleRef = null;
		String msgRef = null;
		String okayRef = null;
		String detailRef = null;
		String detailTitleRef = null;
		
		String name = edEl.getAttribute(NAME);

		// A missing IGNOREABLE gives an empty string and so false. Boolean.valueOf returns true
		// only for "true" in any case, so a value such as "yes" also gives false.
		String txt = edEl.getAttribute(IGNOREABLE);
		boolean ignoreable = (txt.length() > 0) ? Boolean.valueOf(txt).booleanValue() : false;

		NodeList nl = edEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element)nl.item(i);
				
				// If several DIALOGDESCRS children appear, the last one's attributes win. A
				// missing attribute on it yields an empty string.
				if (DIALOGDESCRS.equals(el.getTagName())) {
					popupRef = el.getAttribute(POPUPDESCREF);
					titleRef = el.getAttribute(TITLEDESCREF);
					msgRef = el.getAttribute(MSGDESCREF);
					okayRef = el.getAttribute(OKAYDESCREF);
					detailRef = el.getAttribute(DETAILDESCREF);
					detailTitleRef = el.getAttribute(DETAILTILEDESCREF);
				} else {
					throw new Exception("illegal tag in ERRORDIALOG: " + el.getTagName());
				}
			}
		}
		
		return new HSTE_ErrorDialog(name, ignoreable, popupRef, titleRef, msgRef, okayRef, detailRef, detailTitleRef);
	}

	public static boolean isElement(Element el) {
		return ERRORDIALOG.equals(el.getTagName());
	}

	public static ElementParser getElementParser() {
		return new ElementParserImpl();
	}

	/**
	 * Adapter that exposes the private parse to generic code through ElementParser.
	 */
	static class ElementParserImpl implements ElementParser {
		public boolean isElement(Element el) { return HSTE_ErrorDialog.isElement(el); }
		public SLIMContainer parse(Element el) throws Exception { return HSTE_ErrorDialog.parse(el); }
	}

}
