package com.sap.hcm.ls.shared.util.swing.help;

import com.sap.hcm.ls.shared.util.CaseSensitiveFile;

import java.awt.Component;
import java.io.File;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * JHelpFileNameField extends JHelpTextField with online help functionality and automatic
 * replacement of characters that are not legal in file names by '-'.<br>
 * It is therefore not suitable for text input other than simple file names.<br>
 * <br>
 * The first constructor parameter always is a JComponentDescription for the object.<br>
 */
public class JHelpFileNameField extends JHelpTextField {
	
	/**
	 * This is read by the document on every insert. It is assigned only after the superclass
	 * constructor returns, so the constructor sets the initial text again once it is known.
	 */
	boolean allowPathElements;
    /**
     * Constructs a new JHelpFileNameField with no default data.
     * The width is the default width of JHelpTextField.<br>
     * 
     * @param jcdescr the component description
     * @param allowPathElements true in case '/' and the platform's path separator should be allowed, false if not
     */
    public JHelpFileNameField(JComponentDescription jcdescr, boolean allowPathElements) {
		super(jcdescr);
		this.allowPathElements = allowPathElements;
        
    }
    /**
     * Constructs a new JHelpFileNameField.
     * The width is computed for the given number of columns.<br>
     * 
     * @param jcdescr the component description
     * @param defaultData the default data to store in the new document
     * @param columns the number of columns to use to calculate
     *   the preferred width
     * @param parentFrame the component passed on to JHelpTextField
     * @param allowPathElements true in case '/' and the platform's path separator should be allowed, false if not
     */
    public JHelpFileNameField(JComponentDescription jcdescr, String defaultData, int columns, Component parentFrame, boolean allowPathElements) {
    	super(jcdescr, parentFrame, defaultData, columns);
    	this.allowPathElements = allowPathElements;
    	setText(defaultData);
    }
    
	/**
	 * Gets the default data model for a text field.<br>
	 * 
	 * @see javax.swing.JTextField#createDefaultModel
	 */
	protected Document createDefaultModel()
	{
		// The text field's constructor calls this, before this class's fields are set.
		return new UpperCaseDocument(this);
	}
    
    // model that replaces illegal characters
    static class UpperCaseDocument extends PlainDocument {
    	
    	private final JHelpFileNameField fileNameField; 
    	
    	UpperCaseDocument(JHelpFileNameField field) {
    		this.fileNameField = field; 
		}
    	
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            // A null insert is ignored, leaving the document unchanged.
            if (str == null)
                return;

            char[] ch = str.toCharArray();
            for (int i = 0; i < ch.length; i++) {
            	// Each character is kept if CaseSensitiveFile accepts it, or if path elements are
            	// allowed and it is '/' or File.separatorChar. Any other character becomes '-'.
            	// The length never changes, so the insert offsets stay valid.
            	if (
            			(!fileNameField.allowPathElements || (ch[i] != '/' && ch[i] != File.separatorChar))
            			&& 
            			!CaseSensitiveFile.isLegalCharacter(ch[i])
            		) { ch[i] = '-'; }
            }
            super.insertString(offs, new String(ch), a);
        }
    }
}
