/*
 * Tokens are picked, reordered and joined in a single pass of execute, after the required
 * attributes are checked.
 */
package com.sap.me.tools.build;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Tar;

/**
 * Task that splits an input string at inSep (each character separates; whitespace if unset),
 * takes the tokens that tokens names (1-based numbers such as "3,1"; all if unset), joins them
 * with outSep (inSep, or a space, if unset) and sets outProperty to the result.
 */
public class TokenizerTask extends Tar {
    
    private String m_input;
    private String m_inSep;
    private String m_outProperty;
    private String m_outSep;
    private String m_tokens;
    
    public void setInput(String input) {
        m_input = input;
    }
    
    public void setInSep(String inputSeparater) {
        m_inSep = inputSeparater;
    }
    
    public void setOutProperty(String outputProperty) {
        m_outProperty = outputProperty;
    }
    
    public void setOutSep(String outputSeparater) {
        m_outSep = outputSeparater;
    }
    
    public void setTokens(String tokens) {
        m_tokens = tokens;
    }
    
    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        checkMandatoryAttributes();
        Vector parts = new Vector();
        // With no inSep, StringTokenizer splits on whitespace; consecutive separators produce no
        // empty tokens, so "a,,b" with inSep "," gives two parts.
        StringTokenizer st = (null == m_inSep) ? new StringTokenizer(m_input) : new StringTokenizer(m_input, m_inSep);
        while (st.hasMoreTokens()) {
            parts.add(st.nextToken());
        }
        String outSep = (null != m_outSep) ? m_outSep : ((null != m_inSep) ? m_inSep : " ");
        StringBuffer result = new StringBuffer();
        // Token numbers may be separated by commas, spaces or both.
        StringTokenizer numbers = new StringTokenizer((null == m_tokens) ? "" : m_tokens, ", ");
        // Without 'tokens' every part is taken in order, because n then equals i.
        int count = (null == m_tokens) ? parts.size() : numbers.countTokens();
        for (int i = 1; i <= count; i++) {
            // For example, input "x y z" with tokens "3,1" gives parts [x,y,z] and count 2; n=3
            // appends "z" and n=1 appends " x", yielding "z x". A non-numeric entry makes parseInt
            // throw NumberFormatException.
            int n = (null == m_tokens) ? i : Integer.parseInt(numbers.nextToken());
            // Token numbers are 1-based, so 0 fails here as does any number above the part count.
            if ((n < 1) || (n > parts.size())) {
                throw new BuildException("Token " + n + " not found in '" + m_input + "'.");
            }
            result.append((i > 1) ? outSep : "").append(parts.get(n - 1));
        }
        // setNewProperty leaves an already defined property unchanged, following Ant's rule that
        // properties are immutable.
        getProject().setNewProperty(m_outProperty, result.toString());
    }
    
    private void checkMandatoryAttributes() {
        if (null == m_input) {
            throw new BuildException("Task attribute 'input' is missing.");
        }
        if (null == m_outProperty) {
            throw new BuildException("Task attribute 'outProperty' is missing.");
        }
    }
    
}
