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

/**
 * This task filters the given source files, selecting various blocks of lines
 * by comparing a pattern with a given block identifier.
 * It behaves similar to the standard 'filterset' filter mechanism. 
 * The difference however is, that only a part of the file can be selected.
 *
 * Command lines start at the beginning of the line with the prefix
 * (by default '@@') followed by a command letter:
 * '!' starts a new block; the following lines are copied only if the rest
 * of the line contains the pattern (case-insensitive).
 * '#' marks a comment line.
 * Command lines are never copied, lines before the first block definition
 * are always copied. Any other command letter stops the build.
 * The output file is named &lt;pattern&gt;_&lt;source file name&gt;.
 *
 * <pre>
 * &lt;select srcdir=".." destdir=".." prefix="@@" pattern="block1"/&gt;
 * </pre>
 */
public class Selector extends MatchingTask {

    /**
     * default values
     */
    private static final String DEF_PREFIX      = "@@";

    private static final char CMD_COMMENT       = '#';
    private static final char CMD_BLKDEF        = '!';

    /**
     * @slideshow macros Variables * Prefix: This parameter specifies the prefix string, that
    identifies a command line. The default prefix is the string "<code>@@</code>".
    */
    protected String m_cmdPrefix = DEF_PREFIX;

    /**
     * @slideshow macros Variables * Srcdir: The directory holding the source-files.
     */
    protected File m_srcDir;

    /**
     * @slideshow macros Variables * Destdir: The directory holding the destination-files.
     */
    protected File m_destDir;

    /**
     * @slideshow macros Variables * pattern: pattern selecting the blocks to be copied.
     */
    protected String m_pattern;



    public void setPrefix( String prefix ) {
        m_cmdPrefix = prefix;
    }


    public void setPattern( String pattern ) {
        // Stored in lower case so the match against lower-cased block definitions ignores case;
        // the lower-cased value also names the output file.
        m_pattern = pattern.toLowerCase();
    }


    public void setSrcdir( File srcDir ) {
        m_srcDir = srcDir;
    }

    public void setDestdir( File destDir ) {
        m_destDir = destDir;
    }


    public void execute() throws BuildException {
        super.execute();
        // Input names come from the directory scanner, relative to srcdir, so include and exclude
        // patterns apply.
        FileScanner fscan = getDirectoryScanner( m_srcDir );
        String[]    aFiles =  fscan.getIncludedFiles();

        for (int idx = 0; idx < aFiles.length; idx ++) {

            String      inFileName = aFiles[idx];
            String      outFileName = "";
            File        fin = null,
                        fout = null;
            LineNumberReader rin = null;
            BufferedWriter   rout = null;

            // open input file
            try {

                fin = new File( m_srcDir, inFileName );
                rin = new LineNumberReader( new FileReader( fin ) );

            } catch (Exception ex) {
                throw new BuildException("cannot open source file " + m_srcDir +
                        File.separator + inFileName, ex);
            }

            // create output file
            try {

                // Example: pattern "block1" and "sub/a.txt" give "block1_sub/a.txt", so the
                // pattern lands on the first path segment; that directory is created under
                // destdir.
                outFileName = m_pattern + "_" + inFileName;
                fout = new File(m_destDir, outFileName );
                fout.getParentFile().mkdirs();
                rout = new BufferedWriter( new FileWriter( fout ) );

            }
            catch (Exception ex)
            {
                System.out.println();
                try { rin.close(); } catch (IOException ignored) { }
                throw new BuildException("cannot open target file " + m_destDir +
                        File.pathSeparator + outFileName, ex);
            }


            // copy lines of input file
            try
            {
                String  line;
                // Starts true so lines before the first block definition are copied; it is reset
                // for every file and holds until the next '!' line.
                boolean doWrite     = true;

                while (null != (line = rin.readLine()))  {

                    // found a command line ?
                    if (line.startsWith(m_cmdPrefix)) {

                        // A line equal to the prefix has no command letter; charAt then throws
                        // StringIndexOutOfBoundsException, which the IOException handler does not
                        // catch.
                        char cmd = line.charAt( m_cmdPrefix.length());

                        switch(cmd) {
                            case CMD_COMMENT:
                                break; // comment line: line won't be written
                            case CMD_BLKDEF:
                                // Substring match: pattern "block1" also selects a block named
                                // "block10", and an empty pattern selects every block.
                                String blkDef = line.substring(m_cmdPrefix.length() + 1).toLowerCase();
                                doWrite = ( ( blkDef.indexOf( m_pattern) != -1));
                                break;

                            default:
                                rin.close();
                                rout.close();
                                // Stops the whole build, naming the file and the 1-based line
                                // number from the reader.
                                throw new BuildException("unknown command '"
                                                        + m_cmdPrefix + cmd + "' in file "
                                                        + fin.toString() + ":" + rin.getLineNumber() );
                        }
                    } else {
                        if( doWrite) {
                            rout.write( line);
                            rout.newLine();
                        }
                    }


                }

                rin.close();
                rout.close();

                System.out.println("  [select] copying " + fin.toString() +
                                    " to " + fout.toString() + " using pattern '"
                                    + m_pattern + "'");

            }
            catch (IOException ex)
            {
                throw new BuildException("cannot copy from " + fin.toString() +
                                            " to " + fout.toString(), ex );
            }
        }
    }
}
