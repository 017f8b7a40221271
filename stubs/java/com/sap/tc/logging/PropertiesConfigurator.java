/*
 * Stand-in for SAP's logging library (com.sap.tc.logging): configures categories from
 * properties. A key "<category>.severity" sets the category's severity (a number), a key
 * "<category>.log" adds a log to it: "-" for the console, else the name of a file.
 */
package com.sap.tc.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Properties;

public class PropertiesConfigurator {

    private final Properties props;

    public PropertiesConfigurator(File file) {
        props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PropertiesConfigurator(Properties props) {
        this.props = props;
    }

    public void configure() {
        for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String value = props.getProperty(key).trim();
            if (key.endsWith(".severity")) {
                Category.getCategory(key.substring(0, key.length() - 9)).setEffectiveSeverity(Integer.parseInt(value));
            } else if (key.endsWith(".log")) {
                Category.getCategory(key.substring(0, key.length() - 4))
                        .addLog(value.equals("-") ? (Log) new ConsoleLog() : new FileLog(value));
            }
        }
    }
}
