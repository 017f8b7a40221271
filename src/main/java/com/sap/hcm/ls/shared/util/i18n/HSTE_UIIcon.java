package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An icon entry UI_ICON with a NAME and a KEYNAME. It has no language-dependent content, so langs
 * is ignored.
 */
public class HSTE_UIIcon implements SLIMContainer {

    private String name;
    private String keyname;
    
    //element tags
    private static final String UI_ICON = "UI_ICON";
    private static final String NAME    = "NAME";
    private static final String KEYNAME = "KEYNAME";
    
    private HSTE_UIIcon( String name, String keyname ) {
        this.name = name;
        this.keyname = keyname;
    }

    /** 
     * add the DOM element describing this icon to the given parent
     * element. The languages are not used here.
     */
    public Node appendLangElement( Element parentEl, String[] langs ) {
        Element   icEl = DOMBuilder.appendElement( parentEl, UI_ICON );

        icEl.setAttribute( NAME, name );
        icEl.setAttribute( KEYNAME, keyname );

        return icEl;
    }

    /**
     * An icon carries no translatable elements.
     */
    public void addSLIMElements( Vector vec ) {
    }

    /**
     * this returns a UI_ICON from the given element
     */
    private static HSTE_UIIcon parse( Element icEl ) 
        throws Exception {

        String name = null;
        String keyname  = null;
        
        // Missing attributes come back as "" from getAttribute. Child elements are ignored.
        name        = icEl.getAttribute(NAME);
        keyname     = icEl.getAttribute(KEYNAME);

        return new HSTE_UIIcon( name, keyname);
    }

    /** 
     * this method checks for element HSTE_UIIcon
     */
    public static boolean isElement( Element el ) {
        return( UI_ICON.equals(el.getTagName()) );
    }

    /** 
     * get a factory for the creation of the HSTE_UIIcon
     */
    public static ElementParser getElementParser() {
        return new ElementParserImpl();
    }

    /**
     * ElementParser interface for icon elements
     */
    static class ElementParserImpl implements ElementParser {
        public boolean isElement( Element el ) {
            return HSTE_UIIcon.isElement( el );
        }
        
        public SLIMContainer parse( Element el )
            throws Exception {
            return HSTE_UIIcon.parse( el );
        }
    }
}
