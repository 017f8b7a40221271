/*
 * Prepares one packed source file for translation: _processFile derives a work directory from the
 * file's relative path, extracts the embedded "_texts_" archive into it, then pulls the first
 * ".info" entry out of that archive. The info XML's domain, package and original language are each
 * passed through the subclass checks, the info fields are trimmed and written back, and the
 * default and per-language properties files are extracted. _finalizePCDObject then receives the
 * source directory, info prefix, relative file and work directory. Work directory, parser factory
 * and transformer come from the inherited fields _m_strParamWorkDir, _m_factory and
 * _m_transformer. Each failed check prints its message, deletes the work files through
 * _cleanWorkDir and then throws.
 */
package com.sap.tools.ant.taskdefs.syndication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class PCDAbstractTask extends AbstractSyndicationTask
{
    protected final static String _m_strSourceFile =
        "--->Source PCD File (original): {0}";
        
    protected final static String _m_strExtract =
        "--->extract \"{0}\" to {1}";
        
    protected final static String _m_strDelete =
        "--->delete \"{0}\" from {1}";
        
    protected final static String _m_strErrProperty =
        "ERROR: no default property found for translation in \"{0}\" of \"{1}\"";
    

    /**
     * Shared by every "entry not found" error and by the containment check in _extractJarEntry;
     * the arguments are the task and method name, the entry name and the archive or directory.
     */
    protected final static String _m_strAssertJarEntry =
        "{0} : {1} not in {2}";
    
    protected final static String _m_strFileTexts =
        "_texts_";
        
    protected final static String _m_strExtInfo =
        ".info";
        
    protected final static String _m_strExtProperties =
        ".properties";
        
    protected final static String _m_strExtPCD =
        ".pcd";
        
    /**
     * Used both as the read chunk size and as the output stream's buffer size in _extractJarEntry.
     */
    protected final static int _m_iBufferLength =
        2048;
	
    /**
     * Throws a BuildException unless the archive has an entry with the same name as p_jarEntry;
     * only the name is compared, so an entry object from another archive passes if the names
     * match.
     */
    protected final void _assertJarEntry(JarFile p_jarFile, JarEntry p_jarEntry, 
        String p_strMethod, String p_strVar) throws BuildException
    {
        _assertObj(p_jarFile, p_strMethod, p_strVar);
        _assertObj(p_jarEntry, p_strMethod, p_strVar);
        
        // Example message: "mytask._extractJarEntry() : a.properties not in /tmp/t.jar".
        if (p_jarFile.getJarEntry(p_jarEntry.getName()) == null)
        {
            Object[] l_ao =
            {
                getTaskName() + "." + p_strMethod,
                p_jarEntry.getName(),
                p_jarFile.getName()
            }; // End of Object array declaration

            throw new BuildException(
                MessageFormat.format(
                PCDAbstractTask._m_strAssertJarEntry, l_ao)); // End of MessageFormat.format()
        }
    } // end of _assertJarEntry
    
    /**
     * Copies one archive entry into p_strDirDest under the entry's own name, overwriting any
     * existing file there; the archive must be readable, the entry must be in it, and the
     * directory must be writable.
     */
    protected void _extractJarEntry(JarFile p_jarFile, JarEntry p_jarEntry,
        String p_strDirDest)
    throws IOException, BuildException
    {
        _assertObj(p_jarFile, "_extractJarEntry()",
            "p_jarFile");
        
        _assertFileR(p_jarFile.getName(), "_extractJarEntry()",
            "p_jarFile");
            
        _assertObj(p_jarEntry, "_extractJarEntry()",
            "p_jarEntry");

        _assertJarEntry(p_jarFile, p_jarEntry,
            "_extractJarEntry()", "p_jarEntry");
            
        _assertObj(p_strDirDest, "_extractJarEntry()",
            "p_strDirDest");
            
        _assertFileW(p_strDirDest, "_extractJarEntry()",
            "p_strDirDest");

        Object[] l_ao =
        {
            p_jarEntry.getName(),
            p_strDirDest
        }; // End of Object array declaration
                        
        System.out.println(MessageFormat.format(
          PCDAbstractTask._m_strExtract, l_ao)); // End of MessageFormat.format()
        
        // The file is written at this separator-joined path. The containment check below resolves
        // the same name with File, so both must keep pointing at the same file.
        String l_strDest = p_strDirDest + File.separator + p_jarEntry.getName();

        // Both sides are canonicalized so ".." segments and links are resolved before comparing;
        // an entry named "../x" resolves outside the directory and is rejected.
        String l_strDirCanonical = new File(p_strDirDest).getCanonicalPath();
        String l_strDestCanonical = new File(p_strDirDest, p_jarEntry.getName()).getCanonicalPath();
        // The trailing separator makes the check require a path strictly below the directory, so a
        // sibling directory such as "work2" does not match "work", and an entry resolving to the
        // directory itself fails too.
        if (!l_strDestCanonical.startsWith(l_strDirCanonical + File.separator))
        {
            Object[] l_aoEntry =
            {
                getTaskName() + "._extractJarEntry()",
                p_jarEntry.getName(),
                p_strDirDest
            }; // End of Object array declaration

            throw new BuildException(
                MessageFormat.format(
                PCDAbstractTask._m_strAssertJarEntry, l_aoEntry)); // End of MessageFormat.format()
        } // end if

        // Setup the input stream
        BufferedInputStream l_bis = new BufferedInputStream(p_jarFile.getInputStream(p_jarEntry));

        // setup some buffers for copying.
        byte l_abBuffer[] = new byte[PCDAbstractTask._m_iBufferLength];

        FileOutputStream l_fos = new FileOutputStream(l_strDest);
        BufferedOutputStream l_bos = new BufferedOutputStream(l_fos, PCDAbstractTask._m_iBufferLength);

        int l_iCount;
        // read returns up to 2048 bytes per call and -1 at the end of the entry; only the count
        // actually read is written.
        while((l_iCount = l_bis.read(l_abBuffer, 0, PCDAbstractTask._m_iBufferLength)) != -1)
        {
            l_bos.write(l_abBuffer, 0, l_iCount);
        } // end while

        // The buffered stream is flushed and closed first so its pending bytes reach the file
        // stream before that stream is closed.
        l_bos.flush();
        l_bos.close();
        l_fos.flush();
        l_fos.close();
        l_bis.close();
    } // end of _extractJarEntry
    
    /**
     * Extracts the first entry ending in ".info" from the texts archive into the work directory
     * and returns its name without the suffix, e.g. "abc.info" gives "abc". Returns null when no
     * such entry exists, which _processFile treats as nothing to translate.
     */
    protected String _extractInfoFile(String p_strFileTexts, String p_strDirWork)
    throws IOException, BuildException
    {
        String l_strEntryName;
        Enumeration l_eTextFiles;
        JarEntry l_jarEntry;
        JarFile l_jarFile;
        String  l_strFilePrefix=null;

        _assertObj(p_strFileTexts,
            "_extractInfoFile()", "p_strFileTexts");
            
        _assertFileR(p_strFileTexts,
            "_extractInfoFile()", "p_strFileTexts");
            
        _assertObj(p_strDirWork,
            "_extractInfoFile()", "p_strDirWork");
            
        _assertFileW(p_strDirWork,
            "_extractInfoFile()", "p_strDirWork");
            
        l_jarFile = new JarFile(p_strFileTexts);

        /* loop for all translation files */
        l_eTextFiles = l_jarFile.entries();
        while (l_eTextFiles.hasMoreElements())
        {
            l_jarEntry = (JarEntry)l_eTextFiles.nextElement();
            l_strEntryName = l_jarEntry.getName();

            // The loop stops at the first match in the archive's entry order, so any further
            // ".info" entries are ignored.
            if (l_strEntryName.endsWith(PCDAbstractTask._m_strExtInfo))
            {            
                /* copy to work directory */
                _extractJarEntry(l_jarFile, l_jarEntry, p_strDirWork);
                l_strFilePrefix=l_strEntryName.substring(0,
                    l_strEntryName.length()-PCDAbstractTask._m_strExtInfo.length());
                break;
            } // end of if (l_strEntryName.endsWith(...))
        } // end of while (...)
        l_jarFile.close();

        return(l_strFilePrefix);
    } // end of _extractInfoFile(...)
    
    /**
     * The source file is itself an archive; this extracts its entry named exactly "_texts_" into
     * the work directory and returns the extracted file's path, which _processFile then opens as
     * the texts archive.
     */
    protected String _extractTextsFile(String p_strFileSrc, String p_strDirWork)
    throws IOException, BuildException
    {    
        _assertObj(p_strFileSrc,
            "_extractTextsFile()", "p_strFileSrc");
            
        _assertFileR(p_strFileSrc,
            "_extractTextsFile()", "p_strFileSrc");
            
        _assertObj(p_strDirWork,
            "_extractTextsFile()", "p_strDirWork");
            
        _assertFileW(p_strDirWork,
            "_extractTextsFile()", "p_strDirWork");

        JarFile l_jarFile = new JarFile(p_strFileSrc);
        JarEntry l_jarEntry = l_jarFile.getJarEntry(
            PCDAbstractTask._m_strFileTexts); // End of l_jarFile.getJarEntry()
        // The archive is closed before the error is built so the failing path does not leave it
        // open.
        if (l_jarEntry == null)
        {
            l_jarFile.close();
            Object[] l_ao =
            {
                getTaskName() + "._extractTextsFile()",
                PCDAbstractTask._m_strFileTexts,
                p_strFileSrc
            }; // End of Object array declaration

            throw new BuildException(
                MessageFormat.format(
                PCDAbstractTask._m_strAssertJarEntry, l_ao)); // End of MessageFormat.format()
        } // end if
        
        // The path is built the same way _extractJarEntry builds its destination, so the returned
        // name points at the file it writes.
        String l_strFileTexts = p_strDirWork+File.separator+l_jarEntry.getName();
        _extractJarEntry(l_jarFile, l_jarEntry, p_strDirWork);
        l_jarFile.close();

        return(l_strFileTexts);
    } // end of _extractTextsFile
    
    /**
     * Deletes the work files of one object from the work directory and leaves all other files
     * alone. With prefix "abc": "_texts_", "abc.properties" and "abc.info" match ignoring case, so
     * "ABC.INFO" is deleted too; "abc_de.properties" is deleted by the case-sensitive prefix and
     * suffix test; "abc.xml" is kept.
     */
    protected void _cleanWorkDir(String p_strDirWork, String p_strFilePrefix)
    throws IOException, BuildException
    {
        /* 1. clean work directory from last translation process */
        File        l_fTmp;
        File        l_fWorkDir;
        String[]    l_astrFilesTrans;
        String      l_strFileTrans;

        _assertObj(p_strDirWork,
            "_cleanWorkDir()", "p_strDirWork");
            
        _assertFileW(p_strDirWork,
            "_cleanWorkDir()", "p_strDirWork");
            
        _assertObj(p_strFilePrefix,
            "_cleanWorkDir()", "p_strFilePrefix");
            
        l_fWorkDir=new File(p_strDirWork);
        l_astrFilesTrans=l_fWorkDir.list();
        for (int k=0; k<l_astrFilesTrans.length; k++)
        {
            boolean l_bDelete = false;
            l_strFileTrans = l_astrFilesTrans[k];
            if (l_strFileTrans.compareToIgnoreCase(
                PCDAbstractTask._m_strFileTexts)==0)
            {
                l_bDelete=true;
            }            
            if (l_strFileTrans.compareToIgnoreCase(p_strFilePrefix+PCDAbstractTask._m_strExtProperties)==0)
            {
                l_bDelete=true;
            }            
            if (l_strFileTrans.compareToIgnoreCase(p_strFilePrefix+PCDAbstractTask._m_strExtInfo)==0)
            {
                l_bDelete=true;
            }            
            // is l_strFileTrans a translation file?
            if ( (l_strFileTrans.startsWith(p_strFilePrefix+"_")) && (l_strFileTrans.endsWith(".properties")) )
            {
                l_bDelete=true;
            }
            
            // delete file if it is a work file
            if (l_bDelete)
            {
                Object[] l_ao =
                {
                    l_strFileTrans,
                    p_strDirWork
                }; // End of Object array declaration                                            
                System.out.println(MessageFormat.format(PCDAbstractTask._m_strDelete, l_ao)); // End of MessageFormat.format()
                
                l_fTmp = new File(p_strDirWork+File.separator+l_strFileTrans);
                l_fTmp.delete();
            } // end if (l_bDelete)
        } // end of for (...)
    } // end of _cleanWorkDir(...)
    
    /**
     * Cuts the last four characters, the length of ".pcd", without checking the suffix, and nests
     * the rest under the configured work directory. For example, "sub/x.pcd" gives
     * "<workdir>/sub/x". An existing directory is reused.
     */
    protected String _createWorkDir(String p_strFileName)
    throws BuildException
    {
        _assertObj(p_strFileName, "_createWorkDir()",
            "p_strFileName");
            
        String      l_strDirectoryObject = p_strFileName.substring(
            0, p_strFileName.length()-PCDAbstractTask._m_strExtPCD.length());
            
        String      l_strDirWork = new String(_m_strParamWorkDir+File.separator+
            l_strDirectoryObject);
            
        File        l_dirWork = new File(l_strDirWork);
        if (!l_dirWork.exists())
        {
            l_dirWork.mkdirs();
        } // end if
        
        return(l_strDirWork);
    } // end of _createWorkDir(...)
    
    /**
     * Trims the text of the child nodes of the first ORIGLANG, RESPONSIBLE, PACKAGE, DOMAIN,
     * DESCRIPTION and UID elements, then serializes the whole document back over l_strFileInfo
     * through _m_transformer.
     */
    protected void _fixInfoFile(Document l_document, String l_strFileInfo)
        throws Exception
    {
        NodeList l_nodeList;
        l_nodeList =  l_document.getElementsByTagName("ORIGLANG");
        // Only the first element with each tag name is trimmed; later elements with the same name
        // are written back unchanged.
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        l_nodeList =  l_document.getElementsByTagName("RESPONSIBLE");
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        l_nodeList =  l_document.getElementsByTagName("PACKAGE");
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        l_nodeList =  l_document.getElementsByTagName("DOMAIN");
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        l_nodeList =  l_document.getElementsByTagName("DESCRIPTION");
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        l_nodeList =  l_document.getElementsByTagName("UID");
        l_nodeList = l_nodeList.item(0).getChildNodes();
        for (int i=0; i<l_nodeList.getLength(); i++)
        {
            l_nodeList.item(i);
            l_nodeList.item(i).setNodeValue(
                l_nodeList.item(i).getNodeValue().trim());
        } // end for

        // The output overwrites the same info file that was parsed, so the trimmed values are what
        // later steps read from disk.
        FileOutputStream l_fosInfoFile = new FileOutputStream(l_strFileInfo);
        _m_transformer.transform(
		new DOMSource(l_document),
			new StreamResult(l_fosInfoFile));
        l_fosInfoFile.flush();
        l_fosInfoFile.close();
    } // end of _fixInfoFile(...)
    
    /**
     * Called last by _processFile, once the info file has been rewritten and the default and
     * per-language properties files are in l_strDirWork; cleaning or keeping the work files is up
     * to the implementation.
     */
    protected abstract void _finalizePCDObject(String p_strDirSrc,
		String l_strFilePrefix, String p_strFile, String l_strDirWork)
		throws Exception;
		
    /**
     * Adds nothing to the superclass preparation; subclasses can override it as an extension
     * point.
     */
    protected void _prepareTask()
    throws Exception
    {
        super._prepareTask();
    } // end of _prepareTask

    /**
     * Runs the whole preparation for one file given relative to p_strDirSrc, e.g. directory "src"
     * and file "sub/x.pcd" read "src/sub/x.pcd" and work in "<workdir>/sub/x". Every step depends
     * on the one before: the texts path comes from the work directory, and the prefix comes from
     * the texts archive.
     */
    public void _processFile(String p_strDirSrc, String p_strFile)
    throws Exception
    {
        // Keeps everything up to and including the last separator. "sub/x.pcd" gives "sub/" and
        // object name "x.pcd". With no separator, lastIndexOf returns -1 and the directory part is
        // empty.
        String  l_strDirectoryName = p_strFile.substring(0,
            p_strFile.lastIndexOf(File.separator)+1); // End of p_strFile.substring
        // For "sub/x.pcd" this is "x.pcd"; it is passed to the collection check together with the
        // package value.
        String  l_strObjectName = p_strFile.substring(l_strDirectoryName.length());

        String  l_strFileSrc = new String(p_strDirSrc+File.separator+p_strFile);

        Object[] l_ao =
        {
            l_strFileSrc
        }; // End of Object array declaration

        System.out.println(MessageFormat.format("\n"+
        PCDAbstractTask._m_strSourceFile, l_ao)); // End of MessageFormat.format()

        // create work directory
        String l_strDirWork = _createWorkDir(p_strFile);

        // extract Texts file
        String l_strFileTexts = _extractTextsFile(l_strFileSrc, l_strDirWork);

		// extract info file
		String l_strFilePrefix = _extractInfoFile(l_strFileTexts, l_strDirWork);
		// With no ".info" entry the method returns quietly; the extracted "_texts_" file stays in
		// the work directory and _finalizePCDObject is not called.
		if (l_strFilePrefix == null) return;

        // parse info file
        final String l_strFileInfo = l_strDirWork+File.separator+l_strFilePrefix+PCDAbstractTask._m_strExtInfo;
        
        DocumentBuilder l_builder = _m_factory.newDocumentBuilder();
        Document l_document = l_builder.parse(l_strFileInfo);
		
        // Each _check method returns the value to use, or null to reject it; on success the
        // checked value replaces the raw tag text.
        String l_strUseDomain = _getTagText(l_document, "DOMAIN");
        String l_strCheckedValue = _checkDomain(l_strUseDomain);
        if (l_strCheckedValue == null)
        {
            Object[] l_ao1 =
            {
                p_strFile,
                "Domain",
                l_strUseDomain
            }; // End of Object array declaration
            System.out.println(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
            // Work files are removed before throwing, so a rejected file leaves no "_texts_", info
            // or properties files behind.
            _cleanWorkDir(l_strDirWork, l_strFilePrefix);
			throw new Exception(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
        } // end of if error
        l_strUseDomain = l_strCheckedValue;
        
        String l_strUseCollection  = _getTagText(l_document, "PACKAGE");
        // The collection check also receives the object name, so its outcome can depend on the
        // file itself and not only on the PACKAGE value.
        l_strCheckedValue = _checkCollection(l_strUseCollection, l_strObjectName);
        if (l_strCheckedValue == null)
        {
            Object[] l_ao1 =
            {
                p_strFile,
                "Collection",
                l_strUseCollection
            }; // End of Object array declaration
            System.out.println(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
			_cleanWorkDir(l_strDirWork, l_strFilePrefix);
			throw new Exception(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
        } // end of if error
        l_strUseCollection = l_strCheckedValue;

        String l_strUseMaster_Language = _getTagText(l_document, "ORIGLANG");
        l_strCheckedValue = _checkMasterLanguage(l_strUseMaster_Language);
        if (l_strCheckedValue == null)
        {
            Object[] l_ao1 =
            {
                p_strFile,
                "Master_Language",
                l_strUseMaster_Language
            }; // End of Object array declaration
            System.out.println(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
            _cleanWorkDir(l_strDirWork, l_strFilePrefix);
			throw new Exception(MessageFormat.format(
                "ERROR: File \"{0}\" can not be translated due to missing/wrong translation information for \"{1}\", value= \"{2}\"", l_ao1
                )); // End of MessageFormat.format()
        } // end of if error
        l_strUseMaster_Language = l_strCheckedValue;

		// The info file is rewritten only after all three checks pass, so a rejected file never
		// has its info file rewritten.
		_fixInfoFile(l_document, l_strFileInfo);

        /* TRANSLATE */
        JarFile l_jarFile = new JarFile(l_strFileTexts);
        
        // get default property file
        JarEntry l_jarEntry = l_jarFile.getJarEntry(
            l_strFilePrefix + PCDAbstractTask._m_strExtProperties);// End of l_jarFile.getJarEntry
        // The default properties entry is the prefix plus ".properties", e.g. "abc.properties";
        // without it no translation can start, and the archive is closed and the work files are
        // deleted before throwing.
        if (l_jarEntry == null)
        {
            Object[] l_ao1 =
            {
                PCDAbstractTask._m_strFileTexts,
                p_strFile
            }; // End of Object array declaration
            System.out.println(MessageFormat.format(
              PCDAbstractTask._m_strErrProperty, l_ao1)); // End of MessageFormat.format()
            l_jarFile.close();
			_cleanWorkDir(l_strDirWork, l_strFilePrefix);
			throw new Exception(MessageFormat.format(
              PCDAbstractTask._m_strErrProperty, l_ao1)); // End of MessageFormat.format()
        } // end of if error

		_extractJarEntry(l_jarFile, l_jarEntry, l_strDirWork);

        /* loop for all translation files */
        Enumeration l_eTextFiles = l_jarFile.entries();

		// Walks every entry again to pick the language files, e.g. "abc_de.properties" and
		// "abc_fr.properties"; "abc.properties" itself fails the "abc_" prefix test and is not
		// extracted twice.
		while (l_eTextFiles.hasMoreElements())
        {
            l_jarEntry = (JarEntry)l_eTextFiles.nextElement();
            String l_strFileTrans = l_jarEntry.getName();
            /* is l_strFileTrans a translation file? */
            if ((l_strFileTrans.startsWith(l_strFilePrefix+"_"))
                && (l_strFileTrans.endsWith(PCDAbstractTask._m_strExtProperties)))
            {
                /* copy to work directory */
                File l_fTmp = new File(l_strDirWork+File.separator+l_strFileTrans);
                // A language file already present in the work directory, for example from an
                // earlier run, is kept and not overwritten.
                if (!l_fTmp.exists())
                {
                    _extractJarEntry(l_jarFile, l_jarEntry, l_strDirWork);
                } // end if
                l_fTmp = null;
            } // end if
        } // end of while(...)
        l_jarFile.close();

		// The archive is closed first, so the subclass works only with the extracted files in
		// l_strDirWork.
		_finalizePCDObject(p_strDirSrc,
			l_strFilePrefix, p_strFile,
			l_strDirWork);
    } // end of _processFile(...)
} // end of com.sap.tools.ant.taskdefs.syndication.PCDAbstractTask
