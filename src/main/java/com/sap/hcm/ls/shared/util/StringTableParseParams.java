package com.sap.hcm.ls.shared.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;

/**
* parameter class for the parsing of StringTables<P>
	*/
public class StringTableParseParams {

	public Class tableClass;

	public Object tableInstance;

	public String language;

	protected Hashtable refHash;


	protected HashSet useHash;

	protected HashSet parseHash;

	/** common languages for all string tables within a course. */
	public HashSet langHash;

	protected Method extParseMethod;

	/** Stream for static XML-based table */
	protected InputStream inputStream;

	/**
* constructor for the parsing of StringTables without instance and input stream<P>
	 * 
	 * @param tableClass
	 *            the StringTable class
	 * @param language
	 *            the table's language
	 */
	protected StringTableParseParams(Class tableClass, String language) {
		this(tableClass, null, language, null);
	}

	/**
* constructor for the parsing of StringTables<P>
	 * 
	 * @param tableClass
	 *            the StringTable class
	 * @param tableInstance
	 *            the StringTable instance
	 * @param language
	 *            the table's language
	 * @param inputStream
	 *            the inputstream to take the centralized xml
	 */
	protected StringTableParseParams(Class tableClass, Object tableInstance, String language, InputStream inputStream) {
		this.tableClass = tableClass;
		this.tableInstance = tableInstance;
		this.language = language;
		this.inputStream=inputStream;

		refHash = new Hashtable();


		useHash = new HashSet();
		parseHash = new HashSet();
		langHash = new HashSet();
		try {
			// The optional hook must be a public method
			// parseExtendedXMLObject(StringTableParseParams, Element) on the table class. If it is
			// missing or the lookup fails, for instance on a null table class, extParseMethod
			// stays null.
			extParseMethod = tableClass.getMethod("parseExtendedXMLObject", new Class[] { stringTableParseParamsClass 
					== null ? (stringTableParseParamsClass = StringTableParseParams.loadClass("com.sap.hcm.ls.shared.util.StringTableParseParams")) 
							: stringTableParseParamsClass, elementClass == null ? (elementClass = StringTableParseParams.loadClass("org.w3c.dom.Element")) 
							: elementClass });
		} catch (Exception e) {
			extParseMethod = null; // ignore
		}
	}

	/**
	 * Filled on first use by the constructor and reused after that.
	 */
	static Class stringTableParseParamsClass;

	static Class elementClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// An Error is not caught by the constructor's catch of Exception, so a class that
			// cannot be loaded aborts construction.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
