/*
 * Converts Java properties files into text files with the extension .htrc, sorted by key, where
 * each line holds a key followed by its value with HTML escaping applied. execute first checks and
 * adjusts the attributes. It then converts the single 'file' to 'toFile' when that pairing is
 * used, and finally walks every fileset, whether nested or built from 'file', writing each
 * included file to a .htrc path under 'toDir' or beside the source. Every conversion goes through
 * convertProp2Htrc, which loads the properties, builds the text with convertContent and
 * convert2Html, and writes it through TextFile.
 */
package com.sap.me.tools.build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class Prop2HtrcTask extends Task {
    
    private File m_file;
    private File m_toFile;
    private File m_toDir;
    /**
     * Holds the nested filesets, plus one fileset that checkAttributes creates for 'file' when
     * 'file' is combined with 'toDir'.
     */
    private Vector m_fileSets = new Vector(5);
    
    public void execute() throws BuildException {
        checkAttributes();
        
        // toFile is only still set here when 'file' was given with 'toFile' and with neither
        // 'toDir' nor nested filesets, because checkAttributes clears or rejects every other
        // combination.
        if (null != m_toFile) {
            convertProp2Htrc(m_file, m_toFile);
        }
        // Runs after the single-file case; with no filesets the loop does nothing.
        handleFileSets();
    }
    
    public void setFile(File sourcePropertyFile) {
        m_file = sourcePropertyFile;
    }
    
    public void setToFile(File targetHtrcFile) {
        m_toFile = targetHtrcFile;
    }
    
    public void setToDir(File targetDirectory) {
        m_toDir = targetDirectory;
    }
    
    public void addFileSet(FileSet fileSet) {
        m_fileSets.add(fileSet);
    }
    
    
    private void checkAttributes() throws BuildException {
        
        // 'toDir' takes precedence, and clearing toFile here makes the later checks and execute
        // treat the call as a directory conversion.
        if ((null != m_toDir) && (null != m_toFile)) {
            log("Attribute 'toFile' is ignored due to the presence of the attribute 'toDir'.", Project.MSG_WARN);
            m_toFile = null;
        }
        
        if (null == m_file) {
            if (true == m_fileSets.isEmpty()) {
                throw new BuildException("Neither the attribute 'file' is set nor there is a nested '<fileset>' in Task '" 
                    + getTaskName() + "'.");
            }
            // A fileset can match several sources, which cannot all be written to one target file.
            if (null != m_toFile) {
                throw new BuildException("Nested filesets do not work with 'toFile' in Task '" + getTaskName() + "'.");
            }
        }
        else {
            // check file
            if ((false == m_fileSets.isEmpty()) && (null == m_toDir)) {
                throw new BuildException("Nested filesets do not work with 'toFile' in Task '" + getTaskName() + "'.");
            }
            if (false == m_file.exists()) {
                throw new BuildException("Attribute 'file'='" + m_file.getAbsolutePath() + "' of Task '" + getTaskName() 
                    + "' describe no existing file.");
            }
            // Wrapping the single file in a fileset rooted at its parent lets handleFileSets place
            // it in toDir by the same naming rule as nested sets, so /p/msg.properties becomes
            // toDir/msg.htrc.
            if (null != m_toDir) {
                // create fileset with m_file
                FileSet fs = new FileSet();
                fs.setDir(m_file.getParentFile());
                fs.setIncludes(m_file.getName());// only one file
                addFileSet(fs);
            }
        }
    }
    
    /* Reads content of the properties file and converts it to html.
     * The property key is used as plain text, like comments.
     */
    private void convertProp2Htrc(File propFile, File htrcFile) {
        log("Converting '" + propFile.getAbsolutePath() + "' to '" + htrcFile.getAbsolutePath() + "'."
            , Project.MSG_INFO);
        Properties props = new Properties();
        try {
            FileInputStream fis = new FileInputStream(propFile);
            try {
                props.load(fis);
            }
            finally {
                // Closing in finally releases the stream even when load fails on a malformed file.
                fis.close();
            }
            String newContent = convertContent(props);
            TextFile out = new TextFile(htrcFile);
            out.setText(newContent);
        }
        catch (IOException ioex) {
            log("Problem when converting '" + propFile.getAbsolutePath() + "' to '" + htrcFile.getAbsolutePath() + "': " 
                    + ioex.toString(), Project.MSG_ERR);
            // Both paths are logged first, then the IOException is rethrown so the build stops.
            throw new BuildException(ioex);
        }
    }
    
    private String convertContent(Properties props) {
        // The initial capacity estimates 80 characters per entry; the buffer still grows as
        // needed.
        StringBuffer sb = new StringBuffer(props.size()*80);
        // Sorting the keys in a TreeSet gives an alphabetical line order, independent of the order
        // in the source file.
        SortedSet keySet = new TreeSet(props.keySet());
        Iterator iter = keySet.iterator();
        String key;
        String value;
        while(iter.hasNext()) {
            key = (String)iter.next();
            value = props.getProperty(key);
            // Only the value is escaped; the key is written as it stands, one space separates the
            // two, and every line ends with CRLF.
            sb.append(key).append(" ").append(convert2Html(value));
            sb.append("\r\n");
        }
        return sb.toString();
    }
    
    private String convert2Html(String value) {
        char[] chars = value.toCharArray();
        StringBuffer sb = new StringBuffer(chars.length);
        int num;
        for (int i=0; i<chars.length; i++) {
            num = (int)chars[i];
            // Characters from 128 up become lowercase hexadecimal references, e.g. 'é' (0xE9)
            // gives "&#xe9;".
            if (num < 128) {
                // Only these four markup characters are replaced and all other ASCII characters
                // are copied, so "a<b" yields "a&lt;b".
                switch (chars[i]) {
                    case '"': {
                        sb.append("&quot;");
                        break;
                    }
                    case '&': {
                        sb.append("&amp;");
                        break;
                    }
                    case '<': {
                        sb.append("&lt;");
                        break;
                    }
                    case '>': {
                        sb.append("&gt;");
                        break;
                    }
                    default: {
                        sb.append(chars[i]);
                        break; 
                    }
                }
            }
            else {
                sb.append("&#x").append(Integer.toHexString(num)).append(';');
            }
        }
        return sb.toString();
    }
    
    private void handleFileSets()
    {
        Iterator iter = m_fileSets.iterator();
        FileSet fileSet;
        while (iter.hasNext()) {
            fileSet = (FileSet)iter.next();
            File dir = fileSet.getDir(project);
            File toDir = m_toDir;
            // if no toDir is given, convert in source directory
            if (null == toDir) {
                toDir = dir;
            }
            DirectoryScanner scanner = fileSet.getDirectoryScanner(project);
            // Only files are collected; directories that the fileset matches are not converted.
            String[] files = scanner.getIncludedFiles();
            for (int i=0; i<files.length; i++) {
                handleFile(toDir, dir, files[i]);
            }
        }
    }
    
    private void handleFile(File toDir, File dir, String relativePropFileName) {
        File propFile = new File(dir, relativePropFileName);
        String propFileName = propFile.getName();
        String baseName = propFileName;
        // Requiring dotIndex > 0 keeps a name with a leading dot such as ".cfg" whole, giving
        // ".cfg.htrc"; a name without a dot just gains the extension.
        int dotIndex = propFileName.lastIndexOf('.');
        if (dotIndex > 0) {
            baseName = propFileName.substring(0, dotIndex);
        }
        File relativeFile = new File(relativePropFileName);
        String relPath = relativeFile.getParent();
        String htrcFileName = null;
        // The source's subdirectory below the fileset root is kept: "de/msg.properties" maps to
        // toDir/de/msg.htrc, while "msg.properties" maps to toDir/msg.htrc.
        if (null == relPath) {
            htrcFileName = baseName + ".htrc";
        }
        else {
            htrcFileName = relPath + File.separator + baseName + ".htrc";
        }
        File htrcFile = new File(toDir, htrcFileName);
        File htrcFileDir = htrcFile.getParentFile();
        // The target subdirectory has to exist before TextFile opens its FileWriter, which does
        // not create parent directories.
        if (false == htrcFileDir.isDirectory()) {
            htrcFileDir.mkdirs();
        }
        convertProp2Htrc(propFile, htrcFile); 
    }
}
