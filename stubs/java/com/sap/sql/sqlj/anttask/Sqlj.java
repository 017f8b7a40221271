/*
 * Stand-in for SAP's SQLJ translator task com.sap.sql.sqlj.anttask.Sqlj, which can't be had; the
 * project only extends it. A plain task: each .sqlj file under srcdir becomes the .java file of the
 * same relative name under destdir, with every "#sql ... ;" clause kept as a comment (no database
 * code is generated, no profile is written).
 */
package com.sap.sql.sqlj.anttask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;

public class Sqlj extends MatchingTask {

    private File srcDir;
    private File destDir;

    public void setSrcdir(File srcDir) {
        this.srcDir = srcDir;
    }

    public void setDestdir(File destDir) {
        this.destDir = destDir;
    }

    public void execute() throws BuildException {
        if (srcDir == null || destDir == null) {
            throw new BuildException("srcdir and destdir must be set");
        }
        String[] files = getDirectoryScanner(srcDir).getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].endsWith(".sqlj")) {
                continue;
            }
            File dst = new File(destDir, files[i].substring(0, files[i].length() - 5) + ".java");
            try {
                String text = new String(Files.readAllBytes(new File(srcDir, files[i]).toPath()), "UTF-8");
                text = text.replaceAll("(?s)#sql\\b([^;]*);", "/* sql$1 */");
                dst.getParentFile().mkdirs();
                Files.write(dst.toPath(), text.getBytes("UTF-8"));
            } catch (IOException e) {
                throw new BuildException("cannot translate " + files[i], e, getLocation());
            }
            log("translated " + files[i] + " to " + dst);
        }
    }
}
