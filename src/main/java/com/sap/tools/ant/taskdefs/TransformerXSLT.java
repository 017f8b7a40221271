package com.sap.tools.ant.taskdefs;

import java.io.File;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Transforms each included file of srcdir with xslfile into destdir, keeping its relative path
 * and replacing its last extension with destext.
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
     * "sub/a.xml" with destext "html" gives destdir/sub/a.html; a null destext keeps the name.
     */
    public void execute() throws BuildException {
        super.execute();
        String[] files = getDirectoryScanner(m_srcDir).getIncludedFiles();
        File xsl = getProject().resolveFile(m_xslFile);
        try {
            Templates templates = TransformerFactory.newInstance().newTemplates(new StreamSource(xsl));
            for (int i = 0; i < files.length; i++) {
                String outName = files[i];
                if (m_destExt != null) {
                    int dot = outName.lastIndexOf('.');
                    outName = (dot > outName.lastIndexOf(File.separatorChar) ? outName.substring(0, dot) : outName) + "." + m_destExt;
                }
                File fout = new File(m_destDir, outName);
                fout.getParentFile().mkdirs();
                log("transforming " + files[i] + " to " + fout);
                templates.newTransformer().transform(new StreamSource(new File(m_srcDir, files[i])), new StreamResult(fout));
            }
        } catch (Exception ex) {
            throw new BuildException("cannot transform " + m_srcDir + " with " + xsl, ex);
        }
    }
}
