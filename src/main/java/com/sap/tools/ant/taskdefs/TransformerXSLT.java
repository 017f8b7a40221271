package com.sap.tools.ant.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Holds the settings for an XSLT transformation of source files;
 * the transformation itself is not performed.
 */
public class TransformerXSLT extends MatchingTask {


    /**
     * @slideshow macros Variables * Srcdir: The directory holding the source-files.
     */
    protected File m_srcDir;

    /**
     * @slideshow macros Variables * Destdir: The directory holding the destination-files.
     */
    protected File m_destDir;

    /**
     * @slideshow macros Variables * xslfile: xsl filter file.
     */
    protected String m_xslFile;

    /**
     * @slideshow macros Variables * destext: extension of destination file.
     */
    protected String m_destExt;


    /**
     * Ant calls these setters for the srcdir, destdir, xslfile and destext attributes; values are
     * stored as given, with no checks.
     */
    public void setSrcdir( File srcDir ) {
        m_srcDir = srcDir;
    }

    public void setDestdir( File destDir ) {
        m_destDir = destDir;
    }

    public void setXslfile( String xslfile ) {
        m_xslFile = xslfile;
    }


    public void setDestext( String destext ) {
        m_destExt = destext;
    }


    /**
     * Runs only the base-class execute; no file is read or written here.
     */
    public void execute() throws BuildException {
        super.execute();
    }
}
