/*
 * Holds the ordered entries of an ITEMLIST element, each an item, a submenu or a separator, all
 * handled through the SLIMContainer interface. parse sends each element child to the matching
 * class and rejects anything else. appendLangElement and addSLIMElements walk the entries in the
 * same order.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HSTX_ItemList implements SLIMContainer {
    /**
     * Never null after parse; an ITEMLIST with no element children yields an empty array.
     */
    private SLIMContainer[] items;
    
    private static final String ITEMLIST   = "ITEMLIST";

    protected HSTX_ItemList( SLIMContainer[] items ) {
        this.items = items;
    }

    public void addSLIMElements( Vector vec ) {
        for (int i=0; i<items.length; i++)
            items[i].addSLIMElements( vec );
    }

    public Node appendLangElement( Element parentEl, String[] langs ) {
        Element    ilEl = DOMBuilder.appendElement( parentEl, ITEMLIST );

        // Entries are written in parse order under one new ITEMLIST element.
        for (int i=0; i<items.length; i++)
            items[i].appendLangElement( ilEl, langs );

        return ilEl;
    }

    protected static HSTX_ItemList parse( Element ilEl ) 
        throws Exception {

        Element           el;
        Vector            vec    = new Vector();
        
        NodeList nl = ilEl.getChildNodes();

        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                el = (Element) nl.item(i);
                
                // Submenus parse their own ITEMLIST in turn, so nested menus recurse through this
                // method to any depth.
                if (HSTX_Item.isElement(el))
                    vec.addElement(HSTX_Item.parse( el ));
                else if (HSTX_SubMenu.isElement(el))
                    vec.addElement(HSTX_SubMenu.parse( el ));
                else if (HSTX_Separator.isElement(el))
                    vec.addElement(HSTX_Separator.parse( el ));
                else
                    throw new Exception("illegal tag in ITEMLIST: " + el.getTagName());

            }
        }
        
        SLIMContainer[] items = new SLIMContainer[vec.size()];
        vec.copyInto(items);
        
        return new HSTX_ItemList(items);
    }
    
    public static boolean isElement( Element el ) {
        return( ITEMLIST.equals(el.getTagName()) );
    }
}
