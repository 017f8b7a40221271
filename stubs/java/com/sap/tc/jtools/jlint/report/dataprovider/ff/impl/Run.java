/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): a run read from a JLin log folder:
 * each sub-folder with an index.xml (see CollectResults) is a project; the tests come from
 * jlin_settings/tests/*.xml and jlin_settings/variants/testconfig.xml, or are given.
 */
package com.sap.tc.jtools.jlint.report.dataprovider.ff.impl;

import com.sap.tc.jtools.jlint.Result;
import com.sap.tc.jtools.jlint.TestConflictException;
import com.sap.tc.jtools.jlint.TestDescriptionSet;
import com.sap.tc.jtools.jlint.report.dataprovider.RunInterface;
import com.sap.tc.jtools.jtci.TestSet;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;
import com.sap.tc.jtools.util.structures.StructureTree;
import com.sap.tc.jtools.util.xml.XMLTool;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Run implements RunInterface {

    private static final String SETTINGS_DIRNAME = "jlin_settings";

    private Map descriptions = new HashMap();
    private TestSet testSet;
    private Map projects = new TreeMap();

    /** Reads the tests from the settings the run stored in runDir. */
    public Run(File runDir) {
        try {
            File[] testFiles = new File(runDir, SETTINGS_DIRNAME + "/tests").listFiles();
            TestDescriptionSet[] sets = new TestDescriptionSet[testFiles.length];
            for (int i = 0; i < sets.length; i++) {
                sets[i] = new TestDescriptionSet(XMLTool.parseFile(testFiles[i]));
            }
            read(runDir, sets, new TestSet(XMLTool.parseFile(new File(runDir, SETTINGS_DIRNAME
                    + "/variants/testconfig.xml"))));
        } catch (Exception e) {
            throw new IllegalStateException("can't read the run in " + runDir, e);
        }
    }

    /** @throws TestConflictException if two of the sets describe the same test */
    public Run(File runDir, TestDescriptionSet[] testDescriptions, TestSet testSet) throws TestConflictException {
        try {
            read(runDir, testDescriptions, testSet);
        } catch (TestConflictException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("can't read the run in " + runDir, e);
        }
    }

    private void read(File runDir, TestDescriptionSet[] sets, TestSet tests) throws Exception {
        this.testSet = tests;
        for (int i = 0; i < sets.length; i++) {
            String[] names = sets[i].getTestNames();
            for (int n = 0; n < names.length; n++) {
                if (descriptions.put(names[n], sets[i].getDescription(names[n])) != null) {
                    throw new TestConflictException("test " + names[n] + " is described twice");
                }
            }
        }
        File[] dirs = runDir.listFiles();
        for (int i = 0; i < dirs.length; i++) {
            File index = new File(dirs[i], "index.xml");
            if (!dirs[i].getName().equals(SETTINGS_DIRNAME) && index.isFile()) {
                projects.put(dirs[i].getName(), XMLTool.parseFile(index));
            }
        }
    }

    public TestSet getTestSet() {
        return testSet;
    }

    public String getDescription(String testName) {
        return (String) descriptions.get(testName);
    }

    public String[] getProjectNames() {
        return (String[]) projects.keySet().toArray(new String[0]);
    }

    public int getFileCount(String projectName) {
        return Integer.parseInt(((StructureTree) projects.get(projectName)).getParameter("files"));
    }

    public ResultInterface[] getResults(String projectName) {
        StructureTree[] trees = ((StructureTree) projects.get(projectName)).getChildren("result");
        ResultInterface[] results = new ResultInterface[trees.length];
        for (int i = 0; i < trees.length; i++) {
            results[i] = new Result(trees[i]);
        }
        return results;
    }
}
