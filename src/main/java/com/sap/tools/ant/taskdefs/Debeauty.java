/*
 * Copies each file that the include and exclude patterns select under srcdir to the same relative
 * path under destdir. The copy streams through JavaScript_lex.debeauty, which can drop line
 * comments, blank lines and white space. Each file is opened, converted and closed in turn, and
 * the first failure stops the task with a BuildException.
 */
package com.sap.tools.ant.taskdefs;

import com.sap.jlex.JavaScript_lex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.FileScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

public class Debeauty extends MatchingTask {

    protected File m_srcDir;
    protected File m_destDir;

    /**
     * All three skip options default to true, so a plain invocation strips line comments, blank
     * lines and white space.
     */
    protected boolean m_skipBlankLines = true;
    protected boolean m_skipLineComments = true;
    protected boolean m_skipWhiteSpaces = true;

    public void setSkipblanklines(boolean mode) {
        m_skipBlankLines = mode;
    }

    public void setSkiplinecomments(boolean mode) {
        m_skipLineComments = mode;
    }

    public void setSkipwhitespaces(boolean mode) {
        m_skipWhiteSpaces = mode;
    }

    public void setSrcdir(File srcDir) {
        m_srcDir = srcDir;
    }

    public void setDestdir(File destDir) {
        m_destDir = destDir;
    }

    public void execute() throws BuildException {
        super.execute();
        // The MatchingTask include and exclude patterns are applied relative to srcdir, and
        // getIncludedFiles returns paths relative to it.
        FileScanner fscan = getDirectoryScanner(m_srcDir);
        String[] aFiles = fscan.getIncludedFiles();
        for (int idx = 0; idx < aFiles.length; idx++) {
            String inFileName = aFiles[idx];
            File src = null;
            FileReader fin = null;
            String outFileName = "";
            File dst = null;
            FileWriter fout = null;
            try {
                src = new File(m_srcDir, inFileName);
                fin = new FileReader(src);
            } catch (Exception ex){
                throw new BuildException("cannot open source file " + m_srcDir + File.separator + inFileName, ex);
            }
            try {
                outFileName = inFileName;
                // The relative path is kept; its subdirectory under destdir is created as needed.
                dst = new File(m_destDir, outFileName);
                dst.getParentFile().mkdirs();
                fout = new FileWriter(dst);
            } catch (Exception ex){
                System.out.println();
                // The reader already opened for this file is closed before the build fails on the
                // target file.
                try { fin.close(); } catch (IOException ignore) { }
                throw new BuildException("cannot open target file " + m_destDir + File.separator + outFileName, ex);
            }
            try {
                // The value returned by debeauty, divided by 1000.0, is printed as the time in
                // seconds.
                long deltaT = JavaScript_lex.debeauty(fin, fout, m_skipLineComments, m_skipBlankLines, m_skipWhiteSpaces);
                fin.close();
                fout.close();
                System.out.println("  [debeauty] copy " + src.toString() + " to " + dst.toString() + " in " + deltaT/1000.0 + " seconds.");
            } catch (IOException ex) {
                // Both streams are closed quietly so that the original IOException is the one
                // reported.
                try { fin.close(); } catch (IOException ignore) { }
                try { fout.close(); } catch (IOException ignore) { }
                throw new BuildException("  [debeauty] ERROR\n    cannot copy from " + fin.toString() + " to " + fout.toString(), ex);
            }
        }
    }

}
