/*
 * Reads one copyx XML file and copies a single named filelist from it. The Ant task first sets the
 * filelist name, the update flag and the parameters. It then calls load, which parses the
 * top-level properties and resolves into one property set and builds the matching FileList. Last
 * comes copy, which hands the update flag to that filelist.
 */
package com.sap.tools.ant.copyx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CopyList represents a element of Type copylist in the XML file.
 */
public class CopyList {

	private Properties params= null;

	private Properties props= new Properties();

	private FileList fileList;

	private String defaultFileList= null;

	/**
	 * Stays null unless setFileList is called before load, in which case load falls back to the
	 * root's default attribute.
	 */
	private String fileListName= null;

	private File file;

	private boolean update= false;

	private final Task task;

	CopyList(final File pFile, final Task pTask) {
		file= pFile;
		task= pTask;
	}

	void load() throws CopyxException {

		try {

			// load the document from the file
			task.log("Loading file " + file, Project.MSG_DEBUG);

			final Document doc= Util.getDocument(new FileInputStream(file));
			final Element root= doc.getDocumentElement();

			//  get default filelist
			task.log("Reading default filelist.", Project.MSG_DEBUG);
			defaultFileList= root.getAttribute("default");
			// getAttribute returns an empty string for a missing attribute, so this fails only
			// when there is neither a root default nor an explicit name.
			if (defaultFileList.equals("") && (fileListName == null)) {
				throw new CopyxException("filelist not specified (no default, no parameter).");
			}

			if (fileListName == null) {
				fileListName= defaultFileList;
			}

			// parse the properties
            task.log("Parsing properties.", Project.MSG_DEBUG);
			final List propertyElementList= Util.getChildElementsByTagName(root, "property");
			final Iterator propIterator= propertyElementList.iterator();
			while (propIterator.hasNext()) {

				final Element propertyElement= (Element) propIterator.next();
				final Property prop= new Property(propertyElement);
				prop.load(params);
				props.put(prop.getName(), prop.getValue());
			}

			// parse the resolves
			task.log("Parsing resolves.", Project.MSG_DEBUG);
			// Resolves are read after properties, so a resolve with the same name replaces the
			// property's value.
			final List resolveElementList= Util.getChildElementsByTagName(root, "resolve");
			final Iterator resolveIterator= resolveElementList.iterator();
			while (resolveIterator.hasNext()) {

				final Element resolveElement= (Element) resolveIterator.next();
				final ResolveProperty resolveProp= new ResolveProperty(resolveElement);
				resolveProp.load(params);
				props.put(resolveProp.getName(), resolveProp.getValue());
			}

			// look through all filelists and load the one with the requested name
			task.log("Parsing filelists.", Project.MSG_DEBUG);
			final List fileListElementList= Util.getChildElementsByTagName(root, "filelist");
			final Iterator flIterator= fileListElementList.iterator();
			while (flIterator.hasNext()) {

				final Element fileListElement= (Element) flIterator.next();
				// Every filelist element is built to check its name, but only matching ones are
				// loaded, and with duplicate names the last match wins. FileList copies props, so
				// its own additions stay local.
				final FileList newfileList= new FileList(fileListElement, props, params, task);
				if (newfileList.getName().equals(fileListName)) {
					fileList= newfileList;
					fileList.load();
				}
			}

		} catch (final FileNotFoundException e) {
			throw new CopyxException(e.getMessage());
		}
	}

	void copy() throws CopyxException {

		task.log("", Project.MSG_INFO);
        task.log("===========================", Project.MSG_INFO);
		task.log("Processing file " + file, Project.MSG_INFO);
		task.log("Processing filelist " + fileListName, Project.MSG_INFO );

		// Null when no filelist element carried the requested name, or when load was never called.
		if (fileList == null) {
			throw new CopyxException("filelist " + fileListName + " not found in " + file);
		}
		fileList.execute(update);
	}

	void setParams(final Properties pParams) {
		params= pParams;
	}

	public void setUpdate(final boolean pUpdate) {
		update= pUpdate;
	}

	public void setFileList(final String pFileList) {
		fileListName= pFileList;
	}
}
