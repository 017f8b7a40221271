/*
 * Stand-in for SAP's logging library (com.sap.tc.logging): a log that writes to the console
 * (standard error) through java.util.logging.
 */
package com.sap.tc.logging;

import java.util.logging.ConsoleHandler;

public class ConsoleLog extends Log {

    public ConsoleLog() {
        super(new ConsoleHandler());
    }
}
