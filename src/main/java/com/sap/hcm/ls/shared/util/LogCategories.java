/*
 * Builds a fixed tree of logging categories under "/Applications" and offers two ways to apply a
 * logging configuration. It also wraps a throwable so that its stack trace is turned into text
 * only when toString is called on the wrapper.
 */
package com.sap.hcm.ls.shared.util;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.PropertiesConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

final public class LogCategories {

    /**
     * Each category is created from its parent, and static fields are initialized in declaration
     * order, so every parent must stay declared above its children.
     */
    public static final Category APPS_ROOT = Category.getCategory("/Applications");
    public static final Category LSO_ROOT = Category.getCategory(APPS_ROOT, "sap_lso");
    public static final Category CONFIG = Category.getCategory(LSO_ROOT, "config");
    public static final Category SYSTEM = Category.getCategory(LSO_ROOT, "system");
    public static final Category CM_SERVER = Category.getCategory(SYSTEM, "cmServer");
    public static final Category SEARCH_ENGINE = Category.getCategory(SYSTEM, "searchEngine");
    public static final Category PUBLISHER_DB = Category.getCategory(SYSTEM, "publisherDB");
    public static final Category APPLICATION = Category.getCategory(LSO_ROOT, "application");
    public static final Category REPOSITORY = Category.getCategory(APPLICATION, "repository");
    public static final Category DATA = Category.getCategory(LSO_ROOT, "data");
    public static final Category OTHER = Category.getCategory(LSO_ROOT, "other");

    public final static void loadConfig(String confFile) {
        (new PropertiesConfigurator(new File(confFile))).configure();
    }
	
    public final static void loadConfig(Properties props) {
        (new PropertiesConfigurator(props)).configure();
    }

    /**
     * Returns an object rather than a string, so the trace text is built only if toString is
     * called.
     */
    public final static Object getStackTrace(Throwable t){
        return new LoggableThrowable(t);
    }

// ===========
// Inner Class
// ===========
	
    private final static class LoggableThrowable {

        Throwable myThrowable;

        LoggableThrowable(Throwable t){
            myThrowable = t;
        }

        public String toString(){
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            // The PrintStream and the String constructor both use the platform default charset, so
            // the bytes decode as they were written.
            myThrowable.printStackTrace(new PrintStream(bas));
            return new String(bas.toByteArray());
        }
    }
}
