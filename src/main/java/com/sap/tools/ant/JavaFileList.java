package com.sap.tools.ant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a directory and a list of handled Java files relative to this
 * directory.
 */
public class JavaFileList {

    private String baseDir;
    private List relFileNames = new ArrayList();

    /** Creates a list for the given base directory and relative file names. */
    public JavaFileList(String baseDir, String[] relativeFileNames) {
        this.baseDir = baseDir;
        // The names are copied into this list, so later changes to the caller's array have no
        // effect here.
        this.relFileNames.addAll(Arrays.asList(relativeFileNames));
    }

    /** Returns the base directory. */
    public String getBaseDir() {
        return baseDir;
    }

    /** Returns the list of relative file names. */
    public String[] getRelativeFileNames() {
        // Each call returns a new array, so changing it does not alter this list.
        return (String[])relFileNames.toArray(new String[0]);
    }

    public void addRelativeFileName(String relativeFileName) {
        relFileNames.add(relativeFileName);
    }
}
