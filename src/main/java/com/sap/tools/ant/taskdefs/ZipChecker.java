/*
 * An Ant task that checks the non-directory entries of a ZIP file against include and exclude
 * patterns collected from nested patternsets. Patterns from all patternsets are merged into one
 * PatternHelper, whose match method is called for each entry in turn. An entry matched by any
 * include pattern is accepted. If no include matches but an exclude does, the build fails. After
 * the scan, any include pattern that no entry matched also fails the build.
 */
package com.sap.tools.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.PatternSet;

/**
 * Check that include/exclude patterns match the entries contained within the given ZIP file.
 * 
 * <p>
 *  <table>
 *  <td> Attribute </td> <td> Description </td> <td> Required </td>
 *  <tr>
 *   <td> zipfile </td> <td> The ZIP-file to check. </td> <td> Yes. </td>
 *  </table>
 * </p>
 * 
 * <p>Add one or more nested &lt;patternset&gt; elements to customize the checking.</p>
 */
public class ZipChecker extends Task {
    private File zipFile = null;
    private Vector additionalPatterns = new Vector();
    
    public void setZipfile(File value) {
        this.zipFile = value;
    }
    
    /**
     * Provide nested patternset elements
     */
    public PatternSet createPatternSet() {
        PatternSet patterns = new PatternSet();
        additionalPatterns.addElement(patterns);
        return patterns;
    }
    
    public void execute() throws BuildException {
        // zipfile is required. A path that does not exist fails before any pattern is read.
        if (!zipFile.exists()) {
            throw new BuildException("File doesn't exist: " + zipFile.getAbsolutePath());
        }

        Project project = getProject();

        project.log("Checking file '" + zipFile.getName() + "'", Project.MSG_INFO);
        
        PatternHelper patternHelper = new PatternHelper(this);
        // All sets feed one helper, so an include from one patternset also shields entries from
        // excludes in another set.
        for (Enumeration e = additionalPatterns.elements(); e.hasMoreElements();) {
            PatternSet ps = (PatternSet) e.nextElement();
            
            patternHelper.addIncludes(ps.getIncludePatterns(project));
            patternHelper.addExcludes(ps.getExcludePatterns(project));            
        }

        ZipFile zipFileObject = null;

        try {
            zipFileObject = new ZipFile(zipFile);
        } catch (IOException e) {
            throw new BuildException("Couldn't open ZipFile", e);
        }

        try {
            for (Enumeration e = zipFileObject.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                String name = entry.getName();
                project.log("Checking ZipEntry '" + name + "'", Project.MSG_VERBOSE);

                // A non-null result is the first exclude pattern that matched, and the build stops
                // at the first such entry.
                String pattern = patternHelper.match(name);
                
                if (pattern != null) {
                    throw new BuildException("File '" + name + "' in archive '" + zipFile
                            + "' matched exclude pattern '" + pattern + "'");
                }
            }
        } finally {
            try {
                // Closing happens in finally, so the file is also closed when an entry fails the
                // check. Close errors are ignored.
                zipFileObject.close();
            } catch (IOException e) {
                // ignore
            }
        }
        
        String[] unsatisfiedIncludes = patternHelper.getUnsatisfiedIncludes();
        
        // A null result means match was never called, for example for an archive holding only
        // directories. In that case no include is reported as unsatisfied. Example message: No
        // file from archive x.zip matched these include patterns: "a", "b".
        if (null != unsatisfiedIncludes && 0 < unsatisfiedIncludes.length) {
            StringBuffer buffy = new StringBuffer("No file from archive ");
            buffy.append(zipFile).append(" matched these include patterns: ");
            for (int i = 0; i < unsatisfiedIncludes.length; i++) {
                if (0 < i) {
                    buffy.append(", ");
                }
                buffy.append('"').append(unsatisfiedIncludes[i]).append('"');
            }
            throw new BuildException(buffy.toString());
        }
    }
    
    private static class PatternHelper extends DirectoryScanner {
        private Vector includes;
        private Vector excludes;
        private boolean[] includesSatisfied;
        
        private final ZipChecker owner; 
        
        public PatternHelper(ZipChecker owner) {
            this.owner = owner;
            includes = new Vector();
            excludes = new Vector();
        }
        
        public void addIncludes(String[] value) {
            if (null == value) {
                return;
            }
            for (int i = 0; i < value.length; i++) {
                includes.addElement(value[i]);
            }
        }
        
        public void addExcludes(String[] value) {
            if (null == value) {
                return;
            }
            for (int i = 0; i < value.length; i++) {
                excludes.addElement(value[i]);
            }
        }
        
        public String match(String toMatch) {
            if (this.includesSatisfied == null) {
                // The flag array is sized on the first call, so every pattern must be added before
                // matching starts.
                this.includesSatisfied = new boolean[this.includes.size()];
            }
            
            final Project project = owner.getProject();
            boolean included = false;
            
            for (int i = 0; i < includes.size(); i++) {
                String pattern = (String) includes.elementAt(i);
                // All includes are tested, not just the first, so every pattern that matches this
                // entry is marked as satisfied.
                if (matchPath(pattern, toMatch)) {
                    project.log("Include pattern '" + pattern + "' satisfied by '" 
                            + toMatch + "'", Project.MSG_VERBOSE);
                    includesSatisfied[i] = true;
                    included = true;
                }
            }
            // an included entry is not checked against the excludes
            if (included) {
                return null;
            }
            
            for (int i = 0; i < excludes.size(); i++) {
                String pattern = (String) excludes.elementAt(i);
                if (matchPath(pattern, toMatch)) {
                    return pattern;
                }
            }
            
            return null;
        }
        
        public String[] getUnsatisfiedIncludes() {
            if (this.includesSatisfied == null) {
                return null;
            }
            
            // The first pass counts the array size and the second pass fills it. For example,
            // flags [true, false, false] give num 2 and the result [includes[1], includes[2]].
            int num = 0;
            for (int i = 0; i < includesSatisfied.length; i++) {
                if (!includesSatisfied[i]) {
                    ++num;
                }
            }
            
            String[] result = new String[num];
            for (int i = 0, r = 0; i < includesSatisfied.length; i++) {
                if (!includesSatisfied[i]) {
                    result[r] = (String) includes.get(i);
                    ++r;
                }
            }
            
            return result;
        }
    }
}
