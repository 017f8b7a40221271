/*
 * Holds one VALUE entry of a data type table and converts it between its DOM element and an
 * in-memory tree. parse reads the element's attributes and children, recursing into nested VALUE
 * elements, and appendLangElement writes the same structure back, keeping only labels for the
 * requested languages. addSLIMElements flattens the tree for callers that walk every translatable
 * entry, while getValue and setValue read and change per-language label texts held in the labels
 * array.
 */
package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTX_DataValue implements SLIMContainer, SLIMElement
{
	private String  token;
	private DataValue type;
	private int				maxLen;
	private String  comment;
  private String  number;
  private String  color;
	private DTX_Label[] labels;
	/**
	 * Child VALUE entries, each parsed by this same class; they are written after the labels and
	 * are walked by addSLIMElements.
	 */
	private DTX_DataValue[] values;
	private String[] valueRefs;
	
	private static final String VALUE = "VALUE";
	private static final String TOKEN = "TOKEN";
  private static final String COLOR = "COLOR";
  private static final String NUMBER = "NUMBER";
	private static final String TYPE = "TYPE";
	private static final String MAXLEN = "MAXLEN";
	private static final String COMMENT = "COMMENT";
  private static final String VALUEREF = "VALUEREF";
  private static final String REFVAL = "REFVAL";
  
	/**
	 * constructor
	 */
	private DTX_DataValue(String token, String color, String number, DataValue type, int maxLen, String comment, 
											DTX_Label[] labels, DTX_DataValue[] values, String[] valueRefs)
	{
		this.token = token;
    this.color = color;
    this.number = number;
		this.type = type;
		this.maxLen = maxLen;
		this.comment = comment;
		this.labels = labels;
		this.values = values;
    this.valueRefs = valueRefs;
	}
	/**
	 * append DataValue as long element in DOM tree
	 */
	public org.w3c.dom.Node appendLangElement(Element parentEl, String[] langs)
	{
		Element dvEl = DOMBuilder.appendElement(parentEl, VALUE);
		// TYPE and MAXLEN are always written, so an unset maxLen comes out as "0"; comment, number
		// and color below are written only when non-empty.
		dvEl.setAttribute(TYPE, type.getToken());
		dvEl.setAttribute(MAXLEN, Integer.toString(maxLen));
		if (comment!=null && comment.length()>0)
		{
			dvEl.setAttribute(COMMENT, comment);
		}
    if (number!=null && number.length()>0) {
      dvEl.setAttribute(NUMBER, number);
    }
    if (color!=null && color.length()>0) {
      dvEl.setAttribute(COLOR, color);
    }
    dvEl.setAttribute(TOKEN, token);
		
		// append labels
		int i;
		for (i=0; i<labels.length; i++)
		{
			// Labels without a language are written whatever langs holds; others only when their
			// language equals one of langs ignoring case, and a null langs writes every label.
			labels[i].appendLangElement(dvEl, langs);
		}
		// append values
		for (i=0; i<values.length; i++)
		{
			values[i].appendLangElement(dvEl, langs);
		}
    // append value refs
    for (i=0; i<valueRefs.length; i++)
    {
      Element vEl = DOMBuilder.appendElement(dvEl, VALUEREF);
      vEl.setAttribute(REFVAL, valueRefs[i]);
    }
		
		return dvEl;
	}
	/**
	 * add all SLIMElements in Vector
	 */
	public void addSLIMElements(Vector vec)
	{
		// Pre-order walk: this entry is added before its nested values, so VALUE a holding b
		// (which holds d) and then c yields a, b, d, c.
		vec.addElement(this);
		for (int i = 0; i < values.length; i++)
		{
			values[i].addSLIMElements(vec);
		}
	}
	/**
	 * read from DOM element
	 */
	protected static DTX_DataValue parse(Element stEl) throws Exception
	{
	  String token = null;
	  String comment = null;
    String color = null;
    String number = null;
	  DataValue type = SLIMTypes.CONTENTTYPE.getDefaultValue();
	  int maxLen = 0;
		Vector lblVec = new Vector();
		Vector dvVec = new Vector();
    Vector refVec = new Vector();

    token = stEl.getAttribute(TOKEN);
    // DOM getAttribute returns an empty string for a missing attribute, so color, number and
    // comment become "" rather than null, which appendLangElement then treats as absent.
    color = stEl.getAttribute(COLOR);
    number = stEl.getAttribute(NUMBER);
    String s = stEl.getAttribute(TYPE);
    if (s!=null && s.length()>0)
    {
      // The type stays at the content type default unless a non-empty TYPE attribute is present.
      type = SLIMTypes.CONTENTTYPE.findValue(s, type);
    }
    s = stEl.getAttribute(MAXLEN);
    if (s!=null && s.length()>0)
    {
      // A non-numeric MAXLEN makes parseInt throw NumberFormatException, which aborts the whole
      // parse of this entry and its parents.
      maxLen = Integer.parseInt(s);
    }
    comment = stEl.getAttribute(COMMENT);
		
		
		NodeList nl = stEl.getChildNodes();
		for (int i=0; i<nl.getLength(); i++)
		{
			if (nl.item(i) instanceof Element)
			{
				Element el = (Element)nl.item(i);
				if (DTX_Label.isElement(el))
				{
					lblVec.addElement(DTX_Label.parse(el));
				}
				else if (isElement(el))
				{
					// Nested VALUE children are parsed recursively, so the depth of the tree
					// follows the XML nesting.
					dvVec.addElement(parse(el));
				}
        else if (VALUEREF.equals(el.getTagName()))
        {
          refVec.addElement(el.getAttribute(REFVAL));
        }
				else
				{
					// Any other child element rejects the entry; text and comment nodes never
					// reach here because of the instanceof check.
					throw new Exception("illegal tag in DATAVALUE: "+el.getTagName());
				}
			}
		}
		
		DTX_Label[] labels = new DTX_Label[lblVec.size()];
		lblVec.copyInto(labels);
		
		DTX_DataValue[] values = new DTX_DataValue[dvVec.size()];
		dvVec.copyInto(values);

		String[] valueRefs = new String[refVec.size()];
    refVec.copyInto(valueRefs);
    
		return new DTX_DataValue(token, color, number, type, maxLen, comment, labels, values, valueRefs);
	}

	/**
	 * element test
	 */
  public static boolean isElement(Element el)
  {
		return VALUE.equals(el.getTagName());
  }
	
	/**
	 * get the simple name of the element
	 */
	public String getName()
	{
		return SLIM_Document.getSLIM_ID(getFullName());
	}
	/**
	 * get a hierachical (unique) name of the element
	 */
	public String getFullName()
	{
		return token;
	}
	
  
	/**
	 * get the type of the element
	 */
	public DataValue getType()
	{
		return type;
	}
	/**
	 * get the value for a language
	 * returns null if no value defined for language
	 */
	public String getValue(String lang)
	{
		// Returns the first label whose language matches ignoring case; a null lang matches every
		// label, so it yields the first label's text, and no labels gives null.
		for (int i= 0; i<labels.length; i++)
		{
			if (labels[i].isLang(lang))
			{
				return labels[i].getText();
			}
		}
		return null;
	}

	/**
	 * get maxlen for dataelement
	 * 0 = unknown maxlen
	 */
	public int getMaxLength()
	{
		return maxLen;
	}
	/**
	 * get comment for element
	 */
	public String getComment()
	{
		return comment;
	}

	//------------------------------------------------------------------------------
	//--- modification methods
	//------------------------------------------------------------------------------

	/**
	 * set new type
	 */
	public void setType(DataValue type)
	{
		this.type = type;
	}
	/**
	 * set maxlen of dataelement
	 * 0 = unknown maxlen
	 */
	public void setMaxLength(int maxLen)
	{
		this.maxLen = maxLen;
	}
	/**
	 * set comment for dataelement
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	/**
	 * set the value for a language
	 */
	public void setValue(String lang, String value)
	{
		DTX_Label lbEl = null;
		// A null language is mapped to "", which matches labels parsed without a LANG attribute,
		// since those hold "" as their language.
		if (lang == null)
			lang = "";
		for (int i = 0; i < labels.length; i++)
		{
			if (labels[i].isLang(lang))
			{
				lbEl = labels[i];
				break;
			}
		}
		if (lbEl == null) // no label element for language -> create one
		{
			//append one more label element for language
			DTX_Label[] lbEls = new DTX_Label[labels.length + 1];
			// The labels array is replaced by a copy one slot longer with the new label last, so
			// earlier labels keep their order in the output.
			System.arraycopy(labels, 0, lbEls, 0, labels.length);
			lbEls[labels.length] = new DTX_Label(lang, value);
			labels = lbEls;
		}
		else //set value into existing label
		{
			lbEl.setText(value);
		}
	}
}
