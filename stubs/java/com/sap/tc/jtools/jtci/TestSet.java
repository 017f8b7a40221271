/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): a test configuration, saved as
 * <testSet> holding <test> elements.
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestSet implements Persistable {

    private List tests = new ArrayList();

    public TestSet(StructureTree tree) throws BadTreeException {
        StructureTree[] testTrees = tree.getChildren("test");
        for (int i = 0; i < testTrees.length; i++) {
            tests.add(new Test(testTrees[i]));
        }
    }

    public Test[] getTests() {
        return (Test[]) tests.toArray(new Test[0]);
    }

    public Test[] getActiveTests() {
        List active = new ArrayList();
        for (Iterator iter = tests.iterator(); iter.hasNext();) {
            Test test = (Test) iter.next();
            if (test.isActive()) {
                active.add(test);
            }
        }
        return (Test[]) active.toArray(new Test[0]);
    }

    public Test getTest(String name) {
        for (Iterator iter = tests.iterator(); iter.hasNext();) {
            Test test = (Test) iter.next();
            if (test.getName().equals(name)) {
                return test;
            }
        }
        return null;
    }

    public void addTest(Test test) {
        tests.add(test);
    }

    public StructureTree toStructureTree() {
        StructureTree tree = new StructureTree(new Header("testSet"));
        for (Iterator iter = tests.iterator(); iter.hasNext();) {
            tree.addNewChild(((Test) iter.next()).toStructureTree());
        }
        return tree;
    }
}
