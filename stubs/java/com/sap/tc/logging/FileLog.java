/*
 * Stand-in for SAP's logging library (com.sap.tc.logging): a log that appends to a file through
 * java.util.logging.
 */
package com.sap.tc.logging;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.FileHandler;

public class FileLog extends Log {

    public FileLog(String pattern) {
        super(open(pattern));
    }

    private static FileHandler open(String pattern) {
        try {
            return new FileHandler(pattern, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
