package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;

import org.w3c.dom.Element;

/**
 * Class supporting the LABEL element of the STRING element:<BR>
 * XML syntax for LABEL:<PRE>
 * LABEL := Text
 * attributes:
 * - MNEMONIC : NMTOKEN
 * - LANG : lower-case ISO language token
 * </PRE>
 */
public class STX_Label
{
  private String mnemonic;
  private String lang;
  private String text;

  private static final String LABEL = "LABEL";
  private static final String MNEMONIC = "MNEMONIC";
  private static final String LANG = "LANG";

  /**
   * Constructor - used by parse() and createString().
   */
  protected STX_Label(String mnemonic, String lang, String text)
  {
    this.mnemonic = mnemonic;
    this.lang = lang;
    this.text = text;
  }

  /**
   * Appends the language specific elements (if any) to the parent node. If 'langs' is given 
   * then only elements in one of the languages are written. If langs==null then all elements
   * are written. 
   * @param parentEl Parent element
   * @param langs Array of languages for which elements should be written or null
   * @return The node created or null if the language was not requested
   */
  public Element appendLangElement(Element parentEl, String[] langs)
  {
    boolean append = false;
    Element lblEl = null;
    // When langs is null, the label is always written.
    if (langs!=null)
    {
      for(int i=0; i<langs.length; i++)
      {
        // A label without a language matches any requested language, so it is written whenever
        // langs has at least one entry. An empty langs array writes nothing.
        if (lang==null || lang.length()<=0 || lang.equalsIgnoreCase(langs[i]))
        {
          append = true;
          break;
        }
      }
    }
    else
    {
      append = true;
    }
    if (append)
    {
      // The text becomes the element content. MNEMONIC and LANG are set only when they are
      // non-empty.
      lblEl = DOMBuilder.appendTextElement(parentEl, LABEL, text);
      if (mnemonic!=null && mnemonic.length()>0)
      {
        lblEl.setAttribute(MNEMONIC, mnemonic);
      }
      if (lang!=null && lang.length()>0)
      {
        lblEl.setAttribute(LANG, lang);
      }
    }
    return lblEl;
  }
  
  /**
   * Get the text.
   * @return The text
   */
  protected String getText()
  {
    return text;
  }

  /**
   * Set the text.
   * @param text The text to set
   */
  protected void setText(String text)
  {
    this.text = text;
  }

  /**
   * Checks if the label text matches the given language
   * @param lang The language to compare
   * @return true if the lang is matching the labels language
   */
  protected boolean isLang(String lang)
  {
    // The comparison ignores case. A null argument matches any label, while a label with a null
    // language matches only a null argument.
    return lang==null || lang.equalsIgnoreCase(this.lang);
  }

  /**
   * Factory method. Is used by STE_String.parse() to process a LABEL element.
   * @param lblEl The LABEL element
   * @return The parsed STX_Label object
   * @throws Exception on any parsing error
   */
  protected static STX_Label parse(Element lblEl) throws Exception
  {
    String mnemonic = null;
    String lang = null;
    String text = null;

    // process attributes of LABEL
    mnemonic = lblEl.getAttribute(MNEMONIC);
    // Missing attributes come back from DOM as empty strings, not null.
    lang = lblEl.getAttribute(LANG);
    
    // process content of LABEL
    text = DOMReader.getElementText(lblEl);
    
    return new STX_Label(mnemonic, lang, text);
  }
  
  /**
   * Checks if the given element is a LABEL element.
   * @param el The element to check
   * @return true if the element is a LABEL element
   */
  public static boolean isElement(Element el)
  {
    return LABEL.equals(el.getTagName());
  }
}
