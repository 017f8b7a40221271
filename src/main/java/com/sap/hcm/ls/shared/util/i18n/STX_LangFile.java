package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class supporting the LANGFILE element of the SLIM format:<BR>
 * XML syntax for LANGFILE:<PRE>
 * LANGFILE := Text
 * attributes:
 * - ENCODING : NMTOKEN
 * - LANG : lower-case ISO language token
 * </PRE>
 */
public class STX_LangFile
{
  private String encoding;
  private String lang;
  private String filename;
  
  private static final String LANGFILE = "LANGFILE";
  private static final String ENCODING = "ENCODING";
  private static final String LANG = "LANG";

  /**
   * Constructor - used by parse().
   */
  protected STX_LangFile(String encoding, String lang, String filename)
  {
    this.encoding = encoding;
    this.lang = lang;
    this.filename = filename;
  }

  /**
   * Appends the language specific elements (if any) to the parent node. If 'langs' is given 
   * then only elements in one of the languages are written. If langs==null then all elements
   * are written. 
   * @param parentEl Parent element
   * @param langs Array of languages for which elements should be written or null
   * @return The node created or null if the language was not requested
   */
  public Node appendLangElement(Element parentEl, String[] langs)
  {
    boolean append = false;
    Element lfEl = null;
    // When langs is null, the language file is always written.
    if (langs!=null)
    {
      for(int i=0; i<langs.length; i++)
      {
        // A file without a language matches any requested language, so it is written whenever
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
      // The filename becomes the element content. ENCODING and LANG are set only when they are
      // non-empty.
      lfEl = DOMBuilder.appendTextElement(parentEl, LANGFILE, filename);
      if (encoding!=null && encoding.length()>0)
      {
        lfEl.setAttribute(ENCODING, encoding);
      }
      if (lang!=null && lang.length()>0)
      {
        lfEl.setAttribute(LANG, lang);
      }
    }
    return lfEl;
  }
  
  /**
   * Get the filename.
   * @return The filename
   */
  protected String getFilename()
  {
    return filename;
  }

  /**
   * Set the filename.
   * @param filename The filename to set
   */
  protected void setFilename(String filename)
  {
    this.filename = filename;
  }
  
  /**
   * Checks if the language file matches the given language
   * @param lang The language to compare
   * @return true if the lang is matching the language file's language
   */
  protected boolean isLang(String lang)
  {
    // The comparison ignores case. A null argument matches any file, while a file with a null
    // language matches only a null argument.
    return lang==null || lang.equalsIgnoreCase(this.lang);
  }
  
  /**
   * Factory method to process a LANGFILE element.
   * @param lfEl The LANGFILE element
   * @return The parsed STX_LangFile object
   * @throws Exception on any parsing error
   */
  protected static STX_LangFile parse(Element lfEl) throws Exception
  {
    String encoding = null;
    String lang = null;
    String filename = null;
    
    // process attributes of LANGFILE
    encoding = lfEl.getAttribute(ENCODING);
    // Missing ENCODING or LANG attributes come back from DOM as empty strings, not null.
    lang = lfEl.getAttribute(LANG);
        
    // process content of LANGFILE
    filename = DOMReader.getElementText(lfEl);
    
    return new STX_LangFile(encoding, lang, filename);
  }

  /**
   * Checks if the given element is a STX_LangFile element.
   * @param el The element to check
   * @return true if the element is a STX_LangFile element
   */
  public static boolean isElement(Element el)
  {
    return LANGFILE.equals(el.getTagName());
  }
}
