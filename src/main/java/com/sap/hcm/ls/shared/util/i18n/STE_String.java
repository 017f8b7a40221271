package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing the STRING element of the SLIM Format.<BR>
 * XML syntax for STRING:<PRE>
 * STRING := (TEXT_MNEMONIC | STRING) NAME TYPE? MAXLEN COMMENT?(LABEL+)
 * NAME := Text
 * TYPE := Text
 * MAXLEN := Text
 * COMMENT := Text
 * </PRE><P>
 * XML syntax for TEXT_MNEMONIC:<PRE>
 * TEXT_MNEMONIC := (TEXT_MNEMONIC | STRING) NAME TYPE? MAXLEN COMMENT?(LABEL+)
 * </PRE>
 */
public class STE_String implements SLIMContainer, SLIMElement
{
  // attributes of STRING
  private String name;
  private DataValue type;
  private int maxLen;
  private String comment;
  private STX_Label[] labels;
  
  private boolean isTextMnemonic;
  
  private static final String STRING = "STRING";
  private static final String TEXT_MNEMONIC = "TEXT_MNEMONIC";
  private static final String NAME    = "NAME";
  private static final String TYPE    = "TYPE";
  private static final String MAXLEN  = "MAXLEN";
  private static final String COMMENT = "COMMENT";
  private static final String LANG    = "LANG";

  /**
   * Constructor - used by static parse() or static createString() methods.
   * @param name The name of the string (SLIM_ID)
   * @param type The data type of the string
   * @param maxLen The maximum length of the string (if type!=TEXT)
   * @param comment A comment for the string  
   * @param labels The string labels (=actual strings) for different languages
   * @param isTextMnemonic Is a text_mnemonic
   */
  private STE_String(String name, 
                    DataValue type, 
                    int maxLen, 
                    String comment, 
                    STX_Label[] labels, 
                    boolean isTextMnemonic)
  {
    this.name     = name;
    this.type     = type;
    this.maxLen   = maxLen;
    this.comment  = comment;
    this.labels   = labels;
    this.isTextMnemonic = isTextMnemonic;
  }

  /**
   * Factory method. Creates a STE_String from a string / text.
   * @param name The name of the string (SLIM_ID)
   * @param value The text
   * @param lang The language of the text 
   * @return Newly created STE_String
   */
  protected static STE_String createString(String name, String value, String lang)
  {
    STX_Label[] labels;
    if (value!=null)
    {
      // A null value gives a label-less string, so getValue returns null for every language. The
      // label has no mnemonic and takes lang as given, which may be null.
      labels = new STX_Label[]{new STX_Label(null, lang, value)};
    }
    else
    {
      // An empty array rather than null lets every loop over labels run without a null check.
      labels = new STX_Label[0];
    }
    // New strings always get the default content type and a max length of 0, and are never text
    // mnemonics.
    return new STE_String(name, 
                         SLIMTypes.CONTENTTYPE.getDefaultValue(), 
                         0, 
                         null, 
                         labels, 
                         false);
  }

  /** 
   * @see SLIMContainer#appendLangElement(Element, String[])
   */
  public Node appendLangElement(Element parentEl, String[] langs)
  {
    Element stEl;
    // The tag mirrors parse(), which sets isTextMnemonic only for a TEXT_MNEMONIC tag, so a string
    // written and read back keeps its kind.
    if (isTextMnemonic)
    {
      stEl = DOMBuilder.appendElement(parentEl, TEXT_MNEMONIC);
    }
    else
    {
      stEl = DOMBuilder.appendElement(parentEl, STRING);
    }
    stEl.setAttribute(NAME, name);
    // type must not be null here: setType(null) leads to a NullPointerException on write.
    stEl.setAttribute(TYPE, type.getToken());
    // MAXLEN is always written, even when it is 0.
    stEl.setAttribute(MAXLEN, Integer.toString(maxLen));
    if (comment!=null && comment.length()>0)
    {
      stEl.setAttribute(COMMENT, comment);
    }
    // a label without language is dropped if a language specific label was written
    Element nullEl = null;
    Element langEl = null;
    for(int i=0; i<labels.length; i++)
    {
      Element el = labels[i].appendLangElement(stEl, langs);
      if (el!=null)
      {
        // DOM getAttribute returns an empty string for a missing attribute, and labels with a null
        // or empty language never write LANG.
        if (el.getAttribute(LANG).length()>0)
        {
          langEl = el;
        }
        else
        {
          nullEl = el;
        }
      }
    }
    // Only the last language-less label is tracked, so at most one label is removed.
    if (nullEl!=null && langEl!=null)
    {
      // Removal waits until all labels are written, because a language-specific label may come
      // after the neutral one.
      stEl.removeChild(nullEl);
    }
    return stEl;
  }
  
  /** 
   * @see SLIMContainer#addSLIMElements(Vector)
   */
  public void addSLIMElements(Vector vec)
  {
    vec.addElement(this);
  }
  
  /** 
   * @see SLIMContainer#getSLIMElement()
   */
  public SLIMElement getSLIMElement()
  {
    return this;
  }

  /**
   * Factory method to parse the string data from XML. Is called by getElementParser().parse().
   * @param stEl The root element (tag=STRING or TEXT_MNEMONIC)
   * @return A STE_String
   * @throws Exception On any parsing error
   */
  private static STE_String parse(Element stEl) throws Exception
  {
    // variablen
    String name = null;
    String comment = null;
    DataValue type = SLIMTypes.CONTENTTYPE.getDefaultValue();
    int maxLen = 0;
    Vector vec = new Vector();
    // isElement admits only STRING or TEXT_MNEMONIC, so any tag other than TEXT_MNEMONIC is
    // treated as a plain STRING.
    boolean isTextMnemonic = stEl.getTagName().equals(TEXT_MNEMONIC);
    
    // prozess attribute 
    name = stEl.getAttribute(NAME);
        
    String s = stEl.getAttribute(TYPE);
    if (s!=null && s.length()>0)
    {
      type = SLIMTypes.CONTENTTYPE.findValue(s, type);
    }
    s = stEl.getAttribute(MAXLEN);
    if (s!=null && s.length()>0)
    {
      // A non-numeric MAXLEN throws NumberFormatException, which leaves parse() as the parsing
      // error.
      maxLen = Integer.parseInt(s);
    }
    // A missing COMMENT yields an empty string, which appendLangElement treats as no comment.
    comment = stEl.getAttribute(COMMENT);

    // prozess LABEL children
    NodeList nl = stEl.getChildNodes();
    for(int i=0; i<nl.getLength(); i++)
    {
      // Text and comment nodes between labels are skipped. Any element other than LABEL aborts the
      // whole parse.
      if (nl.item(i) instanceof Element)
      {
        Element el = (Element)nl.item(i);
        if (!STX_Label.isElement(el))
        {
          throw new Exception("illegal tag in STRING: " + el.getTagName());
        }
        vec.addElement(STX_Label.parse(el));
      }
    }
    STX_Label[] labels = new STX_Label[vec.size()];
    vec.copyInto(labels);
    
    return new STE_String(name, type, maxLen, comment, labels, isTextMnemonic);
  }
  
  /**
   * Checks if the given element can be parsed by this class.
   * @param el A DOM element
   * @return True if the element can be parsed with getElementParser().parse(el), otherwise false  
   */
  public static boolean isElement(Element el)
  {
    return STRING.equals(el.getTagName()) || TEXT_MNEMONIC.equals(el.getTagName());
  }
  
  /**
   * Returns the parser for STRING elements.
   * @return the parser for STRING elements
   */
  public static ElementParser getElementParser()
  {
    return new ElementParserImpl();
  }

  /**
   * Parser for STRING elements.
   */
  static class ElementParserImpl implements ElementParser
  {
    /**
     * Checks if the given element can be parsed.
     * @param el A DOM element
     * @return True if the element can be parsed  
     */
    public boolean isElement(Element el)
    {
      return STE_String.isElement(el);
    }

    /**
     * Parses the DOM element body into a data object.
     * @param el A DOM element that can be parsed.
     * @return The SLIMContainer created from the document body.
     * @throws Exception on parsing error.
     */
    public SLIMContainer parse(Element el) throws Exception
    {
      return STE_String.parse(el);
    }
  }

  /** 
   * @see SLIMContainer#getName()
   */
  public String getName()
  {
    return SLIM_Document.getSLIM_ID(getFullName());
  }
  
  /** 
   * Returns the SLIM element name (SLIM_ID).
   * @return The SLIM element name (SLIM_ID)
   */
  public String getFullName()
  {
    return name;
  }
  
  /**
   * Returns the type of the element.
   * @return The type of the element
   */
  public DataValue getType()
  {
    return type;
  }
  
  /**
   * Returns the string/text of the element.
   * @param lang The language of the string (ISO-language token)
   * @return The string/text in the requested language or null
   */
  public String getValue(String lang)
  {
    for(int i=0; i<labels.length; i++)
    {
      // The first match wins. A null lang matches every label, so it returns the first label's
      // text.
      if (labels[i].isLang(lang))
      {
        return labels[i].getText();
      }
    }
    return null;
  }
  
  /**
   * Retunrs the comment for the SLIMelement.
   * @return The comment for the SLIMelement.
   */
  public String getComment()
  {
    return comment;
  }
    
  /**
   * Returns the max length allowed for the string (warning level only).
   * @return The max length allowed for the string (warning level only)
   */
  public int getMaxLength()
  {
    return maxLen;
  }

  /** 
   * Sets the type of the element.
   * @param type The type of the element
   */
  public void setType(DataValue type)
  {
    this.type = type;
  }

  /**
   * Sets the max length allowed for the string (warning level only).
   * @param maxLen The max length allowed for the string (warning level only)
   */
  public void setMaxLength(int maxLen)
  {
    this.maxLen = maxLen;
  }
  
  /**
   * Sets the comment for the SLIMelement.
   * @param comment The comment for the SLIMelement.
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * Sets the string/text of the element.
   * @param lang The language of the string (ISO-language token)
   * @param value The string/text in the requested language
   */
  public void setValue(String lang, String value)
  {
    // get LABEL element or create a new one
    STX_Label lbEl = null;
    if (lang==null)
    {
      // Mapping null to "" stops isLang(null) from matching the first label. Only a label whose
      // language is "" is then reused. A label created with a null language does not match, so a
      // new one is appended.
      lang = "";
    }
    for(int i=0; i<labels.length; i++)
    {
      if (labels[i].isLang(lang))
      {
        lbEl = labels[i];
        break;
      }
    }
    if (lbEl==null)
    {
      // The array grows by one for each new language. Existing labels keep their order ahead of
      // the new one.
      STX_Label[] lbEls = new STX_Label[labels.length+1];
      System.arraycopy(labels, 0, lbEls, 0, labels.length);
      // The empty mnemonic is never written, because appendLangElement skips empty mnemonics.
      lbEls[labels.length] = new STX_Label("", lang, value);
      labels = lbEls;
    }
    else
    {
      lbEl.setText(value);
    }
  }    
}
