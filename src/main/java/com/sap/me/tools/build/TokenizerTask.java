package com.sap.me.tools.build;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Tar;

/**
 * Task that takes an input string with separators and an output property.
 * Currently only the mandatory attributes are checked.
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
    }
    
    /**
     * input and outProperty are required. inSep, outSep and tokens are optional, so a null value
     * for them is accepted.
     */
    private void checkMandatoryAttributes() {
        if (null == m_input) {
            throw new BuildException("Task attribute 'input' is missing.");
        }
        if (null == m_outProperty) {
            throw new BuildException("Task attribute 'outProperty' is missing.");
        }
    }
    
}
