package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ant task that, for each string table in the filesets, uploads the original-language text, writes
 * downloaded translations to per-language files, and optionally checks completeness and copies to
 * another edition; a host is required.
 */
public class AntTranslator extends Task
{
	private Vector		fileSets		= new Vector();
	private String	host;
	private String	edition			= "";
	private boolean	noUpload		= false;
	private boolean	noDownload	= false;
	private boolean	doCheck			= false;
	private boolean	debug				= false;
	private boolean	doCopy			= false;
	private boolean	copyOverwrite = false;
	private String	copyEdition	= "";
	private static final String	DOCTYPE			= "STRINGTABLE";
	private static final String	HELPDOCTYPE			= "HELPSTRINGTABLE";
	private static final String	DATATYPES			= "DATATYPES";
	private static final String	GENERAL			= "GENERAL";
	
	/**
	 * to set the hostname (ie server:port) for the SLIM exchange
	 * @param host hostname server:port
	 **/
	public void setHost(String host)
	{
		this.host = host;
	}
	/**
	 * to set the edition for the SLIM exchange (default = "")
	 * @param edition edition name
	 **/
	public void setEdition(String edition)
	{
		this.edition = edition;
	}
	/**
	 * to disable upload of "AS IS" translation data (default = false)
	 * @param noUpload disable upload?
	 **/
	public void setNoupload(boolean noUpload)
	{
		this.noUpload = noUpload;
	}
	/**
	 * to disable download of translation data (default = false)
	 * @param noDownload disable download?
	 **/
	public void setNodownload(boolean noDownload)
	{
		this.noDownload = noDownload;
	}
	/**
	 * to check if there are no missing translations? (default = false)
	 * @param doCheck check?
	 **/
	public void setDocheck(boolean doCheck)
	{
		this.doCheck = doCheck;
	}
	/**
	 * debug for the SLIM networking (not useful for most people) (default = false)
	 * @param debug do debug?
	 **/
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	/**
	 * do copy translations from one edition to another (default = false)
	 * @param doCopy do copy?
	 **/
	public void setDocopy(boolean doCopy)
	{
		this.doCopy = doCopy;
	}
	/**
	 * to set the target edition for the edition copy (default = "")
	 * @param copyEdition new edition name
	 **/
	public void setCopyedition(String copyEdition)
	{
		this.copyEdition = copyEdition;
	}
	/**
	 * to define if target edition should be overwritten (default = false)
	 * @param overwrite overwrite?
	 **/
	public void setCopyoverwrite(boolean overwrite)
	{
		this.copyOverwrite = overwrite;
	}
	/**
	 * to set the fileset which contains the StringTables
	 * @param pFset fileset
	 **/
	public void addFileset(FileSet pFset)
	{
		fileSets.addElement(pFset);
	}
	/**
	 * runs the task
	 **/
	public void execute() throws BuildException
	{
		// Failed paths collect here, one per line, so one bad file does not stop the others; the
		// build fails only after every file has been tried.
		String failedFiles = "";
		
		if (host!=null && host.length()>0)
		{
			log("STARTING TRANSLATION TASK", Project.MSG_INFO);
			SLIMTransport.enableDebug(debug);
			
			for (int i=0; i<fileSets.size(); i++)
			{
				FileSet fs = (FileSet)fileSets.elementAt(i);
				File fromDir = fs.getDir(project);
				String[] files = fs.getDirectoryScanner(project).getIncludedFiles();
				for (int j=0; j<files.length; j++)
				{
					File f = new File(fromDir, files[j]);
					
					log("  PROCESSING: "+f.getPath(), Project.MSG_INFO);
					// Files that do not parse or have an unexpected root are skipped and not
					// counted as failures.
					if (isValidFile(f))
					{
						try
						{
							// load String table
							log("    STRINGTABLE LOAD", Project.MSG_DEBUG);
							SLIM_StringTable slimST = SLIM_StringTable.parseStringTable(f.getAbsolutePath(), false);
							// Thrown into the outer catch, so the file is listed as failed and
							// nothing is uploaded or downloaded for it.
							if (slimST.getGeneral()==null)
							{
								throw new Exception("general element is missing in StringTable");
							}
							
							// Upload errors are caught here so that download and copy still run;
							// the file is still listed as failed.
							try
							{
								// upload text
								if (!noUpload)
								{
									uploadFile(slimST, f);
								}
							}
							catch (Throwable t)
							{
								log("    ERROR: "+t, Project.MSG_ERR);
								failedFiles += f.getPath()+"\n";
							}
							
							// download text
							if (!noDownload || doCheck)
							{
								// Also runs with noDownload when doCheck is set, because the check
								// needs the downloaded documents; no files are written then.
								downloadFile(slimST, f);
							}
							
							// copy to another edition
							if (doCopy)
							{
								// is current edition same as target edition?
								if (!edition.equals(copyEdition))
								{
									// Copy is skipped when source and target edition are equal.
									copyFile(slimST, f);
								}
							}
						}
						catch (Throwable t)
						{
							log("    ERROR: "+t, Project.MSG_ERR);
							failedFiles += f.getPath()+"\n";
						}
					}
					else
					{
						log("    IGNORED [illegal file type]", Project.MSG_INFO);
					}
				}
			}
			
			if (failedFiles.length()>0)
			{
				throw new BuildException("task failed for: "+failedFiles);
			}
			
			log("FINISHED TRANSLATION TASK\n", Project.MSG_INFO);
		}
		else
		{
			throw new BuildException("no host specified for the task");
		}
	}
	
	/**
	 * upload "AS IS" translation text of a tree to the SLIM target
	 **/
	private void uploadFile(SLIM_StringTable slimST, File xmlFile) throws Exception
	{
		String lang;
		
		// upload the "AS IS" text
		lang = slimST.getGeneral().getOrigLang().getToken();
		SLIMTransport.uploadSLIM(slimST, SLIM_StringTable.createHelpFileLoader(xmlFile),edition, host, lang);
	}
	
	/**
	 * download translations for file, integrate them into SLIM_StringTable 
	 * save string tables for each laguages in same directory (with new filename)
	 **/
	private void downloadFile(SLIM_StringTable slimST, File f) throws Exception
	{
		// Kept before the save loop, which replaces the table's general element for each output
		// file; the check below needs this one.
		STE_General gen = slimST.getGeneral();
		
		// slim stuff
		log("    SLIM DOWNLOAD", Project.MSG_DEBUG);
		SLIM_Document[] slimDocs = SLIMTransport.downloadSLIM(slimST, edition, host, null);
		
		// copy to str tree and write translations to file
		log("    SLIM INTEGRATE", Project.MSG_DEBUG);
		for (int i = 0; i < slimDocs.length; i++)
		{
			// All downloaded documents are merged into slimST before any file is written, so the
			// save loop can take each language from one tree.
			SLIMTransport.integrateSLIM(slimST, SLIM_StringTable.createHelpFileWriter(f), edition, slimDocs[i], true, false);
		}
		
		// copy from slim tree into property tree and write files
		if (!noDownload)
		{
			// first save the string tables
			log("    STRINGTABLE SAVE", Project.MSG_DEBUG);
			Properties langProps = new Properties();
			for (int i = 0; i < slimDocs.length; i++)
			{
				File outFile;
				
				String lg = slimDocs[i].getGeneral().getContentLang().getToken();
				
				// save string table
				outFile = new File(getFilename4Lang(f.getAbsolutePath(), lg));
				// Keys are numbered from 1 in download order, e.g. language1=de, language2=fr,
				// values lowercased.
				langProps.put("language"+(i+1), lg.toLowerCase());
				// Only the output that overwrites the source file keeps the GENERAL element; the
				// other language files are written without it.
				if (f.equals(outFile))
				{
					slimST.setGeneral(gen);
				}
				else
				{
					slimST.setGeneral(null);
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				try
				{
					slimST.writeXML(fos, new String[]{lg});
				}
				finally
				{
					fos.close();
				}
				log("    CREATED: "+outFile.getAbsolutePath(), Project.MSG_INFO);
			}
			slimST.setGeneral(gen);
			
			// then save the langs (so that loader can read it next time)
			log("    LANGUAGES PROPERTY SAVE", Project.MSG_DEBUG);
			// Written after all language tables and lists the languages just saved.
			File outFile = new File(getLangPropFilename(f.getAbsolutePath()));
			FileOutputStream fos = new FileOutputStream(outFile);
			langProps.store(fos, null);
			fos.close();
			log("    CREATED: "+outFile.getAbsolutePath(), Project.MSG_INFO);
		}
		
		// if doCheck, do check now
		if (doCheck)
		{
			// create hashtable with all slims from reference lang
			final Hashtable slimSet = new Hashtable();
			
			// put all slims from reference lang into hash table
			log("    CHECKING TRANSLATIONS FOR COMPLETE", Project.MSG_DEBUG);
			SLIMElement[] slims = slimST.getSLIMElements();
			String origLang = gen.getOrigLang().getToken();
			for (int i=0; i<slims.length; i++)
			{
				// Expected set: every element not of the ignore type with non-empty text in the
				// original language; the name is both key and value.
				if (!SLIMTypes.IGNORE_TYPE.equals(slims[i].getType()))
				{
					String val = slims[i].getValue(origLang);
					if (val!=null && val.length()>0)
					{
						slimSet.put(slims[i].getName(), slims[i].getName());
					}
				}
			}
			
			// create sub functions to test which slims are missing
			checkSLIMs(slimSet, slimDocs);
		}
	}
	
	
	/**
	 * copy translations for file to another edition
	 **/
	private void copyFile(SLIM_StringTable slimST, File xmlFile) throws Exception
	{
		SLIMTransport.copySLIM(slimST, edition, copyEdition, null, host, copyOverwrite);
	}
	
	/**
	 * get missing elements in all documents against valid set 
	 **/
	private void checkSLIMs(Hashtable slimSet, SLIM_Document[] slimDocs)
	{
		// slims
		Hashtable[] slimHashs = new Hashtable[slimDocs.length];
		int i;
		
		//put slims into Hashtables
		for (i=0; i<slimDocs.length; i++)
		{
			// One name-to-element map per document, in slimDocs order, so index i also gives the
			// language.
			slimHashs[i] = new Hashtable();
			SLIMElement[] slims = slimDocs[i].getSLIMElements();
			for (int j=0; j<slims.length; j++)
			{
				slimHashs[i].put(slims[j].getName(), slims[j]);
			}
		}
		
		// loop through valid slim set and test which string is missing in which language
		Enumeration en = slimSet.keys();
		while (en.hasMoreElements())
		{
			String name = (String)en.nextElement();
			String missing = "";
			String txt = "";
			for (i=0; i<slimHashs.length; i++)
			{
				String lg = slimDocs[i].getGeneral().getContentLang().getToken();
				if (slimHashs[i].get(name)==null)
				{
					missing += " "+lg;
				}
			}
			if (missing.length()>0)
			{
				// Missing translations are only logged and do not fail the build.
				log("      MISSING: "+name+" in "+missing, Project.MSG_ERR);
			}
		}
	}
	
	/**
	 * Replaces a three-character "_xx" suffix with the language: "/t/texts_en.xml" with "DE" gives
	 * "/t/texts_de.xml", and "/t/texts.xml" gives the same. A dot at index 0 is not an extension.
	 */
	private static String getFilename4Lang(String origname, String lang)
	{
		String base=origname;
		String ext="";
		int i=origname.lastIndexOf('.');
		if (i>0)
		{
			base=origname.substring(0, i);
			ext=origname.substring(i);
		}
		if (base.length()>2 && base.charAt(base.length()-3)=='_')
		{
			base = base.substring(0, base.length()-3);
		}
		return base+"_"+lang.toLowerCase()+ext;
	}

	/**
	 * Same base rule as getFilename4Lang: "/t/texts_en.xml" gives "/t/texts.languages".
	 */
	private static String getLangPropFilename(String origname)
	{
		String base=origname;
		int i=origname.lastIndexOf('.');
		if (i>0)
		{
			base=origname.substring(0, i);
		}
		if (base.length()>2 && base.charAt(base.length()-3)=='_')
		{
			base = base.substring(0, base.length()-3);
		}
		return base+".languages";
	}

	private boolean isValidFile(File f)
	{
		try
		{
			Document doc = DOMReader.parse(f,false, true);
			Element rootEl = doc.getDocumentElement();
			String docType=rootEl.getTagName();
			if (docType.equals(DOCTYPE) || docType.equals(HELPDOCTYPE)||docType.equals(DATATYPES))
			{
				// getElementsByTagName searches all descendants; exactly one GENERAL is required,
				// and the warning is also logged when there are several.
				if (rootEl.getElementsByTagName(GENERAL).getLength()==1)
				{
					return true;
				}
				else
				{
					log("    WARNING: StringTable has no GENERAL tag", Project.MSG_WARN);
				}
			}
			return false;
		}
		catch (Throwable t)
		{
		}
		return false;
	}
}
