package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

/** 
 * One single Translation and Internationalisation element.
 */
public interface SLIMElement {
    /**
     * this is the name of the base data object as defined in the XML file
     */
    public String getName(); 
    
    /**
     * this returns the element's full name
     */
    public String getFullName();
    
    /**
     * this is the type of this element
     */
    public DataValue getType(); 

    /**
     * should return null if no value exist
     */
    public String getValue( String lang);

    /**
     * Free-text comment kept alongside the element's values.
     */
    public String getComment();

    public int getMaxLength();

    /**
     * The type decides whether this is a Z (help file) element, which is the only kind
     * HelpFileLoader accepts. For those, the value per language is a help file path.
     */
    public void setType( DataValue type ); 
    public void setMaxLength( int maxLength ); 
    public void setComment( String comment ); 

    /**
     * should store value and delete entry, if value is null
     */
    public void setValue( String lang, String value );

}
