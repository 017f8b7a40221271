/*
 * Parses an XML stream into a DOM without validation, reads the text of child elements, and
 * expands ${name} references in Properties. getNodeValue combines getChildElementsByTagName and
 * getTextValue. resolveProperties calls resolveValue in passes until no value holds a reference.
 * No state is shared between calls.
 */
package com.sap.tools.ant.copyx;

public class Util  {
	
	public static org.w3c.dom.Document
	getDocument(java.io.InputStream pIs)
	{
		// doc stays null when parsing fails, because errors are printed to stderr instead of
		// thrown, so callers must check for null.
		org.w3c.dom.Document doc = null;
		try {
			javax.xml.parsers.DocumentBuilderFactory dbFactory =
				javax.xml.parsers.DocumentBuilderFactory.newInstance();
			dbFactory.setValidating(false);
			javax.xml.parsers.DocumentBuilder db =
					dbFactory.newDocumentBuilder();
			// External entities are resolved to blank content.
			db.setEntityResolver(new org.xml.sax.EntityResolver() {
				// Answering every entity lookup with a single space means DOCTYPE references are
				// never fetched from outside.
				public org.xml.sax.InputSource resolveEntity(String publicId,
												String systemId) {
					return new org.xml.sax.InputSource(
							new java.io.StringReader(" "));
				}
			});
			doc = db.parse(pIs);
		} catch (java.io.IOException ioe) {
		    	System.err.println("Error:" + ioe.getMessage());
		} catch (org.xml.sax.SAXException sxe) {
			System.err.println("Error:" + sxe.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException pce) {
			// Parser with specified options can't be built
			System.err.println("Error:" + pce.getMessage());
		} finally {
			// The stream is closed on every path, so the caller must not reuse pIs.
			try {
				pIs.close();
			} catch (java.io.IOException e) {
				// nothing to throw here
				System.err.println("Warning: Util.java: Error reading xml: "
						+ e.getMessage());
			}
		}
		return doc;
	}
	
	public static java.util.List
	getChildElementsByTagName(org.w3c.dom.Element pElement, String pTagName)
	{
		java.util.List nList = new java.util.ArrayList();
		org.w3c.dom.NodeList childNodes = pElement.getChildNodes();
		// Only direct children are scanned, not deeper descendants, and text or comment nodes are
		// skipped.
		for (int i = 0; i < childNodes.getLength(); i++) {
			org.w3c.dom.Node child = childNodes.item(i);
			if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(pTagName)) {
					nList.add((org.w3c.dom.Element)child);
				}
			}
		}
		return nList;
	}

	public static String
	getTextValue(org.w3c.dom.Element pElement)
	{
		String result = "";
		if (pElement != null) {
			// Only the first child counts, so <a>x<!--c-->y</a> gives "x", and an empty element or
			// one starting with an element gives "".
			org.w3c.dom.Node node = pElement.getFirstChild();
			if (node != null 
				&& node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
				result = node.getNodeValue();
			}
		}
		return result;
	}
	
	public static String
	getNodeValue(org.w3c.dom.Element pElem, String pTag)
	{
		String result = "";
		try {
			// get(0) throws when no child has the tag, which leaves the result as "".
			org.w3c.dom.Element subElement = (org.w3c.dom.Element)
					Util.getChildElementsByTagName(pElem, pTag).get(0);
			result = Util.getTextValue(subElement);
		} catch (IndexOutOfBoundsException ioob) {
			// no elements
		}
		return result;
	}
	
	public static String
	resolveValue(String pValue, java.util.Properties pProps)
	{
		String result = pValue;
		org.apache.oro.text.perl.Perl5Util matcher = 
				new org.apache.oro.text.perl.Perl5Util();
		// Each key is replaced literally wherever it appears, e.g. "${a}/x" with a=lib gives
		// "lib/x", and references to absent keys stay as they are.
		if (matcher.match("m/\\$\\{.*?\\}/", pValue)) {
			for (java.util.Enumeration e = pProps.keys(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				String propValue = pProps.getProperty(key);
				result = result.replace("${" + key + "}", propValue);
			}
		}
		return result;
	}
	
	public static void
	resolveProperties(java.util.Properties pProps1) throws CopyxException
	{
		Util.resolveProperties(pProps1, null);
	}

	public static void
	resolveProperties(java.util.Properties pProps1,
					java.util.Properties pProps2) throws CopyxException
	{
		// The lookup pool holds pProps1 plus pProps2, and pProps2 wins when both contain a key.
		java.util.Properties resolveProps = new java.util.Properties();
		resolveProps.putAll(pProps1);
		if (pProps2 != null) {
			resolveProps.putAll(pProps2);
		}
		boolean needsResolve = false;
		org.apache.oro.text.perl.Perl5Util matcher = 
				new org.apache.oro.text.perl.Perl5Util();
		do {
			needsResolve = false;
			for (java.util.Enumeration e = pProps1.keys();
					e.hasMoreElements();) {
				String name = (String)e.nextElement();
				String value = pProps1.getProperty(name);
				// Only the first reference in a value is checked for existence before resolveValue
				// substitutes all known keys.
				if (matcher.match("m/\\$\\{(.*?)\\}/", value)) {
					String refProp = matcher.group(1);
					// Only a direct self-reference is detected here, e.g. a="${a}".
					if (value.indexOf("${" + name + "}") != -1) {
						throw new CopyxException(
								"Cyclic reference in  property " + name);
					}
					if (!resolveProps.containsKey(refProp)) {
						throw new CopyxException("Property "
								+ refProp
								+ " cannot be resolved.");
					}
					value = Util.resolveValue(value, resolveProps);
					// Updates the lookup pool too, unless pProps2 overrides the key, so properties
					// visited later in this pass see the resolved value.
					if (pProps2 == null || !pProps2.containsKey(name)) {
						resolveProps.put(name, value);
					}
					pProps1.put(name, value);
					// Another pass is run while a value still holds a reference, e.g. a=${b},
					// b=${c}, c=x when a is visited before b.
					if (matcher.match("m/\\$\\{.*?\\}/", value)) {
						needsResolve = true; // Iterate.
					}
				}
			}
		} while (needsResolve);
	}

}
