/*
 * Tar task that by default prefixes each archive entry path with "./" and can compress the
 * archive. With gzip set, execute builds the tar as usual, gzips it into a file named with ".gz"
 * appended, and then deletes the uncompressed tar.
 */
package com.sap.me.tools.build;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.GZip;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.tar.TarOutputStream;

public class XTarTask extends Tar {
    
    /**
     * Defaults to true, so an entry is stored as "./lib/a.jar" rather than "lib/a.jar" unless the
     * attribute is set to false.
     */
    private boolean m_dotSlashPath = true;
    private boolean m_gzip = false;
    private File m_tarFile;
    private GZip m_gzipTask = null;
    
    public XTarTask() {
        // The GZip task is created directly rather than through the project, so execute attaches
        // the project and task name before running it.
        m_gzipTask = new GZip();
    }
    
    public void setDotSlashPath(boolean dotSlashPath) {
        m_dotSlashPath = dotSlashPath;
    }
    
    public void setGzip(boolean gzip) {
        m_gzip = gzip;
    }
    
    /**
     * The file is recorded here as well as in Tar so that the gzip step knows which archive to
     * compress.
     */
    public void setTarfile(File tarFile) {
        m_tarFile = tarFile;
        super.setTarfile(tarFile);
    }
    
    public void setDestFile(File destFile) {
        // Routing through setTarfile keeps m_tarFile up to date whichever of the two attributes
        // names the archive.
        setTarfile(destFile);
    }
    
    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {    
        if (m_gzip) {
            super.execute(); // first execute create archive
            // second execute gzip on tar file
            m_gzipTask.setProject(project);
            m_gzipTask.setTaskName(getTaskName());
            // For "dist/app.tar" the compressed file is "dist/app.tar.gz".
            File tgzFile = new File(m_tarFile.getAbsolutePath() + ".gz");
            m_gzipTask.setSrc(m_tarFile);
            m_gzipTask.setZipfile(tgzFile);
            m_gzipTask.execute();
            // remove intermediate tar archive
            m_tarFile.delete();
        }
        else {
            super.execute();
        }
    }
    
    /**
     * @see org.apache.tools.ant.taskdefs.Tar#tarFile(File, TarOutputStream, String, TarFileSet)
     */
    protected void tarFile(File file, TarOutputStream tOut, String vPath, 
                           Tar.TarFileSet tarFileSet)
        throws IOException
    {
        if (m_dotSlashPath) {
            vPath = "./" + vPath;
        }
        super.tarFile(file, tOut, vPath, tarFileSet);
    }
    
}
