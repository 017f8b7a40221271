package com.sap.hcm.ls.shared.util;

import java.io.FileNotFoundException;

/**
 * Signals that a file name is illegal.
 *
 * @see     java.io.File
 */
public class IllegalFileNameException extends FileNotFoundException {
    /**
     * Constructs a <code>IllegalFileNameException</code> with
     * <code>null</code> as its error detail message.
     */
    public IllegalFileNameException() {
	// As a FileNotFoundException subclass, this is also caught by handlers for
	// FileNotFoundException or IOException, so callers need no separate catch.
	super();
    }

    /**
     * Constructs an <code>IllegalFileNameException</code> with
     * the specified detail message. The string <code>s</code> may
     * later be retrieved by the
     * <code>{@link java.lang.Throwable#getMessage}</code>
     * method  of class <code>java.lang.Throwable</code>.
     *
     * @param s   the detail message.
     */
    public IllegalFileNameException(String s) {
	super(s);
    }
}
