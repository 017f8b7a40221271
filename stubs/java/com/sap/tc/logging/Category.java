/*
 * Stand-in for SAP's logging library (com.sap.tc.logging), which can't be had here. A category
 * is a node of a tree named like a path ("/Applications/sap_lso/data"). A message is written when
 * its severity is at least the category's effective severity (set on it or inherited from its
 * parent), to the logs added to the category and to its ancestors.
 */
package com.sap.tc.logging;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Category {

    static final int WARNING = 400;
    static final int ERROR = 500;
    static final int FATAL = 600;
    /** Severity of a root without a setting: warnings and above. */
    private static final int DEFAULT_SEVERITY = WARNING;

    private static final Map categories = new HashMap();

    private final String name;
    private final Category parent;
    private final List logs = new ArrayList();
    private int severity = -1;

    private Category(Category parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public static Category getCategory(String name) {
        return lookup(null, name);
    }

    public static Category getCategory(Category parent, String name) {
        return lookup(parent, parent.name + "/" + name);
    }

    private static synchronized Category lookup(Category parent, String fullName) {
        Category category = (Category) categories.get(fullName);
        if (category == null) {
            category = new Category(parent, fullName);
            categories.put(fullName, category);
        }
        return category;
    }

    public String getName() {
        return name;
    }

    public void setEffectiveSeverity(int severity) {
        this.severity = severity;
    }

    public int getEffectiveSeverity() {
        for (Category c = this; c != null; c = c.parent) {
            if (c.severity >= 0) {
                return c.severity;
            }
        }
        return DEFAULT_SEVERITY;
    }

    public synchronized void addLog(Log log) {
        logs.add(log);
    }

    public void warningT(Location loc, String method, String msg) {
        write(WARNING, Level.WARNING, loc, method, msg, null);
    }

    public void warningT(Location loc, String method, String msg, Object[] args) {
        write(WARNING, Level.WARNING, loc, method, msg, args);
    }

    public void errorT(Location loc, String method, String msg) {
        write(ERROR, Level.SEVERE, loc, method, msg, null);
    }

    public void errorT(Location loc, String method, String msg, Object[] args) {
        write(ERROR, Level.SEVERE, loc, method, msg, args);
    }

    public void fatalT(Location loc, String method, String msg) {
        write(FATAL, Level.SEVERE, loc, method, msg, null);
    }

    public void fatalT(Location loc, String method, String msg, Object[] args) {
        write(FATAL, Level.SEVERE, loc, method, msg, args);
    }

    private void write(int msgSeverity, Level level, Location loc, String method, String msg, Object[] args) {
        if (msgSeverity < getEffectiveSeverity()) {
            return;
        }
        String text = args == null ? msg : MessageFormat.format(msg, args);
        for (Category c = this; c != null; c = c.parent) {
            synchronized (c) {
                for (int i = 0; i < c.logs.size(); i++) {
                    ((Log) c.logs.get(i)).write(level, name, loc, method, text);
                }
            }
        }
    }
}
