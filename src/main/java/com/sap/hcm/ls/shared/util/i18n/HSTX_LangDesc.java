/*
 * Holds the per-language texts of a CLANGDESC element: the language code, a mnemonic, a title and
 * a tooltip, each as literal text or a STRINGREF reference, and a help URL. parse reads these from
 * attributes and child elements, the setters replace the texts, and appendLangElement writes the
 * element back only when its language matches the requested set. Literal text wins over a
 * reference: a setter drops the reference once it sets a non-empty text, and writing prefers the
 * text when both exist.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HSTX_LangDesc {
    /**
     * this class represents the text content of an element CLANGDESC
     * in a language (LANG): title, tooltip and help URL.
     */
    private String    lang;
    private String    mnemonic;
    private String    title;
    private String    titleRef;
    private String    tooltip;
    private String    tooltipRef;
    private String    helpURL;
        
    //element tags
    private static final String    CLANGDESC      = "CLANGDESC";
    private static final String      LANG         = "LANG";
    private static final String    MNEMONIC       = "MNEMONIC";
    private static final String    TITLEREF       = "TITLEREF";
    private static final String    TITLE          = "TITLE";
    private static final String    TOOLTIPREF     = "TOOLTIPREF";
    private static final String    TOOLTIP        = "TOOLTIP";
    private static final String    HELPURL        = "HELPURL";
    private static final String    STRINGREF      = "STRINGREF";
    
    protected HSTX_LangDesc( String lang, String mnemonic, String title, String titleRef, 
            String tooltip, String tooltipRef, String helpURL ) {
        this.lang        = lang;
        this.mnemonic    = mnemonic;
        this.title       = title;
        this.titleRef    = titleRef;
        this.tooltip     = tooltip;
        this.tooltipRef  = tooltipRef;
        this.helpURL     = helpURL;
    }

    protected String getTitle() {
        return title;
    }

    protected void setTitle( String title ) {
        // Setting a non-empty title clears titleRef. Setting null or "" keeps the reference, so
        // appendLangElement then falls back to TITLEREF.
        this.title = title;
        if ( title != null && title.length() > 0 )
            titleRef = null;
    }

    protected String getTooltip() {
        return tooltip;
    }

    protected void setTooltip( String tooltip ) {
        this.tooltip = tooltip;
        if ( tooltip != null && tooltip.length() > 0 )
            tooltipRef = null;
    }
    
    protected String getHelpURL() {
        return helpURL;
    }

    protected void setHelpURL( String helpURL ) {
        this.helpURL = helpURL;
    }
    
    protected boolean isLang( String lang ) {
        // A null argument matches every description, and the comparison ignores case, so "de"
        // matches "DE". A description whose own lang is null matches only a null argument.
        return( lang == null || lang.equalsIgnoreCase( this.lang ) );
    }

    public Element appendLangElement( Element parentEl, String[] langs ) {
        boolean        append = false;
        Element        ldEl   = null;
        Element        el;

        //check if lang is in given set of langs
        if ( langs != null ) {
            // A description without a language matches any non-empty list. With langs =
            // {"en","de"} and lang "DE", it matches on the second entry. An empty array appends
            // nothing, while a null array appends every description.
            for (int i=0; i<langs.length; i++)
                if ( lang == null || lang.length() <= 0 || lang.equalsIgnoreCase( langs[i] ) ) {
                    append = true;
                    break;
                }
        } else {
            append = true;
        }
        
        // Returns null when nothing was appended, so callers must allow for a null result.
        if (append) {
            ldEl = DOMBuilder.appendElement( parentEl, CLANGDESC );
            // Empty values are left out rather than written as empty attributes or elements,
            // matching parse, which gets "" for an absent attribute.
            if ( lang != null && lang.length() > 0 )
                ldEl.setAttribute(LANG, lang);
            if ( mnemonic != null && mnemonic.length() >0 )
                ldEl.setAttribute(MNEMONIC, mnemonic);
            
            // When both title and titleRef are set, only the TITLE text is written and the
            // reference is dropped from the output.
            if ( title != null && title.length() > 0 )
                DOMBuilder.appendTextElement( ldEl, TITLE, title );
            else if ( titleRef != null && titleRef.length() > 0 ) {
                el = DOMBuilder.appendElement( ldEl, TITLEREF );
                el.setAttribute( STRINGREF, titleRef );
            }
            
            if ( tooltip != null && tooltip.length() > 0 )
                DOMBuilder.appendTextElement( ldEl, TOOLTIP, tooltip );
            else if ( tooltipRef != null && tooltipRef.length() > 0 ) {
                el = DOMBuilder.appendElement( ldEl, TOOLTIPREF );
                el.setAttribute( STRINGREF, tooltipRef );
            }
            if ( helpURL != null && helpURL.length() > 0 )
                DOMBuilder.appendTextElement( ldEl, HELPURL, helpURL);

        }
        return ldEl;
    }
    
    protected static HSTX_LangDesc parse( Element ceEl ) 
        throws Exception {

        Element           el;
        String title       = null;
        String titleRef    = null;
        String tooltip     = null;
        String tooltipRef  = null;
        String helpURL     = null;

        // getAttribute yields "" for a missing attribute, so lang and mnemonic are never null
        // after parse. The child-based fields, by contrast, stay null when their element is
        // absent.
        String lang        = ceEl.getAttribute(LANG);
        String mnemonic    = ceEl.getAttribute(MNEMONIC);

        NodeList nl = ceEl.getChildNodes();

        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                el = (Element) nl.item(i);

                // A repeated child overwrites the earlier one, so the last TITLE, TOOLTIP or
                // HELPURL wins. A text and its reference may both be kept.
                if ( TITLE.equals(el.getTagName()) )
                    title      = DOMReader.getElementText(el);
                else if ( TITLEREF.equals(el.getTagName()) )
                    titleRef   = el.getAttribute(STRINGREF);
                
                else if ( TOOLTIP.equals(el.getTagName()) )
                    tooltip    = DOMReader.getElementText(el);
                else if ( TOOLTIPREF.equals(el.getTagName()) )
                    tooltipRef = el.getAttribute(STRINGREF);

                else if ( HELPURL.equals(el.getTagName()) )
                    helpURL    = DOMReader.getElementText(el);
                
                else
                    throw new Exception("illegal tag in " + "COMPDESCR" 
                        + ": " + el.getTagName());
            }
        }
        
        return new HSTX_LangDesc( lang, mnemonic, title, titleRef, tooltip, tooltipRef,
                                  helpURL );
    }
    
    protected static boolean isElement( Element el ) {
        return( CLANGDESC.equals(el.getTagName()) );
    }
}
