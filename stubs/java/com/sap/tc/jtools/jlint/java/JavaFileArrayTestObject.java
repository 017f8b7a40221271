/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): Java source files of one folder that
 * share a code class, saved as <javaFiles baseDir codeClass> with a <file name> per file.
 */
package com.sap.tc.jtools.jlint.java;

import com.sap.tc.jtools.jtci.exceptions.InvalidTestObjectSpecification;
import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.io.File;

public class JavaFileArrayTestObject implements Persistable {

    private String baseDir;
    private String[] fileNames;
    private String[] codeClass;

    /**
     * @param fileNames the files, relative to baseDir
     * @param codeClass the code class attributes of the files
     */
    public JavaFileArrayTestObject(String baseDir, String[] fileNames, String[] codeClass)
            throws InvalidTestObjectSpecification {
        if (!new File(baseDir).isDirectory()) {
            throw new InvalidTestObjectSpecification(baseDir + " is not a folder");
        }
        this.baseDir = baseDir;
        this.fileNames = fileNames;
        this.codeClass = codeClass;
    }

    /** Reads back a test object saved by toStructureTree. */
    public JavaFileArrayTestObject(StructureTree tree) {
        baseDir = tree.getParameter("baseDir");
        codeClass = tree.getParameter("codeClass").split(",");
        StructureTree[] files = tree.getChildren("file");
        fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            fileNames[i] = files[i].getParameter("name");
        }
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public String[] getCodeClass() {
        return codeClass;
    }

    public StructureTree toStructureTree() {
        Header header = new Header("javaFiles");
        header.setParameter("baseDir", baseDir);
        header.setParameter("codeClass", String.join(",", codeClass));
        StructureTree tree = new StructureTree(header);
        for (int i = 0; i < fileNames.length; i++) {
            Header file = new Header("file");
            file.setParameter("name", fileNames[i]);
            tree.addNewChild(new StructureTree(file));
        }
        return tree;
    }
}
