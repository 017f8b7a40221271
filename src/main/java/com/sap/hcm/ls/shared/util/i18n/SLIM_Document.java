/*
 * Reads and writes SLIM XML text files: a "slim" root with a slimEd version, a header, and a body
 * of loGrp groups holding lo entries. Parsing runs from the stream through DOMReader into
 * parse(Document), which checks the root and the version and reads the header. It then passes each
 * body through parseBODY, parseElementGroup and parseElement, which add SLIMElementImpl entries to
 * slimVector. createSLIM goes the other way: it groups elements by type token, then writes the
 * header and one loGrp per group. createSLIMDocument builds that DOM and parses it straight back.
 * Every parsed element shares the document's STE_General, whose content language decides whether a
 * value can be read or set.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SLIM_Document represents the local memory / file representation of SLIM
 * elements.
 */
public class SLIM_Document {

	/**
	 * Header shared by every SLIMElementImpl of this document; getValue and setValue compare the
	 * requested language against its content language.
	 */
	private STE_General general;
	private Vector slimVector;
	/**
	 * Raw byte arrays added only through addZElementData; kept apart from slimVector and never
	 * filled by parsing.
	 */
	private Vector zElData;

	/**
	 * Names longer than this are left out when writing; getSLIM_ID shortens them to fit within it.
	 */
	private static final int SLIM_NAME_MAX = 32;

	private static final String SLIM_VERSION = "1.0";

	private static final String _SLIM = "slim";

	private static final String _SLIMED = "slimEd";

	private static final String _BODY = "body";

	private static final String _LOGRP = "loGrp";

	private static final String _GRPCLASS = "grpClass";

	private static final String _TEXTTYPE = "textType";

	private static final String _GRPNAME = "grpName";

	private static final String _LO = "lo";

	private static final String _TK = "tK";

	private static final String _MAXL = "maxL";

	private static final String _LOC = "loC";

	private static final String _LOLI = "loLI";

	private static final String _LON = "loN";

	private SLIM_Document(STE_General general) {
		this.general = general;
		this.slimVector = new Vector();
		this.zElData = new Vector();
	}

	public SLIMElement[] getSLIMElements() {
		// Copies into a new array so callers cannot change the size of slimVector.
		SLIMElement[] slims = new SLIMElement[slimVector.size()];
		slimVector.copyInto(slims);
		return slims;
	}

	public void addZElementData(byte[] data) {
		zElData.addElement(data);
	}

	public byte[][] getZElementDatas() {
		byte[][] datas = new byte[zElData.size()][];
		zElData.copyInto(datas);
		return datas;
	}

	/**
	 * Names of up to 32 characters come back unchanged. Longer ones keep their first 23
	 * characters, then "_" and the hex hashCode of the full name (at most 8 digits), giving at
	 * most 32 characters; for example, a 40-character name becomes 23 + 1 + up to 8 characters.
	 */
	protected static String getSLIM_ID(String name) {
		String id;
		if (name.length() > SLIM_NAME_MAX) {
			id = new StringBuffer().append(name.substring(0, SLIM_NAME_MAX - 9))
					.append("_").append(Integer.toHexString(name.hashCode()))
					.toString();
		} else {
			id = name;
		}
		return id;
	}

	private void addSLIMElement(SLIMElement slime) {
		slimVector.addElement(slime);
	}

	// access general header
	public STE_General getGeneral() {
		return general;
	}

	// *********************************************************************
	// PARSE DOCUMENT
	// *********************************************************************

	public static SLIM_Document parse(InputStream is) throws Exception {
		return parse(com.sap.hcm.ls.shared.util.DOMReader.parse(is, false, true));
	}

	private static SLIM_Document parse(Document doc) throws Exception {
		SLIM_Document slimDoc = null;
		STE_General general = null;
		Element el = doc.getDocumentElement();
		// The root must be named "slim", or the document is rejected before any child is read.
		if (!_SLIM.equals(el.getTagName()))
			throw new Exception(new StringBuffer().append(
					"illegal document type: ").append(el.getTagName())
					.toString());

		// The slimEd attribute must equal "1.0" exactly; an absent attribute gives a non-matching
		// value and is rejected.
		if (!SLIM_VERSION.equals(el.getAttribute(_SLIMED)))
			throw new Exception(new StringBuffer().append(
					"unsupported version: ").append(el.getAttribute(_SLIMED))
					.toString());

		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				el = (Element) nl.item(i);
				// A header must come before the body, because the body branch needs it. A later
				// header replaces only the local variable, not the header already held by slimDoc.
				if ("header".equals(el.getTagName()))
					general = STE_General.parseSLIM(el);
				else if (_BODY.equals(el.getTagName())) {
					if (general == null)
						throw new Exception("missing SLIM header");
					// Checked here because SLIMElementImpl.getValue and setValue depend on the
					// header's content language.
					if (general.getContentLang() == null)
						throw new Exception(
								"missing or unknown contentLC in SLIM header");
					// Several body elements feed one shared document, so their entries are
					// appended in the order they occur.
					if (slimDoc == null)
						slimDoc = new SLIM_Document(general);
					parseBODY(el, slimDoc);
				}
			}
		}
		// Covers documents that never reach the body branch, either with no header at all or with
		// no body.
		if (general == null)
			throw new Exception("missing SLIM header");
		if (slimDoc == null)
			throw new Exception("missing SLIM body");

		return slimDoc;
	}

	private static void parseBODY(Element bodyEl, SLIM_Document slimDoc)
			throws Exception {
		NodeList nl = bodyEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element) nl.item(i);
				// Children of body other than loGrp are skipped without error.
				if (_LOGRP.equals(el.getTagName()))
					parseElementGroup(el, slimDoc);
			}
		}
	}

	private static void parseElementGroup(Element grpEl, SLIM_Document slimDoc)
			throws Exception {
		// Only grpClass "textType" is accepted; any other class aborts the whole parse.
		if (!_TEXTTYPE.equals(grpEl.getAttribute(_GRPCLASS)))
			throw new Exception(new StringBuffer().append(
					"unsupported grpClass: ").append(
					grpEl.getAttribute(_GRPCLASS)).toString());

		// The grpName must be a known CONTENTTYPE token, and the DataValue it resolves to becomes
		// the type of every lo in the group.
		DataValue type = SLIMTypes.CONTENTTYPE
				.findValue(grpEl.getAttribute(_GRPNAME));
		if (type == null)
			throw new Exception(new StringBuffer().append(
					"unsupported grpName: ").append(
					grpEl.getAttribute(_GRPNAME)).toString());

		NodeList nl = grpEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				Element el = (Element) nl.item(i);
				if (_LO.equals(el.getTagName()))
					parseElement(el, type, slimDoc);
			}
		}
	}

	private static void parseElement(Element loEl, DataValue type,
			SLIM_Document slimDoc) throws Exception {
		String name, value = null, comment = null;
		int maxLen = 0;
		Element el;
		NodeList nl;
		String s;

		name = loEl.getAttribute(_TK);
		// An absent or blank maxL leaves maxLen at 0; a non-numeric value throws
		// NumberFormatException out of parse.
		s = loEl.getAttribute(_MAXL);
		if (s != null) {
			s = s.trim();
			if (s.length() > 0)
				maxLen = Integer.parseInt(s);
		}

		// When loC or loN repeats, the last one wins; with no loC the value stays null.
		nl = loEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				el = (Element) nl.item(i);
				if (_LOC.equals(el.getTagName()))
					value = convertFromSLIM(DOMReader.getElementText(el));
				else if (_LOLI.equals(el.getTagName())) {
					NodeList nl2 = el.getChildNodes();
					for (int j = 0; j < nl2.getLength(); j++) {
						if (nl2.item(j) instanceof Element) {
							el = (Element) nl2.item(j);
							if (_LON.equals(el.getTagName()))
								comment = DOMReader.getElementText(el);
						}
					}
				}
			}
		}
		// Created through slimDoc.new so that the element is bound to slimDoc's header.
		slimDoc.addSLIMElement(slimDoc.new SLIMElementImpl(name, type, maxLen,
				value, comment));
	}

	// *********************************************************************
	// implementation for class SLIMElement
	// *********************************************************************

	class SLIMElementImpl implements SLIMElement {

		private String name;
		private DataValue type;
		private int maxLen;
		private String value;
		private String comment;

		SLIMElementImpl(String name, DataValue type, int maxLen, String value,
				String comment) {
			this.name = name;
			this.type = type;
			this.maxLen = maxLen;
			this.value = value;
			this.comment = comment;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the plain name, the same as getName.
		 */
		public String getFullName() {
			return name;
		}

		public DataValue getType() {
			return type;
		}

		public String getValue(String lang) {
			// Only the header's content language gives the stored value; any other language
			// returns null.
			if (general.isContentLang(lang))
				return value;
			else
				return null;
		}

		public String getComment() {
			return comment;
		}

		public int getMaxLength() {
			return maxLen;
		}

		public void setType(DataValue type) {
			this.type = type;
		}

		public void setMaxLength(int maxLen) {
			this.maxLen = maxLen;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setValue(String lang, String value) {
			// A value for any language other than the content language is dropped silently.
			if (general.isContentLang(lang))
				this.value = value;
		}

	}

	// *********************************************************************
	// FACTORY METHODS
	// *********************************************************************

	protected static SLIM_Document createSLIMDocument(STE_General general,
			SLIMElement[] elements, String release, String lang)
			throws Exception {
		// Because the built DOM is parsed again, ignored groups, over-long names and blank values
		// do not appear in the result, and the result's header comes from what appendSLIMHeader
		// wrote.
		return parse(createSLIM(general, elements, release, lang));
	}

	// *********************************************************************
	// CREATE SLIM
	// *********************************************************************

	protected static Document createSLIM(STE_General general,
			SLIMElement[] elements, String release, String lang)
			throws Exception {
		Document doc;
		Element rootEl, el;
		Enumeration enumeration;
		Hashtable slimGroups;
		Vector vec;

		// Grouping first lets each type produce exactly one loGrp.
		slimGroups = groupElements(elements);

		doc = DOMBuilder.createNewDocument(true);
		rootEl = doc.createElement(_SLIM);
		rootEl.setAttribute(_SLIMED, SLIM_VERSION);
		doc.appendChild(rootEl);

		// The header is written before the body, which is the order parse(Document) requires.
		general.appendSLIMHeader(rootEl, release, lang);
		el = DOMBuilder.appendElement(rootEl, _BODY);
		// Hashtable key order is unspecified, so the order of loGrp groups in the output is not
		// fixed.
		enumeration = slimGroups.keys();
		while (enumeration.hasMoreElements()) {
			String type = (String) enumeration.nextElement();
			// Elements of IGNORE_TYPE never reach the output.
			if (SLIMTypes.IGNORE_TYPE.getToken().equals(type))
				continue;
			vec = (Vector) slimGroups.get(type);
			appendSLIMGroup(el, type, vec, lang);
		}
		return doc;
	}

	/*
	 * place SLIMElements into hashtable by group (type)
	 * 
	 * the groups are build dependend on their type, where the type determines
	 * the group.
	 */
	private static Hashtable groupElements(SLIMElement[] elements) {
		Hashtable groups;
		Vector vec;
		DataValue[] vals;

		groups = new Hashtable();

		// Every CONTENTTYPE token gets a vector, so types without elements still produce an empty
		// loGrp. Each element's type token must be one of these tokens, or get returns null.
		vals = SLIMTypes.CONTENTTYPE.getAllDataValues();
		int i;
		for (i = 0; i < vals.length; i++) {
			groups.put(vals[i].getToken(), new Vector());
		}
		for (i = 0; i < elements.length; i++) {
			vec = (Vector) groups.get(elements[i].getType().getToken());
			vec.addElement(elements[i]);
		}
		return groups;
	}

	/*
	 * append a group of elements; elements with too long names or without a
	 * value are skipped
	 */
	private static Node appendSLIMGroup(Element parentEl, String type,
			Vector elements, String lang) {
		Element grpEl;
		SLIMElement slime;

		// The group token must be non-empty. Groups whose token starts with 'Z' write an empty loC
		// instead of the text value.
		boolean isZType = (type.charAt(0)=='Z');		
		
		grpEl = DOMBuilder.appendElement(parentEl, _LOGRP);
		grpEl.setAttribute(_GRPCLASS, _TEXTTYPE);
		grpEl.setAttribute(_GRPNAME, type);

		for (int i = 0; i < elements.size(); i++) {
			slime = (SLIMElement) elements.elementAt(i);
			// Over-long names are reported on standard output and left out, not shortened.
			if (slime.getName().length() > SLIM_NAME_MAX)
				System.out.println(new StringBuffer().append("name: ").append(
						slime.getName()).append(" is longer ").append(
						SLIM_NAME_MAX).append(
						" and will not be included in SLIM file")
						.toString());
			else {
				// The value is read for the requested language; null or whitespace-only values
				// produce no lo entry.
				if (slime.getValue(lang) != null
						&& slime.getValue(lang).trim().length() > 0)
					appendSLIMElement(grpEl, isZType, slime, lang);
			}
		}
		return grpEl;
	}

	/*
	 * append one element to the current document row
	 */
	private static Node appendSLIMElement(Element parentEl, 
			boolean isZType, SLIMElement slime, String lang) {
		Element loEl, el;
		loEl = DOMBuilder.appendElement(parentEl, _LO);
		loEl.setAttribute(_TK, slime.getName());
		// maxL is always written, as "0" when no limit is set.
		loEl.setAttribute(_MAXL, Integer.toString(slime.getMaxLength()));
		if (isZType)
			DOMBuilder.appendElement(loEl, _LOC);
		else
			DOMBuilder.appendTextElement(loEl, _LOC, convert2SLIM(slime.getValue(lang)));
		el = DOMBuilder.appendElement(loEl, _LOLI);
		// loLI and loN are always written, so each lo has the same structure even when there is no
		// comment.
		if (slime.getComment() == null)
			DOMBuilder.appendElement(el, _LON);
		else
			DOMBuilder.appendTextElement(el, _LON, slime.getComment());
		return loEl;
	}

	/*
	 * convert to SLIM representation.
	 * 
	 * This implementation converts the new line character to '\n'.
	 */
	private static String convert2SLIM(String s) {
		// Each newline becomes a backslash followed by n, so a newline between a and b becomes the
		// 4 characters a, backslash, n, b. A backslash already followed by n is copied unchanged
		// and therefore reads back as a newline.
		if (s != null) {
			StringBuffer sb = new StringBuffer();
			char c;
			for (int i = 0; i < s.length(); i++) {
				c = s.charAt(i);
				if (c == '\n')
					sb.append("\\n");
				else
					sb.append(c);
			}
			s = sb.toString();
		}
		return s;
	}

	/*
	 * convert from SLIM representation.
	 * 
	 * This implementation converts the two characters '\n' (backslash, n)
	 * to the new line character
	 */
	private static String convertFromSLIM(String s) {
		if (s != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// The bounds check keeps a trailing lone backslash as it is; i++ skips the
				// consumed n, so x, backslash, n, y becomes x, newline, y.
				if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
					sb.append("\n");
					i++;
				} else
					sb.append(c);
			}
			s = sb.toString();
		}
		return s;
	}
}
