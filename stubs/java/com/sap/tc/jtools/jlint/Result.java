/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): one finding, saved as
 * <result test type object location priority message> with a <property> per extra property.
 */
package com.sap.tc.jtools.jlint;

import com.sap.tc.jtools.jtci.interfaces.ResultInterface;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.Iterator;
import java.util.Properties;

public class Result implements ResultInterface {

    private static final String[] FIELDS = {"test", "type", "object", "location", "priority", "message"};

    private String[] values;
    private Properties properties;

    /**
     * @param location where in the object, e.g. a line number; null when the result is tied to
     *          no place
     * @param priority 0 for an error, higher numbers for less severe findings
     */
    public Result(String testName, String objectType, String objectName, String location, int priority,
            String message, Properties properties) {
        this.values = new String[] {testName, objectType, objectName, location, String.valueOf(priority), message};
        this.properties = properties;
    }

    /** Reads back a result saved by toStructureTree. */
    public Result(StructureTree tree) {
        values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = tree.getParameter(FIELDS[i]);
        }
        properties = new Properties();
        StructureTree[] props = tree.getChildren("property");
        for (int i = 0; i < props.length; i++) {
            properties.setProperty(props[i].getParameter("name"), props[i].getParameter("value"));
        }
    }

    public String getTestName() {
        return values[0];
    }

    public String getObjectName() {
        return values[2];
    }

    public String getLocation() {
        return values[3];
    }

    public int getPriority() {
        return Integer.parseInt(values[4]);
    }

    public String getMessage() {
        return values[5];
    }

    public StructureTree toStructureTree() {
        Header header = new Header("result");
        for (int i = 0; i < FIELDS.length; i++) {
            if (values[i] != null) {
                header.setParameter(FIELDS[i], values[i]);
            }
        }
        StructureTree tree = new StructureTree(header);
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            Header prop = new Header("property");
            prop.setParameter("name", name);
            prop.setParameter("value", properties.getProperty(name));
            tree.addNewChild(new StructureTree(prop));
        }
        return tree;
    }
}
