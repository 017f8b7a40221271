package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.StringTable;
import com.sap.hcm.ls.shared.util.swing.help.JHelpStringTable;
import com.sap.hcm.ls.shared.util.taxonomy.xml.DataType;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SLIM_StringTable is used to load (parse) an XML file and provides all
 * elements for the integration into SLIM.
 * 
 * The elements that are represented by the string table are transformed into
 * SLIM elements.
 */
public class SLIM_StringTable {

	private static final boolean DEBUG = false;

	private STE_General general;

	private SLIMContainer[] elements;
	private boolean isDataType;
	private boolean isExtended;
	private Vector slimVector;
	private Hashtable slimHash;

	/**
	 * Parsers are tried in array order, and the first whose isElement matches handles the element.
	 * The extended set holds the basic parsers plus the help-specific ones.
	 */
	private static ElementParser[] basicParsers = {
		STE_String.getElementParser(), STE_Icon.getElementParser(),
			STE_FileData.getElementParser(), STE_Resource.getElementParser()
	};

	private static ElementParser[] extendedParsers = {
		STE_String.getElementParser(), STE_Icon.getElementParser(),
			STE_FileData.getElementParser(), STE_Resource.getElementParser(),
			HSTE_UIIcon.getElementParser(), HSTE_Component.getElementParser(),
			HSTE_ErrorDialog.getElementParser(),
			HSTE_QuestionDialog.getElementParser(),
			HSTE_DescriptionGroup.getElementParser(),
			HSTE_Menu.getElementParser(), HSTE_MenuBar.getElementParser()
	};

	private static ElementParser[] dataTypeParsers = {DTE_DataType
			.getElementParser()};

	// lazily resolved classes passed to the getDTD methods
	static Class jHelpStringTableClass;

	static Class stringTableClass;

	/**
	 * Each container adds its SLIM elements in array order. slimHash maps names to elements. With
	 * a duplicate name, the later element replaces the earlier one in the map while both stay in
	 * slimVector, so integrateSLIM only reaches the later one.
	 */
	private SLIM_StringTable(STE_General general, SLIMContainer[] elements,
			boolean isExtended, boolean isDataType) {
		this.general = general;
		this.elements = elements;

		this.isExtended = isExtended;
		this.isDataType = isDataType;

		this.slimVector = new Vector();
		for (int i = 0; i < elements.length; i++) {
			elements[i].addSLIMElements(slimVector);
		}

		this.slimHash = new Hashtable();
		for (int i = 0; i < slimVector.size(); i++) {
			SLIMElement slime = (SLIMElement) slimVector.elementAt(i);
			slimHash.put(slime.getName(), slime);
		}
	}

	/**
	 * get all SLIM elements of this SLIM_StringTable
	 * 
	 */
	public SLIMElement[] getSLIMElements() {
		SLIMElement[] slims = new SLIMElement[slimVector.size()];
		slimVector.copyInto(slims);
		return slims;
	}

	/**
	 * integrate the SLIM element into this SLIM_StringTable
	 * 
	 * @param extSlime
	 *            the element to integrate
	 * @param lang
	 *            the content language used to set the value
	 * @return the internal SLIM element that was filled by values from the
	 *         extern SLIM element. This technique keeps the origin elements
	 *         type and comment.
	 */
	public SLIMElement integrateSLIM(SLIMElement extSlime, String lang) {

		// Returns null when extSlime is null or when no internal element has its name. Only the
		// value is copied; the internal element's type, comment and maximum length are kept.
		SLIMElement intSlime = null;

		if (extSlime != null) {
			intSlime = (SLIMElement) slimHash.get(extSlime.getName());
			if (intSlime != null){
				intSlime.setValue(lang, extSlime.getValue(lang));
			}				
		}
		return intSlime;
	}

	/**
	 * integrate the SLIM element into this SLIM_StringTable, passing the
	 * binary data to the given ZElementWriter
	 * 
	 * @param extSlime
	 *            the element to integrate
	 * @param lang
	 *            the content language used to set the value
	 * @return the internal SLIM element that was filled by values from the
	 *         extern SLIM element, or null if the writer returned no value.
	 *         This technique keeps the origin elements type and comment.
	 */
	public SLIMElement integrateSLIM_Z(ZElementWriter zwriter,
			SLIMElement extSlime, String lang, byte[] data) {

		SLIMElement intSlime = null;

		if (extSlime != null) {
			intSlime = (SLIMElement) slimHash.get(extSlime.getName());
			if (intSlime != null) {
				// A null result from the writer returns null and leaves the internal value
				// unchanged. Otherwise the returned string becomes the value.
				String val = zwriter.setData(intSlime, lang, data);
				if (val == null)
					return null;
				intSlime.setValue(lang, val);
				
			}

		}
		return intSlime;
	}

	/**
	 * get general header
	 * 
	 */
	public STE_General getGeneral() {
		return general;
	}

	/**
	 * replace (update) general header
	 * 
	 */
	public void setGeneral(STE_General general) {
		this.general = general;
	}

	/**
	 * is SLIM_StringTable a data type string table?
	 * 
	 */
	public boolean isDataType() {
		return isDataType;
	}

	/**
	 * is SLIM_StringTable extended type string table?
	 * 
	 */
	public boolean isExtended() {
		return isExtended;
	}

	// *********************************************************************
	// WRITE SLIM
	// *********************************************************************

	/**
	 * write SLIM representation of this SLIM_StringTable
	 * 
	 * @param os
	 *            OuputStream where to write SLIM
	 * @param lang
	 *            the languauge used in the content section
	 * @param release
	 *            current release written in header
	 */
	public void writeSLIM(java.io.OutputStream os, String release, String lang)
			throws Exception {
		Document doc;
		// createSLIM writes the header through general, so a table built by extractStringTable
		// needs setGeneral before this call.
		doc = SLIM_Document
				.createSLIM(general, this.getSLIMElements(), release, lang);
		com.sap.hcm.ls.shared.util.DOMWriter.writeXMLDocument(os, doc);
	}

	/**
	 * create a SLIM_Document representing this SLIM_StringTable
	 * 
	 * @param release
	 *            version
	 * @param lang
	 * 			the content language
	 */
	protected SLIM_Document createDocument(String release, String lang)
			throws Exception {
		SLIM_Document doc = SLIM_Document.createSLIMDocument(general, this
				.getSLIMElements(), release, lang);
		return doc;
	}

	// *********************************************************************
	// WRITE XML
	// *********************************************************************

	/**
	 * write XML representation of this SLIM_StringTable
	 * 
	 * @param os
	 *            OuputStream where to write XML
	 * @param langs
	 *            array of supported language that are included in the XML file
	 */
	public void writeXML(java.io.OutputStream os, String[] langs)
			throws Exception {
		String docType, DTD;

		// The data type flag takes precedence over the extended flag when choosing the document
		// type and DTD. The DTD classes are resolved once and cached in the static fields.
		if (isDataType) {
			docType = DataType.getDocumentType();
			DTD = DataType.getDTD();

		} else if (isExtended) {
			docType = JHelpStringTable.getDocumentType();

			DTD = JHelpStringTable
					.getDTD(jHelpStringTableClass == null ? (jHelpStringTableClass = classForName("com.sap.hcm.ls.shared.util.swing.help.JHelpStringTable"))
							: jHelpStringTableClass);
		} else {
			docType = StringTable.getDocumentType();
			DTD = StringTable
					.getDTD(stringTableClass == null ? (stringTableClass = classForName("com.sap.hcm.ls.shared.util.StringTable"))
							: stringTableClass);
		}

		Document doc = com.sap.hcm.ls.shared.util.DOMBuilder
				.createNewDocument(true);
		Element rootEl = doc.createElement(docType);
		doc.appendChild(rootEl);

		// Without a header, only the elements are written.
		if (general != null) {
			general.appendLangElement(rootEl, langs);
		}

		for (int i = 0; i < elements.length; i++) {
			elements[i].appendLangElement(rootEl, langs);
		}
		com.sap.hcm.ls.shared.util.DOMWriter.writeXMLInternalSubset(os, doc,
				DTD);
	}

	// *********************************************************************
	// EXTRACT STRING TABLE FROM XML FILE or .CLASS FILE
	// *********************************************************************

	/**
	 * parse (create) SLIM_StringTable from a (somehow valid) XML stringtable
	 * file
	 * 
	 * @param fileName
	 *            name of the file to be parsed
	 * @param createGeneral
	 *            create General header
	 */
	public static SLIM_StringTable parseStringTable(String fileName,
			boolean createGeneral) throws Exception {
		STE_General general = null;
		Vector vec = new Vector();
		Document doc = DOMReader.parse(
				new java.io.FileInputStream(fileName), true, true);
		Element el = doc.getDocumentElement();
		boolean isDataType;
		boolean isExtended;
		ElementParser[] parsers;
		// The root tag selects both the flags and the parser set, and any other root is rejected.
		if (DataType.getDocumentType().equals(el.getTagName())) { // DataType
			isDataType = true;
			isExtended = false;
			parsers = dataTypeParsers;
		} else if (StringTable.getDocumentType().equals(
				el.getTagName())) { // String Table
			isDataType = false;
			isExtended = false;
			parsers = basicParsers;
		} else if (JHelpStringTable.getDocumentType().equals(
				el.getTagName())) { // JHelp String Table
			isDataType = false;
			isExtended = true;
			parsers = extendedParsers;
		} else
			throw new Exception(new StringBuffer().append(
					"illegal document type: ").append(el.getTagName())
					.toString());
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {
				el = (Element) nl.item(i);
				int j;
				for (j = 0; j < parsers.length; j++) {
					if (parsers[j].isElement(el)) {
						vec.addElement(parsers[j].parse(el));
						break;
					}
				}
				// An element that no parser accepts must be the general header, otherwise parsing
				// fails. If several headers appear, the last one is kept.
				if (j == parsers.length) {
					if (STE_General.isElement(el))
						general = STE_General.parse(el);
					else
						throw new Exception(new StringBuffer().append(
								"illegal element: ").append(el.getTagName())
								.toString());
				}
			}
		}
		// With createGeneral, a missing header is replaced by a default one built from the file
		// name. Otherwise general may stay null.
		if (createGeneral && general == null)
			general = new STE_General(fileName);

		SLIMContainer[] elements = new SLIMContainer[vec.size()];
		vec.copyInto(elements);
		return new SLIM_StringTable(general, elements, isExtended, isDataType);
	}

	/**
	 * create a SLIM_StringTable from a Java strings' interface file by reading
	 * its .class file
	 * 
	 * @param classname
	 *            name of the class file to be parsed (package + class)
	 * @param lang
	 *            the contentlanguage to use for the string table
	 * @param extended
	 *            create an extended string table
	 */
	public static SLIM_StringTable extractStringTable(String classname,
			String lang, boolean extended) throws Exception {

		// This sets the default locale for the whole JVM, which affects every later
		// locale-dependent call in the process. Values computed while the class is instantiated
		// then use lang. A null lang leaves the default unchanged.
		if (lang != null) {
			Locale.setDefault(new Locale(lang,""));
		}

		Vector vec = new Vector();
		java.lang.reflect.Field field;
		// The class needs an accessible no-argument constructor. Public instance and static fields
		// are both read through stInst, and a null field value is stored as a null string.
		Class stClass = Class.forName(classname);
		Object stInst = stClass.newInstance();
		Object objVal;
		String val;
		java.lang.reflect.Field[] fields = stClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			if ((field.getModifiers() & java.lang.reflect.Modifier.PUBLIC) != 0) {
				objVal = field.get(stInst);
				val = (objVal == null) ? null : objVal.toString();
				vec.add(STE_String.createString(field.getName(), val, lang));
			}
		}
		SLIMContainer[] elements = new SLIMContainer[vec.size()];
		vec.copyInto(elements);
		// The result has no header, and isDataType is always false here.
		return new SLIM_StringTable(null, elements, extended, false);
	}
	
	/**
	 * create a ZElementLoader
	 * 
	 * @param xmlFile
	 *            a corresponding xml file
	 * 
	 */
	public static ZElementLoader createHelpFileLoader(java.io.File xmlFile) {
		return new HelpFileLoader(xmlFile);
	}

	/**
	 * create a ZElementWriter
	 * 
	 * @param xmlFile
	 *            a corresponding xml file
	 * 
	 */
	public static ZElementWriter createHelpFileWriter(java.io.File xmlFile) {
		return new HelpFileWriter(xmlFile);
	}

	/*
	 * load a class by name, rethrowing a missing class as NoClassDefFoundError
	 */
	static Class classForName(String className) {
		// A missing class surfaces as an unchecked NoClassDefFoundError carrying the original
		// message, so callers need not handle ClassNotFoundException.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
