package com.sap.tools.ant.copyx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * represents a <resolve ...> element in the Xml metafile
 */
public class ResolveProperty {

	private Element element;

	private String name= null;

	private String value= null;

	ResolveProperty(final Element pElemet) {
		element= pElemet;
	}

	/**
	 * Requires the param, property and default attributes. Each missing one raises its own error.
	 */
	void load(final Properties params) throws CopyxException {

		if (element.hasAttribute("param")) {
			final String param= element.getAttribute("param");
			if (element.hasAttribute("property")) {
				name= element.getAttribute("property");
				if (element.hasAttribute("default")) {
					final String defaultValue= element.getAttribute("default");
					// get the map elements
					final List mapElementList= Util.getChildElementsByTagName(element, "map");
					final Iterator meIterator= mapElementList.iterator();

					// put all param values in the map
					final Map map= new HashMap();

					while (meIterator.hasNext()) {
						final Element mapElement= (Element) meIterator.next();
						final String paramValueString= mapElement.getAttribute("value");
						// This local shadows the field, hence this.value below.
						final String value= Util.getTextValue(mapElement);
						// if paramValueString contains ',' split it 
						// and use for each value this text section
						final StringTokenizer tokenizer= new StringTokenizer(paramValueString, ",");
						while (tokenizer.hasMoreElements()) {
							map.put(tokenizer.nextElement(), value);
						}
					}

					// resolve the param value with the equivalent map entry,
					// falling back to the default value
					if (params.containsKey(param)) {

						if (map.containsKey(params.getProperty(param))) {
							this.value= (String) map.get(params.getProperty(param));
						} else {
							this.value= defaultValue;
						}
					} else {
						this.value= defaultValue;
					}
                    element = null;
				} else {
                    element = null;
					throw new CopyxException("default attribute missing in resolve tag.");
				}
			} else {
                element = null;
				throw new CopyxException("property attribute missing in resolve tag.");
			}
		} else {
            element = null;
			throw new CopyxException("param attribute missing in resolve tag.");
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
