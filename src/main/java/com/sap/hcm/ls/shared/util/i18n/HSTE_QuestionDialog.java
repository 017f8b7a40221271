/*
 * Holds one question dialog read from and written back to a QUESTIONDIALOG DOM element: its name,
 * its ignore settings, popup, title and message description references, and a list of button
 * references. Instances come only from parse, which callers reach through the ElementParser from
 * getElementParser after testing an element with isElement. appendLangElement rebuilds the element
 * under a parent and ignores the language list. addSLIMElements adds nothing, so the dialog
 * contributes structure but no entries of its own.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HSTE_QuestionDialog implements SLIMContainer {
    private String  name;
    private boolean ignoreable;
    private int     ignoreValue;
    private String  popupRef;
    private String  titleRef;
    private String  msgRef;
    /**
     * Button references in document order; parse always supplies a non-null array, possibly empty,
     * which appendLangElement iterates.
     */
    private String[] buttonRefs;
    
    //element tags
    private static final String QUESTIONDIALOG = "QUESTIONDIALOG";
    private static final String NAME           = "NAME";
    private static final String IGNOREABLE     = "IGNOREABLE";
    private static final String IGNOREVALUE    = "IGNOREVALUE";
    private static final String QUESTIONDESCRS = "QUESTIONDESCRS";
    private static final String POPUPDESCREF   = "POPUPDESCREF";
    private static final String TITLEDESCREF   = "TITLEDESCREF";
    private static final String MSGDESCREF     = "MSGDESCREF";
    private static final String BUTTONDESCR    = "BUTTONDESCR";
    private static final String BUTTONREF      = "BUTTONREF";
    
    /**
     * Private, so parse is the only creator; ignoreValue comes before ignoreable here, matching
     * the order in which parse passes them.
     */
    private HSTE_QuestionDialog( String    name,
                                 int       ignoreValue,
                                 boolean   ignoreable,
                                 String    popupRef,
                                 String    titleRef,
                                 String    msgRef,
                                 String[]   buttonRefs) {
        this.name        = name;
        this.ignoreValue = ignoreValue;
        this.ignoreable  = ignoreable;
        this.popupRef    = popupRef;
        this.titleRef    = titleRef;
        this.msgRef      = msgRef;
        this.buttonRefs  = buttonRefs;
    }

    /** 
     * add the DOM element describing this question dialog to the given
     * parent element. The languages are not used here.
     */
    public Node appendLangElement( Element parentEl, String[] langs ) {
        Element   qdEl = DOMBuilder.appendElement(parentEl, QUESTIONDIALOG );
        Element   el;

        qdEl.setAttribute(NAME, name);
        // Both ignore attributes are always written, so a dialog parsed without them comes back
        // with IGNOREABLE="false" and IGNOREVALUE="1".
        qdEl.setAttribute(IGNOREABLE, new Boolean(ignoreable).toString());
        qdEl.setAttribute(IGNOREVALUE, Integer.toString(ignoreValue));

        el = DOMBuilder.appendElement(qdEl, QUESTIONDESCRS);
        el.setAttribute(POPUPDESCREF, popupRef);
        el.setAttribute(TITLEDESCREF, titleRef);
        // An empty message reference is left out instead of written as an empty attribute; parse
        // reads an absent attribute as "", so the absence survives a round trip.
        if (msgRef != null && msgRef.length() > 0)
            el.setAttribute(MSGDESCREF, msgRef);

        // Writes one BUTTONDESCR child per reference, in array order, nested inside
        // QUESTIONDESCRS.
        for (int i=0; i<buttonRefs.length; i++)
            DOMBuilder.appendElement(el, BUTTONDESCR).setAttribute(BUTTONREF,buttonRefs[i]);

        return qdEl;
    }

    /**
     * Adds nothing to vec; the dialog keeps only reference names.
     */
    public void addSLIMElements( Vector vec ) {
    }    

    /**
     * this returns a QuestionDialog from the given element
     */
    private static HSTE_QuestionDialog parse( Element edEl )
        throws Exception {

        Element         el;
        Vector          vec         = new Vector();
        String          popupRef    = null;
        String          titleRef    = null;
        String          msgRef      = null;
        
        String          name        = edEl.getAttribute(NAME);
        String          txt         = edEl.getAttribute(IGNOREABLE);
        // Any text other than "true" in any letter case, such as "yes", yields false, and a
        // missing attribute also gives false.
        boolean         ignoreable  = (txt.length() > 0 ? Boolean.valueOf(txt).booleanValue() : false );
        txt                         = edEl.getAttribute(IGNOREVALUE);
        // A missing IGNOREVALUE gives 1, while a non-numeric value such as "x" makes parseInt
        // throw a NumberFormatException out of parse.
        int             ignoreValue = (txt.length() > 0 ? Integer.parseInt(txt) : 1); // default value

        NodeList nl = edEl.getChildNodes();
        for (int i=0; i<nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
                el = (Element) nl.item(i);
                // Only QUESTIONDESCRS may appear as an element child; text and other non-element
                // nodes are skipped by the instanceof check.
                if (!QUESTIONDESCRS.equals(el.getTagName()))
                    throw new Exception("illegal tag in " + QUESTIONDIALOG + ": " 
                        + el.getTagName());
                
                // With several QUESTIONDESCRS children, each one replaces the three references,
                // while the button references from all of them pile up in vec.
                popupRef = el.getAttribute(POPUPDESCREF);
                titleRef = el.getAttribute(TITLEDESCREF);
                msgRef   = el.getAttribute(MSGDESCREF);
                NodeList nl2 = el.getChildNodes();
                for (int j=0; j<nl2.getLength(); j++) {
                    if (nl2.item(j) instanceof Element) {
                        el = (Element) nl2.item(j);
                        if (!BUTTONDESCR.equals(el.getTagName()))
                            throw new Exception("illegal tag in " + QUESTIONDESCRS + ": " 
                                + el.getTagName());
                        
                        vec.addElement(el.getAttribute(BUTTONREF));      
                    }
                }
            }
        }
        String[] buttonRefs = new String[vec.size()];
        vec.copyInto(buttonRefs);
        
        return new HSTE_QuestionDialog( name, ignoreValue, ignoreable, popupRef, titleRef,
                                        msgRef, buttonRefs );
    }

    /** 
     * this method checks for element HSTE_QuestionDialog
     */
    public static boolean isElement( Element el ) {
        return( QUESTIONDIALOG.equals(el.getTagName()) );
    }

    /** 
     * get a factory for the creation of the HSTE_QuestionDialog
     */
    public static ElementParser getElementParser() {
        return new ElementParserImpl();
    }

    /**
     * ElementParser interface for question dialogs
     */
    static class ElementParserImpl implements ElementParser {
        public boolean isElement( Element el ) {
            return HSTE_QuestionDialog.isElement(el);
        }
        
        public SLIMContainer parse( Element el )
            throws Exception {
            return HSTE_QuestionDialog.parse(el);
        }
    }
}
