/*
 * Copies each file that the include and exclude patterns select under srcdir to destdir, wrapped
 * between the lines of an optional prefix file and an optional suffix file. For every source file,
 * the prefix and suffix are opened again, because each pass reads its readers to the end. Output
 * is written line by line in the order prefix, source, suffix, and a failure at any step closes
 * the open readers and the writer before a BuildException stops the task. An optional destext is
 * appended to the output file name.
 */
package com.sap.tools.ant.taskdefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.FileScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.util.FileUtils;

public class FileWrapper extends MatchingTask {

    protected File m_srcDir;
    protected File m_destDir;

    /**
     * Plain path strings that are resolved on their own, not relative to srcdir; null means no
     * prefix or no suffix.
     */
    protected String  m_prefixFile;
    protected String  m_suffixFile;

    protected String  m_destExt;

    public void setSrcdir(File srcDir) {
        m_srcDir = srcDir;
    }

    public void setDestdir(File destDir) {
        m_destDir = destDir;
    }

    public void setPrefixfile(String prefix) {
        m_prefixFile = prefix;
    }

    public void setSuffixfile(String suffix) {
        m_suffixFile = suffix;
    }

    public void setDestext(String destext) {
        m_destExt = destext;
    }

    public void execute() throws BuildException {
        super.execute();
        FileScanner fscan = getDirectoryScanner(m_srcDir);
        String[] aFiles = fscan.getIncludedFiles();
        for (int idx = 0; idx < aFiles.length; idx++) {
            String inFileName = aFiles[idx];
            File fin = null;
            LineNumberReader rin = null;
            String outFileName = "";
            File fout = null;
            BufferedWriter rout = null;

            // prefix file
            boolean is_prefix = false;
            File fin_prefix = null;
            LineNumberReader rin_prefix = null;

            // suffix file
            boolean is_suffix = false;
            File fin_suffix = null;
            LineNumberReader rin_suffix = null;

            // Without a prefix file, no prefix lines are written; if one is configured but cannot
            // be opened, the build fails at once.
            if (m_prefixFile == null) {
                is_prefix = false;
            } else {
                try {
                    is_prefix = true;
                    fin_prefix = new File(m_prefixFile);
                    rin_prefix = new LineNumberReader(new FileReader(fin_prefix));
                  } catch (Exception ex){
                      is_prefix = false;
                      throw new BuildException("cannot open prefix-source file " + m_prefixFile, ex);
                  }
            }
            if (m_suffixFile == null) {
                is_suffix = false;
            } else {
                try {
                    is_suffix = true;
                    fin_suffix = new File(m_suffixFile);
                    rin_suffix = new LineNumberReader(new FileReader(fin_suffix));
                  } catch (Exception ex){
                      is_suffix = false;
                      throw new BuildException("cannot open suffix-source file " + m_suffixFile, ex);
                  }
            }

            try {
                fin = new File(m_srcDir, inFileName);
                rin = new LineNumberReader(new FileReader(fin));
            } catch (Exception ex){
                // FileUtils.close closes quietly and accepts null, which covers a prefix or suffix
                // that was never configured.
                FileUtils.close(rin_prefix);
                FileUtils.close(rin_suffix);
                throw new BuildException("cannot open source file " + m_srcDir + File.separator + inFileName, ex);
            }
            try {
                // Example: "a.js" with destext "txt" becomes "a.js.txt"; a null or empty destext
                // keeps the name unchanged. Subdirectories are created under destdir.
                outFileName = inFileName + ((m_destExt != null && m_destExt.length() > 0)?".":"")
                        + ((m_destExt != null)?m_destExt:"");
                fout = new File(m_destDir, outFileName);
                // The parent of the output file always exists as a File under destdir, and mkdirs
                // creates any missing subdirectories for nested sources.
                fout.getParentFile().mkdirs();
                rout = new BufferedWriter(new FileWriter(fout));
            } catch (Exception ex){
                System.out.println();
                FileUtils.close(rin_prefix);
                FileUtils.close(rin_suffix);
                FileUtils.close(rin);
                throw new BuildException("cannot open target file " + m_destDir + File.separator + outFileName, ex);
            }

            //copy prefixfile
            if (is_prefix) {
                try {
                    String line;
                    // readLine strips each line terminator and newLine writes the platform
                    // separator. Input line endings are therefore normalized, and a last line
                    // without a terminator gains one.
                    while( null != (line = rin_prefix.readLine())) {
                        rout.write(line);
                        rout.newLine();
                    }
                    rin_prefix.close();
                } catch (IOException ex) {
                    FileUtils.close(rin_prefix);
                    FileUtils.close(rin);
                    FileUtils.close(rin_suffix);
                    FileUtils.close(rout);
                    throw new BuildException("cannot copy from  prefix source: " + fin.toString() + " to " + fout.toString(), ex);
                }
            }

            //copy source-file
            try {
                String line;
                // Source lines follow the prefix lines directly in the same writer.
                while( null != (line = rin.readLine())) {
                    rout.write(line);
                    rout.newLine();
                }
                rin.close();
            } catch (IOException ex) {
                FileUtils.close(rin);
                FileUtils.close(rin_suffix);
                FileUtils.close(rout);
                throw new BuildException("cannot copy from " + fin.toString() + " to " + fout.toString(), ex);
            }


            //copy suffixfile
            if (is_suffix) {
                try {
                    String line;
                    // Suffix lines are appended last; each pass opens a new reader, so every
                    // output file gets the whole suffix.
                    while( null != (line = rin_suffix.readLine())) {
                        rout.write(line);
                        rout.newLine();
                    }
                    rin_suffix.close();
                } catch (IOException ex) {
                    FileUtils.close(rin_suffix);
                    FileUtils.close(rout);
                    throw new BuildException("cannot copy from suffix source: " + fin.toString() + " to " + fout.toString(), ex);
                }
            }
            try {
                // Closing the BufferedWriter flushes the buffered data, so the output file is only
                // complete after this call.
                rout.close();
                System.out.println("  [FileWrapper] wrapping " + fin.toString() + " to " + fout.toString());
            } catch (IOException ex) {
                throw new BuildException("cannot merge files to + " + fout.toString(), ex);
            }

        }
    }



}
