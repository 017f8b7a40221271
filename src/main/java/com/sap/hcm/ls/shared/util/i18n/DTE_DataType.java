package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMBuilder;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DATATYPE element holding labels per language, nested VALUE entries and VALUEREF references; it
 * is both an element with translatable text and a container of further elements.
 */
public class DTE_DataType implements SLIMContainer, SLIMElement
{
	private String  token;
	private DataValue type;
	private int				maxLen;
	private String  comment;
	private DTX_Label[] labels;
	private DTX_DataValue[] values;
	private String[] valueRefs;
	
	private static final String DATATYPE = "DATATYPE";
	private static final String TOKEN = "TOKEN";
	private static final String TYPE = "TYPE";
	private static final String MAXLEN = "MAXLEN";
	private static final String COMMENT = "COMMENT";
  private static final String VALUEREF = "VALUEREF";
  private static final String REFVAL = "REFVAL";

	/**
	 * constructor
	 */
	private DTE_DataType(String token, DataValue type, int maxLen, String comment, 
																																DTX_Label[] labels, DTX_DataValue[] values, String[] valueRefs)
	{
		this.token = token;
		this.type = type;
		this.maxLen = maxLen;
		this.comment = comment;
		this.labels = labels;
		this.values = values;
    this.valueRefs = valueRefs;
	}
	/**
	 * append DataType as long element in DOM tree
	 */
	public org.w3c.dom.Node appendLangElement(Element parentEl, String[] langs)
	{
		Element dtEl = DOMBuilder.appendElement(parentEl, DATATYPE);
		// TYPE, MAXLEN and TOKEN are always written, MAXLEN 0 as "0"; COMMENT only when non-empty.
		// type must not be null.
		dtEl.setAttribute(TYPE, type.getToken());
		dtEl.setAttribute(MAXLEN, Integer.toString(maxLen));
		if (comment!=null && comment.length()>0)
		{
			dtEl.setAttribute(COMMENT, comment);
		}
		dtEl.setAttribute(TOKEN, token);
		
		// Children are written as all labels, then values, then references, whatever their order
		// in the source.
		int i;
		// append labels
		for (i=0; i<labels.length; i++)
		{
			labels[i].appendLangElement(dtEl, langs);
		}
		// append values
		for (i=0; i<values.length; i++)
		{
			values[i].appendLangElement(dtEl, langs);
		}
    // append value refs
    for (i=0; i<valueRefs.length; i++)
    {
      Element vEl = DOMBuilder.appendElement(dtEl, VALUEREF);
      vEl.setAttribute(REFVAL, valueRefs[i]);
    }
		
		return dtEl;
	}
	/**
	 * add all SLIMElements in Vector
	 */
	public void addSLIMElements(Vector vec)
	{
		// Depth-first: this element first, then each nested value with its own values. Labels and
		// references are not added.
		vec.addElement(this);
		for (int i = 0; i < values.length; i++)
		{
			values[i].addSLIMElements(vec);
		}
	}
	/**
	 * read from DOM element
	 */
	protected static DTE_DataType parse(Element stEl) throws Exception
	{
	  String token = null;
	  String comment = null;
	  // Used when TYPE is absent or empty.
	  DataValue type = SLIMTypes.CONTENTTYPE.getDefaultValue();
	  int maxLen = 0;
		Vector lblVec = new Vector();
		Vector dvVec = new Vector();
    Vector refVec = new Vector();

    // DOM getAttribute returns "" for an absent attribute, so token and comment are never null
    // here.
    token = stEl.getAttribute(TOKEN);
    String s = stEl.getAttribute(TYPE);
    if (s!=null && s.length()>0)
    {
      type = SLIMTypes.CONTENTTYPE.findValue(s, type);
    }
    s = stEl.getAttribute(MAXLEN);
    if (s!=null && s.length()>0)
    {
      // A non-numeric MAXLEN throws NumberFormatException and aborts the parse.
      maxLen = Integer.parseInt(s);
    }
    comment = stEl.getAttribute(COMMENT);
		
		NodeList nl = stEl.getChildNodes();
		for (int i=0; i<nl.getLength(); i++)
		{
			// Text, whitespace and comment nodes are skipped; any unknown element aborts the
			// parse.
			if (nl.item(i) instanceof Element)
			{
				Element el = (Element)nl.item(i);
				if (DTX_Label.isElement(el))
				{
					lblVec.addElement(DTX_Label.parse(el));
				}
				else if (DTX_DataValue.isElement(el))
				{
					dvVec.addElement(DTX_DataValue.parse(el));
				}
        else if (VALUEREF.equals(el.getTagName()))
        {
          // A VALUEREF without REFVAL yields an empty reference.
          refVec.addElement(el.getAttribute(REFVAL));
        }
				else
				{
					throw new Exception("illegal tag in DATATYPE: "+el.getTagName());
				}
			}
		}
		
		DTX_Label[] labels = new DTX_Label[lblVec.size()];
		lblVec.copyInto(labels);
		
		DTX_DataValue[] values = new DTX_DataValue[dvVec.size()];
		dvVec.copyInto(values);
		
		String[] valueRefs = new String[refVec.size()];
    refVec.copyInto(valueRefs);

		return new DTE_DataType(token, type, maxLen, comment, labels, values, valueRefs);
	}

	/**
	 * element test
	 */
  public static boolean isElement(Element el)
  {
		return DATATYPE.equals(el.getTagName());
  }
	
	/**
	 * get a new element parser for this class
	 */
  public static ElementParser getElementParser()
  {
		return new ElementParserImpl();
  }
	static class ElementParserImpl implements ElementParser
	{
	  public boolean isElement(Element el)
	  {
			return DTE_DataType.isElement(el);
	  }
	  public SLIMContainer parse(Element el) throws Exception
	  {
			return DTE_DataType.parse(el);
	  }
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
		// Returns the first matching label; a null lang matches any label, so getValue(null) gives
		// the first label's text.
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
		// Null becomes "" because isLang(null) matches every label and would overwrite the first
		// label of any language.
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
