/*
 * Finishes each PCD object by rebuilding the _texts_ jar in its work directory and packing it into
 * a copy of the source file under DestDir. _prepareManifest copies the main attributes of the
 * existing _texts_ jar. _finishManifest appends one section for each info or properties file of
 * the prefix. _createTexts then writes a new jar with that manifest and those files over the old
 * one. Last, the source file is copied to DestDir and the jar tool adds the new _texts_ to the
 * copy.
 */
package com.sap.tools.ant.taskdefs.syndication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import sun.tools.jar.Main;

public class PCDFinishTask extends PCDAbstractTask
{
	protected final static String _m_strAdd =					"--->add \"{0}\" to archive";
	
	private String _m_strParamDestDir =							null;			
	
	public void setDestDir(String p_str)
	{
		// The platform separator is used because every path in this class is joined with it. A null
		// argument throws NullPointerException here.
		_m_strParamDestDir = p_str.replace('/', File.separatorChar);
	}

	private void _addFile(
		String p_strDirWork, String p_strFileResource, JarOutputStream p_jos) throws FileNotFoundException, IOException
	{
		Object[] l_ao =
		{
			p_strFileResource
		};
		System.out.println(MessageFormat.format(_m_strAdd, l_ao));
		// The entry name is the path relative to the work directory, so "x.info" is read from the
		// work directory and stored as "x.info" at the jar root.
		File l_fTmp = new File(p_strDirWork + File.separator + p_strFileResource);
		FileInputStream l_fis = new FileInputStream(l_fTmp);
		byte[] l_abFile = new byte[(int) l_fTmp.length()];
		int l_i = l_fis.read(l_abFile);
		l_fis.close();
		p_jos.putNextEntry(new JarEntry(p_strFileResource));
		p_jos.write(l_abFile, 0, l_abFile.length);
	}

	private void _createTexts(
		String p_strFileTexts,
		String p_strDirWork,
		String p_strFilePrefix,
		ByteArrayOutputStream l_baosManifest)
		throws IOException
	{
		byte[] l_abManifest = l_baosManifest.toByteArray();
		// The buffer holds the text written by _prepareManifest and _finishManifest; it is parsed
		// back so JarOutputStream can write it as the jar's manifest entry.
		Manifest l_manifest = new Manifest(new ByteArrayInputStream(l_abManifest));
		ByteArrayOutputStream l_baosJar = new ByteArrayOutputStream();
		JarOutputStream l_jos = new JarOutputStream(l_baosJar, l_manifest);
		// add resource files there
		File l_fWorkDir = new File(p_strDirWork);
		String[] l_astrFilesTrans = l_fWorkDir.list();
		String l_strFileResource = p_strFilePrefix + ".info";
		// The info file is required: if it is absent, FileInputStream throws and no _texts_ file
		// is written.
		_addFile(p_strDirWork, l_strFileResource, l_jos);
		for (int k = 0; k < l_astrFilesTrans.length; ++k)
		{
			l_strFileResource = l_astrFilesTrans[k];
			// attention: what to do with the propert files not for langiageID?
			if (l_strFileResource.startsWith(p_strFilePrefix) && l_strFileResource.endsWith(".properties"))
			{
				_addFile(p_strDirWork, l_strFileResource, l_jos);
			}
		}
		l_baosJar.flush();
		l_baosJar.close();
		l_jos.flush();
		// Closing the jar stream writes the zip directory into the byte buffer. Closing a
		// ByteArrayOutputStream has no effect, so the earlier close loses none of these bytes.
		l_jos.close();
		// write to file
		FileOutputStream l_fos = new FileOutputStream(p_strFileTexts);
		l_baosJar.writeTo(l_fos);
		l_fos.flush();
		l_fos.close();
	}
	private void _addManifestEntry(OutputStreamWriter p_oswManifest, String p_strEntry, String p_strLocale)
		throws IOException
	{
		p_oswManifest.write("Name: " + p_strEntry + "\n");
		p_oswManifest.write("_Text_ObjectType: resource\n");
		p_oswManifest.write("Implementation-Title: " + p_strLocale + "\n");
		p_oswManifest.write("\n");
	}
	private void _finishManifest(String p_strDirWork, String p_strFilePrefix, OutputStreamWriter l_oswManifest)
		throws IOException
	{
		File l_fWorkDir = new File(p_strDirWork);
		String[] l_astrFilesTrans = l_fWorkDir.list();
		for (int k = 0; k < l_astrFilesTrans.length; ++k)
		{
			String l_strFileTrans = l_astrFilesTrans[k];
			// The _texts_ file itself gets no section, and all name comparisons here ignore case.
			if (l_strFileTrans.compareToIgnoreCase("_texts_") != 0)
			{
				if (l_strFileTrans.compareToIgnoreCase(p_strFilePrefix + ".properties") == 0)
				{
					_addManifestEntry(l_oswManifest, l_strFileTrans, "");
				}
				else if (l_strFileTrans.compareToIgnoreCase(p_strFilePrefix + ".info") == 0)
				{
					l_oswManifest.write("Name: " + l_strFileTrans + "\n");
					l_oswManifest.write("_Text_ObjectType: infofile\n");
					l_oswManifest.write("\n");
				}
				else if (
					l_strFileTrans.startsWith(p_strFilePrefix + "_") && l_strFileTrans.endsWith(".properties"))
				{
					// For prefix "x" and file "x_de.properties", the substring is
					// "_de.properties", and cutting at the last dot gives "_de", so the underscore
					// stays in the title.
					String l_strLocale = l_strFileTrans.substring(p_strFilePrefix.length());
					l_strLocale = l_strLocale.substring(0, l_strLocale.lastIndexOf('.'));
					_addManifestEntry(l_oswManifest, l_strFileTrans, l_strLocale);
				}
			}
		}
	}
	private OutputStreamWriter _prepareManifest(String p_strFileTexts, ByteArrayOutputStream p_baosManifest)
		throws IOException
	{
		// take attributes of existing manifest
		OutputStreamWriter l_oswManifest = new OutputStreamWriter(p_baosManifest);
		JarFile l_jarFile = new JarFile(p_strFileTexts);
		Manifest l_manifest = l_jarFile.getManifest();
		// Only the main attributes are carried over; the named sections are rebuilt by
		// _finishManifest.
		Attributes l_attributes = l_manifest.getMainAttributes();
		Iterator l_iterAttributes = l_attributes.keySet().iterator();
		while (l_iterAttributes.hasNext())
		{
			String l_strAttribute = l_iterAttributes.next().toString();
			l_oswManifest.write(l_strAttribute + ": " + l_attributes.getValue(l_strAttribute) + "\n");
		}
		l_oswManifest.write("\n");
		l_manifest = null;
		l_jarFile.close();
		return l_oswManifest;
	}
	protected void _prepareTask() throws Exception
	{
		super._prepareTask();
		_assertObj(_m_strParamDestDir, "_prepareTask()", "DestDir");
		_assertFileW(_m_strParamDestDir, "_prepareTask()", "DestDir");
		Object[] l_ao =
		{
			"DestDir",
			_m_strParamDestDir };
		System.out.println(MessageFormat.format("--->Parameter for \"{0}\": {1}", l_ao));
	}
	protected void _finalizePCDObject(
		String p_strDirSrc,
		String p_strFilePrefix,
		String p_strFullName,
		String p_strDirWork)
		throws Exception
	{
		// create texts file
		String l_strFileTexts = p_strDirWork + File.separator + "_texts_";
		// The trailing separator is kept, so "a/b/x.pp" gives "a/b/". A name without a
		// separator gives "".
		String l_strDirectoryName = p_strFullName.substring(0, p_strFullName.lastIndexOf(File.separator) + 1);
		String l_strFileSrc = new String(p_strDirSrc + File.separator + p_strFullName);
		ByteArrayOutputStream l_baosManifest = new ByteArrayOutputStream();
		// The manifest must be built before _createTexts runs, because _createTexts overwrites the
		// _texts_ file that _prepareManifest reads.
		OutputStreamWriter l_oswManifest = _prepareManifest(l_strFileTexts, l_baosManifest);
		_finishManifest(p_strDirWork, p_strFilePrefix, l_oswManifest);
		// Flushing pushes the buffered characters into l_baosManifest; without it, the manifest
		// bytes read by _createTexts could be incomplete.
		l_oswManifest.flush();
		l_oswManifest.close();
		_createTexts(l_strFileTexts, p_strDirWork, p_strFilePrefix, l_baosManifest);
		// copy pp file
		String l_strDirDest = new String(_m_strParamDestDir + File.separator + l_strDirectoryName);
		File l_dirDest = new File(l_strDirDest);
		if (!l_dirDest.exists())
		{
			l_dirDest.mkdirs();
		}
		String l_strFileDest = _m_strParamDestDir + File.separator + p_strFullName;
		File l_fTmp = new File(l_strFileSrc);
		FileInputStream l_fis = new FileInputStream(l_fTmp);
		byte[] l_abFile = new byte[(int) l_fTmp.length()];
		int l_i = l_fis.read(l_abFile);
		l_fis.close();
		l_fTmp = new File(l_strFileDest);
		FileOutputStream l_fos = new FileOutputStream(l_fTmp);
		l_fos.write(l_abFile);
		l_fos.flush();
		l_fos.close();
		// add _texts_ folder to the _L_ file
		String[] l_astrJar = new String[5];
		Main l_jar = new Main(System.out, System.err, "jar");
		// -uvf updates the existing archive verbosely, and -C makes "_texts_" be stored at the
		// archive root rather than under the work directory path.
		l_astrJar[0] = "-uvf";
		l_astrJar[1] = l_strFileDest;
		l_astrJar[2] = "-C";
		l_astrJar[3] = p_strDirWork;
		l_astrJar[4] = "_texts_";
		boolean l_bJar = l_jar.run(l_astrJar);
		// The tool reports failure through its return value, not an exception, so the failure is
		// turned into one here.
		if (!l_bJar)
		{
			throw new Exception("jar update of \"" + l_strFileDest + "\" failed");
		}
	}
}
