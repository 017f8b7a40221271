/*
 * Base for parsed elements that need a name: the constructor stores the DOM element and throws
 * CopyxException when the name attribute is missing or empty.
 */
package com.sap.tools.ant.copyx;

import org.w3c.dom.Element;

/**
 * base class representing general elements with attribute
 * "name"
 */
public class NamedElement {

    protected String name;

    protected Element element;

    NamedElement(final Element pElement) throws CopyxException {
        element= pElement;
        name= element.getAttribute("name");
        if (name.equals("")) {
            throw new CopyxException("Name attr missing.");
        }
    }

    public String getName() {
        return name;
    }

}
