/*
 * Each parsed part adds its entries to a vector and writes its element under a parent.
 */
package com.sap.hcm.ls.shared.util.i18n;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface SLIMContainer {
    public void addSLIMElements( Vector vec );
    public Node appendLangElement( Element parentEl, String[] langs );
}
