/*
 * Keeps plain text within maxLength characters by inserting first and then cutting the document's
 * tail, so the limit holds after every insert and after every limit change. A limit of zero or
 * less means unlimited.
 */
package com.sap.hcm.ls.shared.util.swing.help;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LimitedLengthDocument extends PlainDocument {
    private int maxLength = 0;

    public LimitedLengthDocument() {
        super();
    }

    public LimitedLengthDocument(int maxLength) {
        super();
        this.maxLength = maxLength;
    }

    public LimitedLengthDocument(AbstractDocument.Content content, int maxLength) {
        super(content);
        setMaxLength(maxLength);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        enforceLimit();
    }

    /**
     * Returns true when text was cut. For example, with a limit of 5, inserting "xyz" at 0 into
     * "abc" gives "xyzabc", then remove(5, 1) leaves "xyzab". An exception from remove is
     * swallowed, yet the method still returns true.
     */
    private boolean enforceLimit() {
        if (maxLength > 0 && getLength() > maxLength) {
            try {
                remove(maxLength, getLength() - maxLength);
            }
            catch (Exception ex) {
            }
            return true;
        }
        return false;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
        // Null text inserts nothing and never beeps.
        if (text != null) {
            super.insertString (offs, text, attributes);
            if (enforceLimit()) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
