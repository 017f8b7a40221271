/*
 * Represents a SEPARATOR menu entry, which carries no data: parse ignores the element's content
 * and appendLangElement writes back an empty SEPARATOR element.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HSTX_Separator implements SLIMContainer {
    // no components here
    
    private static final String SEPARATOR = "SEPARATOR";

    private HSTX_Separator( ) {
    }

    /**
     * Adds nothing, since a separator has no text entries.
     */
    public void addSLIMElements( Vector vec ) {
    }

    public Node appendLangElement( Element parentEl, String[] langs ) {
        return DOMBuilder.appendElement( parentEl, SEPARATOR );
    }

    protected static HSTX_Separator parse( Element itEl ) 
        throws Exception {

        return new HSTX_Separator( );
    }

    protected static boolean isElement( Element el ) {
        return ( SEPARATOR.equals(el.getTagName()) );
    }

}
