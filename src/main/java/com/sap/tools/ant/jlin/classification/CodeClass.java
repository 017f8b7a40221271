package com.sap.tools.ant.jlin.classification;

import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a code class.
 * In simple words a code class is a set of strings representing
 * attributes from the <code>com.sap.tc.jtools.jtci.CodeClassificationConstants</code>
 * class. Without any known attribute, the code class is <code>all</code>.
 * @see com.sap.tc.jtools.jtci.CodeClassificationConstants
 */
public class CodeClass
{
	/**
	 * After the public constructor this set is never empty. Unrecognised attribute names are kept
	 * apart in unknownattr.
	 */
	private Set         knownAttributes = new HashSet();
    private Set         unknownattr = new HashSet();

	public CodeClass(String[] attributes)
	{
		addAttributes(attributes);
		// A class built only from unknown attributes also becomes "all".
		if (knownAttributes.size() == 0) {
			knownAttributes.add("all");
		}
	}

	/**
	 * Used by deepClone() so the copy does not get the "all" default added.
	 */
	private CodeClass() {}

	/** Get the attributes.
	 * @return the known attributes of this class.
     * @see #getUnknownAttributes()
	 */
	public String[] getAttributes() {
		return (String[])knownAttributes.toArray(new String[0]);
	}

    /** Get the unknown attributes only.
     * Unknown attributes are those which are not represented
     * by the <code>com.sap.tc.jtools.jtci.CodeClassificationConstants</code>
     * class.
     * @see com.sap.tc.jtools.jtci.CodeClassificationConstants
     * @return the unknown attributes of this class.
     */
    public Set getUnknownAttributes() {
        return unknownattr;
    }

	/** Add the attributes of another code class to this class.
	 * @param codeClass
	 * 		  code class whose attributes shall be added to this code class.
	 */
	public void addAttributesOf(CodeClass codeClass) {
		// Merging can leave "all" next to specific attributes.
		knownAttributes.addAll(codeClass.knownAttributes);
        unknownattr.addAll(codeClass.unknownattr);
	}

    /**
     * Equality and hash use known attributes only. Two classes that differ only in unknown
     * attributes are equal and share a map key.
     */
    public boolean equals(Object obj) {
        if (! (obj instanceof CodeClass)) {
            return false;
        }
        return ((CodeClass)obj).knownAttributes.equals(knownAttributes);
    }

    public int hashCode() {
        return knownAttributes.hashCode();
    }

	private void addAttributes(String[] attributes)
	{
		for (int i = 0; i < attributes.length; i++) {
			// A value of -1 marks an attribute name that the constants class does not recognise.
			if (com.sap.tc.jtools.jtci.CodeClassificationConstants.getValue(
						attributes[i]) == -1L) {
                unknownattr.add(attributes[i]);
            } else {
                knownAttributes.add(attributes[i]);
            }
		}
	}

    /**
     * Create a deep clone of this code class.
     * The clone will be configured using the same attributes
     * as this object, but it will be independent from the
     * original code class object.
     * @return a deep clone of this code class
     */
    public CodeClass deepClone()
    {
        CodeClass copy = new CodeClass();
        copy.knownAttributes.addAll(knownAttributes);
        copy.unknownattr.addAll(unknownattr);
        return copy;
    }
}
