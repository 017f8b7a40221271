/*
 * Stand-in for SAP's logging library (com.sap.tc.logging): a destination of messages. It hands
 * on to a java.util.logging handler, which does the writing.
 */
package com.sap.tc.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public abstract class Log {

    private final Handler handler;

    protected Log(Handler handler) {
        this.handler = handler;
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(Level.ALL);
    }

    void write(Level level, String category, Location location, String method, String message) {
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(category);
        record.setSourceClassName(location == null ? null : location.getName());
        record.setSourceMethodName(method);
        handler.publish(record);
        handler.flush();
    }
}
