/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): a request to run tests over test
 * objects with parameters, saved as <performRequest name> holding <parameter>, <test> and
 * <javaFiles> elements.
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jlint.java.JavaFileArrayTestObject;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.jtci.interfaces.ParameterInterface;
import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PerformRequest implements Persistable {

    private String name;
    private List parameters = new ArrayList();
    private List tests = new ArrayList();
    private List sources = new ArrayList();

    public PerformRequest(String name) {
        this.name = name;
    }

    /** Reads back a request saved by toStructureTree. */
    public PerformRequest(StructureTree tree) throws BadTreeException {
        this(tree.getParameter("name"));
        StructureTree[] children = tree.getChildren("parameter");
        for (int i = 0; i < children.length; i++) {
            addParameter(ParameterTool.createParameter(children[i]));
        }
        children = tree.getChildren("test");
        for (int i = 0; i < children.length; i++) {
            addTest(new Test(children[i]));
        }
        children = tree.getChildren("javaFiles");
        for (int i = 0; i < children.length; i++) {
            addSource(new JavaFileArrayTestObject(children[i]));
        }
    }

    public String getName() {
        return name;
    }

    public void addParameter(ParameterInterface parameter) {
        parameters.add(parameter);
    }

    /** The value of the named parameter, or null. */
    public Object getParameterValue(String parameterName) {
        for (Iterator iter = parameters.iterator(); iter.hasNext();) {
            ParameterInterface parameter = (ParameterInterface) iter.next();
            if (parameter.getName().equals(parameterName)) {
                return parameter.getValue();
            }
        }
        return null;
    }

    public void addTest(Test test) {
        tests.add(test);
    }

    public Test[] getTests() {
        return (Test[]) tests.toArray(new Test[0]);
    }

    public void addSource(JavaFileArrayTestObject source) {
        sources.add(source);
    }

    public JavaFileArrayTestObject[] getSources() {
        return (JavaFileArrayTestObject[]) sources.toArray(new JavaFileArrayTestObject[0]);
    }

    public StructureTree toStructureTree() {
        Header header = new Header("performRequest");
        header.setParameter("name", name);
        StructureTree tree = new StructureTree(header);
        List all = new ArrayList(parameters);
        all.addAll(tests);
        all.addAll(sources);
        for (Iterator iter = all.iterator(); iter.hasNext();) {
            tree.addNewChild(((Persistable) iter.next()).toStructureTree());
        }
        return tree;
    }
}
