/*
 * Represents a SUBMENU element made of an optional component description for the submenu itself
 * and an optional ITEMLIST of its entries. parse accepts only these two kinds of child. Since an
 * ITEMLIST may hold further submenus, the parse and write calls recurse through HSTX_ItemList.
 * appendLangElement and addSLIMElements forward to whichever parts are present.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HSTX_SubMenu implements SLIMContainer {
    private HSTX_CompDescr  comp;
    private HSTX_ItemList   itemList;
    
    private static final String SUBMENU = "SUBMENU";

    private HSTX_SubMenu( HSTX_CompDescr comp, HSTX_ItemList itemList ) {
        this.comp = comp;
        this.itemList = itemList;
    }

    public Node appendLangElement( Element parentEl, String[] langs ) {
        Element    smEl = DOMBuilder.appendElement( parentEl, SUBMENU );

        // The description, when present, is written before the item list, whatever the child order
        // in the parsed input.
        if ( comp != null )
            comp.appendLangElement( smEl, langs );
        if ( itemList != null )
            itemList.appendLangElement( smEl, langs );

        return smEl;
    }

    public void addSLIMElements( Vector vec ) {
        // Entries are gathered from the description first, then from the item list, in list order.
        if ( comp != null )
            comp.addSLIMElements( vec );
        if ( itemList != null )
            itemList.addSLIMElements( vec );
    }

    protected static HSTX_SubMenu parse( Element smEl ) 
        throws Exception {

        Element             el;
        HSTX_CompDescr      comp      = null;
        HSTX_ItemList       itemList  = null;

        NodeList nl = smEl.getChildNodes();

        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                el = (Element) nl.item(i);

                // A repeated description or item list replaces the earlier one, so only the last
                // of each kind is kept.
                if ( HSTX_CompDescr.isElement(el) )
                    comp = HSTX_CompDescr.parse( el );
                else if ( HSTX_ItemList.isElement(el) )
                    itemList = HSTX_ItemList.parse( el );
                else
                    throw new Exception("illegal tag in " + SUBMENU +": " + el.getTagName());
                
            }
        }
        // Either part may be null if its child element was absent.
        return new HSTX_SubMenu( comp, itemList );
    }
    
    public static boolean isElement( Element el ) {
        return( SUBMENU.equals(el.getTagName()) );
    }
}
