package com.sap.tools.ant.copyx;

/**
 * Checked error for configuration and copy problems; CopyxTask wraps it in a BuildException.
 */
public class CopyxException extends Exception {
    
    private static final long serialVersionUID=1L;

    /**
     * Constructs a CopyxException.
     * 
     * @param pMessage Exception text
     */
    CopyxException(final String pMessage) {
        super(pMessage);
    }
}
