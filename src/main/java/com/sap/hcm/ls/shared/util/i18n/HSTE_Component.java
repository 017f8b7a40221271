/*
 * Models one COMPDESCR element. parse reads its attributes and its language description children
 * into an instance, and appendLangElement writes the instance back as XML for a given set of
 * languages. Each instance owns three SLIMElement views (title, tooltip and F1 help) built over
 * the same name and per-language description array, and addSLIMElements hands them to a collector.
 * The views read the outer fields live, so a value set through any view, including one that grows
 * langDescs via createLangDesc, shows up in the other views and in later XML output.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * This class represents the COMPDESCR element.
  * It contains a description of a resource.
  */
public class HSTE_Component 
			implements SLIMContainer {

	private String name;
	private DataValue type;
	/**
	 * Maximum text length. It stays 0 when MAXLEN is absent and is written out as it stands.
	 */
	private int maxLen;
	private String comment;
	private String orient;
	private String iconRef;
	private String helpRef;
	/**
	 * One entry per language. createLangDesc replaces this array with a longer copy when it adds a
	 * language, so do not keep a reference to an older array.
	 */
	private HSTX_LangDesc[] langDescs;
	
	private SLIMElement titleSLIM;
	private SLIMElement tooltipSLIM;
	private SLIMElement helpSLIM;
	
	private final static String COMPDESCR = "COMPDESCR";
	private final static String NAME = "NAME";
	private final static String TYPE = "TYPE";
	private final static String MAXLEN = "MAXLEN";
	private final static String COMMENT = "COMMENT";
	private final static String ORIENTATION = "ORIENTATION";
	private final static String ICONREF = "ICONREF";
	private final static String HELPREF = "HELPREF";
	private final static String LANG = "LANG";

	private HSTE_Component(String name, DataValue type, int maxLen, String comment, String orient, String iconRef, String helpRef, HSTX_LangDesc[] langDescs) {
		this.name		= name;
		this.type		= type;
		this.maxLen		= maxLen;
		this.comment 	= comment;
		this.orient		= orient;
		this.iconRef	= iconRef;
		this.helpRef	= helpRef;
		this.langDescs	= langDescs;
		
		// The views are created once here, so every addSLIMElements call hands out the same three
		// objects.
		titleSLIM = new TitleSLIMEl();
		tooltipSLIM = new TooltipSLIMEl();
		helpSLIM = new HelpSLIMEl();
	}

	public Node appendLangElement(Element parentEl, String[] langs) {
		Element	ceEl = DOMBuilder.appendElement(parentEl, COMPDESCR);
		
		ceEl.setAttribute(NAME, name);
		
		ceEl.setAttribute(TYPE, type.getToken());

		// MAXLEN is always written, even when it is 0, while each optional attribute below is
		// written only when non-empty.
		ceEl.setAttribute(MAXLEN, Integer.toString(maxLen));

		if (comment != null && comment.length() > 0)
			ceEl.setAttribute(COMMENT, comment);

		if (orient != null && orient.length() > 0)
			ceEl.setAttribute(ORIENTATION, orient);

		if (iconRef != null && iconRef.length() > 0)
			ceEl.setAttribute(ICONREF, iconRef);

		if (helpRef != null && helpRef.length() > 0)
			ceEl.setAttribute(HELPREF, helpRef);

		// Holds the last appended entry with an empty LANG attribute and the last with a non-empty
		// one. Entries whose appendLangElement returns null are skipped.
		Element nullEl = null;
		Element langEl = null;
		for (int i = 0; i < langDescs.length; i++) {
			Element el = langDescs[i].appendLangElement(ceEl, langs);
			if (el != null) {
				// DOM getAttribute yields an empty string for a missing attribute, so an entry
				// without LANG counts as the language-neutral one.
				if (el.getAttribute(LANG).length() > 0)
					langEl = el;
				else
					nullEl = el;
			}
		}
		// the entry without a language is dropped when a language-specific one was written
		if (nullEl != null && langEl != null)
			ceEl.removeChild(nullEl);

		return ceEl;
	}

	public void addSLIMElements(Vector vec) {
		vec.addElement(titleSLIM);
		vec.addElement(tooltipSLIM);
		vec.addElement(helpSLIM);
	}

	protected static HSTE_Component parse(Element ceEl) throws Exception {
		int maxLen = 0;
		// Defaults used when the attribute is missing: the content type's default value, which
		// findValue also receives as its second argument, and a length of 0.
		DataValue type = SLIMTypes.CONTENTTYPE.getDefaultValue();
		
		Vector vec = new Vector();
		
		String name = ceEl.getAttribute(NAME);

		String s = ceEl.getAttribute(TYPE);
		if (s != null && s.length() > 0)
			type = SLIMTypes.CONTENTTYPE.findValue(s, type);

		// Integer.parseInt throws NumberFormatException on non-numeric text such as "ten", and
		// that exception leaves parse.
		s = ceEl.getAttribute(MAXLEN);
		if (s != null && s.length() > 0)
			maxLen = Integer.parseInt(s);

		// Missing optional attributes come back as empty strings, which appendLangElement omits
		// just like nulls.
		String comment = ceEl.getAttribute(COMMENT);
		String orient = ceEl.getAttribute(ORIENTATION);
		String iconRef = ceEl.getAttribute(ICONREF);
		String helpRef = ceEl.getAttribute(HELPREF);

		NodeList nl = ceEl.getChildNodes();
		// Only element children are checked, so text and comment nodes are skipped. Any element
		// that is not a language description aborts parsing.
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element)nl.item(i);
				
				if (HSTX_LangDesc.isElement(el)) {
					vec.addElement(HSTX_LangDesc.parse(el));
				} else {
					throw new Exception("illegal tag in COMPDESCR: " + el.getTagName());
				}
			}
		}

		HSTX_LangDesc[] langDescs = new HSTX_LangDesc[vec.size()];
		vec.copyInto(langDescs);
		
		return new HSTE_Component(name, type, maxLen, comment, orient, iconRef, helpRef, langDescs);
	}

	public static boolean isElement(Element el) {
		return COMPDESCR.equals(el.getTagName());
	}

	public static ElementParser getElementParser() {
		return new ElementParserImpl();
	}

	static class ElementParserImpl implements ElementParser {
		public boolean isElement(Element el) { return HSTE_Component.isElement(el); }
		public SLIMContainer parse(Element el) throws Exception { return HSTE_Component.parse(el); }
	}

	/**
	 * Returns the description for lang, treating null as the empty code. If none matches, it
	 * appends a new entry with only the language set; for example, two entries plus an unknown
	 * lang give a three-entry array whose last slot is the new object. It never returns null.
	 */
	private HSTX_LangDesc createLangDesc(String lang) {
		HSTX_LangDesc ldEl = null;
	
		if (lang == null)
			lang = "";
	
		for (int i = 0; i < langDescs.length; i++) {
			if (langDescs[i].isLang(lang)) {
				ldEl = langDescs[i];
				break;
			}
		}
	
		if (ldEl == null) {
			HSTX_LangDesc[] ldEls = new HSTX_LangDesc[langDescs.length + 1];
	
			System.arraycopy(langDescs, 0, ldEls, 0, langDescs.length);
	
			ldEl = new HSTX_LangDesc(lang, null, null, null, null, null, null);
			ldEls[langDescs.length] = ldEl;
	
			langDescs = ldEls;
		}
	
		return ldEl;
	}
	
	/**
	 * Title view. Its full name is the plain component name, and its type, length and comment read
	 * from and write back to the outer fields.
	 */
	class TitleSLIMEl implements SLIMElement {
		public String getName()			{ return SLIM_Document.getSLIM_ID(getFullName()); }
		public String getFullName()		{ return name; }
		public DataValue getType()		{ return type; }
		/**
		 * Returns the title of the first entry whose isLang accepts lang, or null when no entry
		 * does.
		 */
		public String getValue(String lang) {
			for (int i = 0; i < langDescs.length; i++) {
				if (langDescs[i].isLang(lang))
					return langDescs[i].getTitle();
			}
			return null;
		}
		public String getComment()		{ return comment; }
		public int getMaxLength()		{ return maxLen; }

		public void setType(DataValue type)			{ HSTE_Component.this.type = type; }
		public void setMaxLength(int maxLen)		{ HSTE_Component.this.maxLen = maxLen; }
		public void setComment(String comment)		{ HSTE_Component.this.comment = comment; }

		/**
		 * Creates the language entry when it is missing, so later lookups and output include the
		 * new language.
		 */
		public void setValue(String lang, String value) {
			HSTX_LangDesc ldEl = createLangDesc(lang);
			if (ldEl != null)
				ldEl.setTitle(value);
		}
	}

	/**
	 * Tooltip view with a fixed type and a length of 0. For example, component SAVE gets the full
	 * name SAVE_TOOLTIP. Its type, length and comment setters do nothing.
	 */
	class TooltipSLIMEl implements SLIMElement {
		public String getName()			{ return SLIM_Document.getSLIM_ID(getFullName()); }
		public String getFullName()		{ return name + "_TOOLTIP"; }
		public DataValue getType()		{ return SLIMTypes.TOOLTIP_TYPE; }
		public String getValue(String lang) {
			for (int i = 0; i < langDescs.length; i++) {
				if (langDescs[i].isLang(lang))
					return langDescs[i].getTooltip();
			}
			return null; }
		public String getComment()		{ return "tooltip to " + name; }
		public int getMaxLength()		{ return 0; }

		public void setType(DataValue type)			{ }
		public void setMaxLength(int maxLen)		{ }
		public void setComment(String comment)		{ }

		public void setValue(String lang, String value) {
			HSTX_LangDesc ldEl = createLangDesc(lang);
			if (ldEl != null)
				ldEl.setTooltip(value);
		}
	}
	
	/**
	 * F1 help view whose value is each language's help URL. For component SAVE the full name is
	 * SAVE.html. Its setters for type, length and comment do nothing.
	 */
	class HelpSLIMEl implements SLIMElement {
		public String getName()			{ return SLIM_Document.getSLIM_ID(getFullName()); }
		public String getFullName()		{ return name + ".html"; }
		public DataValue getType()		{ return SLIMTypes.F1HELP_TYPE; }
		public String getValue(String lang) {
			for (int i = 0; i < langDescs.length; i++) {
				if (langDescs[i].isLang(lang))
					return langDescs[i].getHelpURL();
			}
			return null; }
		public String getComment()		{ return "F1 help to " + name; }
		public int getMaxLength()		{ return 0; }

		public void setType(DataValue type)			{ }
		public void setMaxLength(int maxLen)		{ }
		public void setComment(String comment)		{ }

		public void setValue(String lang, String value) {
			HSTX_LangDesc ldEl = createLangDesc(lang);
			if (ldEl != null)
				ldEl.setHelpURL(value);
		}
	}

}
