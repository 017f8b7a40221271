package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.DOMReader;

import org.w3c.dom.Element;

public class DTX_Label
{
	private String lang;		// language or NULL for all languages
	private String text;
	
	private static final String LABEL = "LABEL";
	private static final String LANG = "LANG";
	
	/**
	 * constructor
	 */
	protected DTX_Label(String lang, String text)
	{
		this.lang = lang;
		this.text = text;
	}
	/**
	 * append Label as DOM element to parent element
	 * only append translation for supplied languages
	 */
	public Element appendLangElement(Element parentEl, String[] langs)
	{
		// With langs null every label is appended; otherwise only when its lang is null or empty or
		// equals one of langs ignoring case. Returns null when skipped.
		boolean append = false;
		Element lblEl = null;
		
		if (langs != null)
		{
			for (int i = 0; i < langs.length; i++)
			{
				if (lang == null || lang.length() <= 0 || lang.equalsIgnoreCase(langs[i]))
				{
					append = true;
					break;
				}
			}
		}
		else
		{ 	//all langs
			append = true;
		}
		
		if (append)
		{
			lblEl = DOMBuilder.appendTextElement(parentEl, LABEL, text);
			// LANG is set only when non-empty, so a label parsed without LANG is written back
			// without it.
			if (lang!=null && lang.length()>0)
			{
				lblEl.setAttribute(LANG, lang);
			}
		}
		return lblEl;
	}
	/**
	 * get text of label
	 */
	protected String getText()
	{
		return text;
	}
	/**
	 * set text of label
	 */
	protected void setText(String text)
	{
		this.text = text;
	}
	/**
	 * test if label is for a LANG
	 */
	protected boolean isLang(String lang)
	{
		// A null argument matches any label; the comparison ignores case.
		return lang == null || lang.equalsIgnoreCase(this.lang);
	}
	/**
	 * create label from Element
	 */
	protected static DTX_Label parse(Element lblEl) throws Exception
	{
		String lang = null;
		String text = null;
		
		//get label lang (empty = ALL)
		lang = lblEl.getAttribute(LANG);
		//get label text
		text = DOMReader.getElementText(lblEl);
		
		return new DTX_Label(lang, text);
	}
	/**
	 * element test
	 */
  public static boolean isElement(Element el)
  {
    return LABEL.equals(el.getTagName());
  }
}
