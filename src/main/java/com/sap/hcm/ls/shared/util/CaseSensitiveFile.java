package com.sap.hcm.ls.shared.util;

import java.io.File;

/**
 * File name rules shared by the file name fields.
 */
public class CaseSensitiveFile {

    /**
     * Characters no file name may hold on any of the usual platforms. The path separators are
     * among them, so a single file name never names a directory.
     */
    private static final String ILLEGAL_CHARS = "/\\:*?\"<>|";

    /**
     * Checks if a character may be part of a file name.
     *
     * @param c the character
     * @return false for path separators, the characters in ILLEGAL_CHARS and control characters
     */
    public static boolean isLegalCharacter(char c) {
        return ILLEGAL_CHARS.indexOf(c) < 0 && c != File.separatorChar && c != File.pathSeparatorChar
                && !Character.isISOControl(c);
    }
}
