/*
 * Parses a property element whose value comes from exactly one source: a literal value, a task
 * parameter or an environment variable. load must be called only once per instance, since it
 * clears the element. The process environment is read into a static cache the first time any
 * property uses env, and that cache is shared from then on.
 */
package com.sap.tools.ant.copyx;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.taskdefs.Execute;
import org.w3c.dom.Element;

/**
 * represents a <property ...> element in the Xml metafile
 */
public class Property extends NamedElement {

	private String value= null;

	private static Properties environment= new Properties();

	private static boolean envLoaded= false;

	Property(final Element pElemet) throws CopyxException {
		super(pElemet);
	}

	void load(final Properties params) throws CopyxException {

		int count= 0;
		String param= null;

		if (element.hasAttribute("value")) {
			value= element.getAttribute("value");
			count++;
		}
		if (element.hasAttribute("param")) {
			param= element.getAttribute("param");
			if (param.equals("")) {
				element= null;
				throw new CopyxException("param attribute of property " + name + " is empty.");
			} else if ((params == null) || !params.containsKey(param)) {
				element= null;
				throw new CopyxException("Required Parameter " + param + " not set.");
			} else {
				value= params.getProperty(param);
				count++;
			}
		}
		if (element.hasAttribute("env")) {
			loadEnvironment();
			final String env= element.getAttribute("env");
			value= environment.getProperty(env);
			if (value == null) {
				element= null;
				throw new CopyxException(
						"Error setting property " + name + ". Environment variable " + env + " not set.");
			} else {
				count++;
			}
		}

		// Each source that succeeds adds one to count, so two sources such as value plus param
		// reach 2 and fail here.
		if (count != 1) {
			element= null;
			throw new CopyxException("Error: A property must have exactly one of the attributes value,param or env");
		}
		element= null;
	}

	public String getValue() {
		return value;
	}

	private void loadEnvironment() {

		if (!envLoaded) {
			final Vector osEnv= Execute.getProcEnvironment();
			final Enumeration e= osEnv.elements();
			while (e.hasMoreElements()) {
				final String entry= (String) e.nextElement();
				// Splits at the first '=', so an entry A=b=c gives key A and value b=c; entries
				// without '=' are skipped.
				final int pos= entry.indexOf('=');
				if (pos==-1) {
					continue;
				}
				environment.put(entry.substring(0, pos), entry.substring(pos + 1));
			}
			envLoaded= true;
		}
	}
}
