/*
 * Writes a Java source file for one class whose static getBuildTime returns the millisecond
 * timestamp taken while this task runs. setFullyqualifiedclassname supplies the class name and
 * optional package, and the file is placed under destdir in the package's directory path. execute
 * checks the settings first, then opens the file, then writes the class. With removefile set, the
 * file is created empty and marked for deletion when the JVM exits, and no class text is written.
 */
package com.sap.tools.ant.taskdefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * This task is able to create a versioninfo source file
 * whose class returns the time of the build
 */
public class VersionInfo extends MatchingTask {

    /**
     * remove destination file
     */
    private boolean mm_removeFile = false;

    /**
     * classname of the destination version info class 
     */
    private String  mm_className = null;

    /**
     * package name of the destination version info class 
     */
    private String  mm_packageName = null;
   
    /**
     * dest directory of the destination version info class 
     */
    private File    mm_destDir = null;

    /**
     * Set by setFullyqualifiedclassname; it is true only when the name has a dot after its first
     * character, and it decides whether a package statement is written.
     */
    private boolean mm_hasPackage = false;

    public void setRemovefile(boolean clean) {
        mm_removeFile = clean;
    }

    /**
     * Splits at the last dot: "com.x.Build" gives package "com.x" and class "Build". "Build" has
     * no dot (index -1) and yields class "Build" with no package; a leading dot, as in ".Build"
     * (index 0), also counts as no package. A null argument is ignored, leaving the class name
     * unset so execute fails.
     */
    public void setFullyqualifiedclassname(String fullClassName) {
        if (fullClassName == null) {
	        return;
        }
        int classNameIndex = fullClassName.lastIndexOf('.');
        mm_hasPackage = classNameIndex > 0;
        if (mm_hasPackage) {
            mm_packageName = fullClassName.substring(0, classNameIndex);
        }
        mm_className = fullClassName.substring(classNameIndex + 1);
    }
    
    public void setDestdir(File destDir) {
        mm_destDir = destDir;
    }

	public void execute() throws BuildException {
		super.execute();
        
        if (mm_className == null) {
            throw new BuildException("no classname for versioninfo class provided");    
        }
        if (mm_destDir == null) {
            throw new BuildException("no destination directory for versioninfo source file provided");    
        }
        // Only an existing regular file is rejected; a missing directory passes this check and is
        // created below only when a package is set.
        if (mm_destDir.isFile()) {
            throw new BuildException(mm_destDir.getAbsolutePath() + " is not a directory");
        }

        File fout = null;
        BufferedWriter wout = null;
		String childPath = null;
        try {
            
            if (mm_packageName != null) {
                // Package dots become path separators, so "com.x" writes into destdir/com/x/, and
                // mkdirs creates any missing levels.
                File folder = new File(mm_destDir, mm_packageName.replace('.', File.separatorChar));
                folder.mkdirs();
                fout = new File(folder, mm_className + ".java");
            } else {
                fout = new File(mm_destDir, mm_className + ".java");
            }
            // FileWriter creates or truncates the file; without a package and with a missing
            // destdir, this throws and is reported below.
            wout = new BufferedWriter(new FileWriter(fout));

            // With removefile, the file is left empty and scheduled for deletion when the JVM
            // exits, so the class is not generated.
            if (mm_removeFile) {
                wout.close();
                fout.deleteOnExit();
                return;
            }

        } catch (Exception ex) {
            throw new BuildException("cannot open source file " + mm_destDir.getAbsolutePath() +
                    File.separator + mm_className + ".java", ex);
        }

        if (!fout.canWrite()) {
            try { wout.close(); } catch (Exception ignore) { }
            throw new BuildException("destination file " + fout.getAbsolutePath() + " is not writable");
        }

        // create class definition
        try {
            wout.write("/**");
            wout.newLine();
            wout.write(" * automatically generated file");
            wout.newLine();
            wout.write(" * Copyright: Example Corp 2001");
            wout.newLine();
            
            wout.write(" */");
            wout.newLine();
            if (mm_hasPackage) {
                wout.write("package " + mm_packageName + ";");
                wout.newLine();
            }
            wout.write("public class " + mm_className);
            wout.newLine();
            wout.write("{");
            wout.newLine();
            wout.write("\t/*returns time of build*/");
            wout.newLine();
            wout.write("\tpublic static long getBuildTime()");
            wout.newLine();
            wout.write("\t{");
            wout.newLine();
            wout.write("\t\t// number was generated at build time with \"System.currentTimeMillis()\"");
            wout.newLine();
            // The timestamp is taken while writing, e.g. 1000 ms gives "return 1000L;". The L
            // suffix is needed because current millisecond values exceed the int range of an
            // unsuffixed Java literal.
            wout.write("\t\treturn " + System.currentTimeMillis() + "L;");
            wout.newLine();
            wout.write("\t}");
            wout.newLine();
            wout.write("}");
            wout.newLine();
            
            wout.close();
        }
        catch(Exception e) {
            throw new BuildException("cannot write target file " + fout.getAbsolutePath(), e );
        }
        finally {
            // Runs on both the success and failure paths; a second close of the already closed
            // BufferedWriter has no effect, and any close error is ignored.
            try { wout.close(); } catch (Exception ignore) { }
        }

    }
}
