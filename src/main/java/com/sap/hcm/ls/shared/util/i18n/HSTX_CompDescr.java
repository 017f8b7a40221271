/*
 * Wraps a component description that is either a full HSTE_Component element or a DESCRREF element
 * that names one through its COMPDREF attribute. parse decides which kind it holds and leaves the
 * other field null. appendLangElement and addSLIMElements then forward to the component, or write
 * the reference back.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HSTX_CompDescr implements SLIMContainer {
    private HSTE_Component    component; // instead of DESCRREF plus COMPDREF
    private String              componentRef;

    //element tags
    private static final String DESCRREF   = "DESCRREF";
    private static final String COMPDREF   = "COMPDREF";
    
    protected HSTX_CompDescr( HSTE_Component component, String componentRef ) {
        this.component = component;
        this.componentRef = componentRef;
    }
    
    /**
     * A reference alone contributes nothing; only an embedded component adds entries.
     */
    public void addSLIMElements( Vector vec ) {
        if (component != null)
            component.addSLIMElements(vec);
    }    
    
    public Node appendLangElement( Element parentEl, String[] langs ) {
        Node    cdEl;
        
        if ( component != null )
            cdEl = component.appendLangElement( parentEl, langs );
        else {
            cdEl = DOMBuilder.appendElement( parentEl, DESCRREF );
            ((Element)cdEl).setAttribute( COMPDREF, componentRef );
        }
        
        return cdEl;
    }
    
    protected static HSTX_CompDescr parse( Element cdEl ) 
        throws Exception {

        HSTE_Component    component    = null;
        String          componentRef = null;

        // The component test runs first. Callers check isElement beforehand, since an element of
        // neither kind would leave both fields null.
        if ( HSTE_Component.isElement(cdEl) )
            component = HSTE_Component.parse( cdEl );
        else if ( DESCRREF.equals(cdEl.getTagName()) ) {
            componentRef = cdEl.getAttribute( COMPDREF );
        }
            
        return new HSTX_CompDescr( component, componentRef );
    }
    
    protected static boolean isElement( Element el ) {
        return ( DESCRREF.equals(el.getTagName()) || HSTE_Component.isElement(el) );
    }
}
