/*
 * Represents one menu entry whose tag is MENUITEM, CHECKITEM or RADIOITEM, keeping the tag name
 * and an optional component description. parse records the tag as itemType so that
 * appendLangElement can write the same tag back. Both appendLangElement and addSLIMElements
 * forward to the description when there is one.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HSTX_Item implements SLIMContainer {
    private String            itemType;
    private HSTX_CompDescr    compDescr;
    
    private static final String MENUITEM   = "MENUITEM";
    private static final String CHECKITEM  = "CHECKITEM";
    private static final String RADIOITEM  = "RADIOITEM";

    private HSTX_Item( String itemType, HSTX_CompDescr compDescr ) {
        this.itemType = itemType;
        this.compDescr = compDescr;
    }

    public void addSLIMElements( Vector vec ) {
        if ( compDescr != null )
            compDescr.addSLIMElements( vec );
    }

    public Node appendLangElement( Element parentEl, String[] langs ) {
        Node    itEl = DOMBuilder.appendElement( parentEl, itemType );

        if ( compDescr != null )
            compDescr.appendLangElement( (Element) itEl, langs );

        return itEl;
    }

    protected static HSTX_Item parse( Element itEl ) 
        throws Exception {

        Element                    el;
        HSTX_CompDescr           compDescr    = null;
        
        NodeList nl = itEl.getChildNodes();

        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                el = (Element) nl.item(i);

                if ( !HSTX_CompDescr.isElement( el ) )
                    throw new Exception("illegal tag in " + itEl.getTagName() + ": " 
                        + el.getTagName());
            
                // Each valid child replaces the previous one, so with several description children
                // only the last is kept. With none, compDescr stays null and the item is written
                // as an empty element.
                compDescr = HSTX_CompDescr.parse( el );
            }
        }
        // itemType is taken from the tag, so writing reproduces the kind of item that was read.
        return new HSTX_Item( itEl.getTagName(), compDescr );
    }

    protected static boolean isElement( Element el ) {
        return ( MENUITEM.equals(el.getTagName()) || CHECKITEM.equals(el.getTagName()) ||
                 RADIOITEM.equals(el.getTagName()) );
    }

}
