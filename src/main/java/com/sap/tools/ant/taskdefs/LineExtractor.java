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

/**
 * Extracts all lines of a source file which are beginning with a specific
 * prefix into another file with the destination extension (by default .out)
 * Usage:
 *
 * &lt;linextract srcdir=".." destdir=".." prefix="PRE" destext="out" striprequired="true"/&gt;
 */
public class LineExtractor extends MatchingTask {

    private static final String DEF_PREFIX = "//";
    private static final String DEF_EXT = "out";
    private static final boolean DEF_STRIP = true;

    protected String m_prefix = DEF_PREFIX;
    protected File  m_srcDir; 
    protected File  m_destDir;
    protected String m_destExt = DEF_EXT;
    /**
     * Starts false; lines keep their prefix unless striprequired is set to true.
     */
    protected boolean m_stripRequired;
	
    /** Specify the prefix that marks the lines to be extracted.
     */        
    public void setPrefix( String prefix ) {
        m_prefix = prefix;
    }    

    public void setSrcdir( File srcDir ) {
        m_srcDir = srcDir;
    }

    public void setDestdir( File destDir ) {
        m_destDir = destDir;
    }

    public void setDestext( String destExt ) {
        m_destExt = destExt;
    }

    public void setStriprequired( boolean stripRequired ) {
        m_stripRequired =  stripRequired;
    }


	public void execute() throws BuildException {
		super.execute();
        // File names come from the directory scanner, relative to srcdir and filtered by include
        // and exclude patterns; they may contain subdirectories.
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

                // Appends the extension with a dot: "a/b.js" with "out" gives "a/b.js.out", and an
                // empty extension adds nothing. Any subdirectory in the name is created under
                // destdir.
                outFileName = inFileName + (m_destExt.length() > 0 ? "." : "") +
                                (m_destExt != null ? m_destExt : "");
                fout = new File(m_destDir, outFileName );
                fout.getParentFile().mkdirs();
                rout = new BufferedWriter( new FileWriter( fout ) );

            }
            catch (Exception ex)
            {
                System.out.println();
                FileUtils.close(rin);
                throw new BuildException("cannot open target file " + m_destDir +
                        File.pathSeparator + outFileName, ex);
            }
                        

            // copy lines of input file
            try
            {
                String  line;

                // Lines without the prefix are skipped; a file with no matches still yields an
                // empty output file.
                while (null != (line = rin.readLine()))  {
                   
                    // found a Extract relevant Line ?
                    if (line.startsWith(m_prefix)) {
                    
                        if( m_stripRequired ) {
                            // A line that is only the prefix is written unchanged rather than as
                            // an empty line: with prefix "//", "//x" becomes "x" but "//" stays
                            // "//".
                            if( line.length() > m_prefix.length()) { 
                                line = line.substring( m_prefix.length());
                            } 
                        }
                        rout.write( line);
                        rout.newLine();
                    }
                }

                rin.close();
                rout.close();

                System.out.println("  [LineExtract] copying " + fin.toString() + 
                                    " to " + fout.toString() );

            }
            catch (IOException ex)
            {
                FileUtils.close(rin);
                FileUtils.close(rout);
                throw new BuildException("cannot copy from " + fin.toString() +
                                            " to " + fout.toString(), ex );
            }
        }
    }
}
