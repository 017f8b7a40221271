/*
 * Ant task that sorts a component's fileset files into up to two CdVariant lists, an internal one
 * and an external one, each enabled by its pair of directory properties, then saves both with the
 * setup version read from CodeLines.xml. While scanning, it parses any plugin, feature or fragment
 * descriptor for the plugin id and version and marks where ChangeLists.xml belongs. For plugins
 * whose id has one of the listed prefixes, it attaches changelist data read from the chgl.dir
 * ChangeLists.xml to the internal list. Alongside, it keeps installDbLog.xml, a global XML log
 * with one plugin element per id. The builder must exist before that log is loaded, and pluginId
 * must be known before log nodes are looked up.
 */
package com.sap.tools.ant.taskdefs.genfilelist;

import com.sap.engine.lib.jaxp.DocumentBuilderFactoryImpl;
import com.sap.engine.lib.xml.dom.NodeListImpl;
import com.sap.engine.lib.xml.util.DOMSerializer;
import com.sap.engine.lib.xsl.xpath.DTM;
import com.sap.engine.lib.xsl.xpath.XPathException;
import com.sap.engine.lib.xsl.xpath.XPathMatcher;
import com.sap.engine.lib.xsl.xpath.xobjects.XNodeSet;
import com.sap.engine.lib.xsl.xpath.xobjects.XObject;
import com.sap.tools.ant.taskdefs.genfilelist.objects.CdVariant;
import com.sap.tools.ant.taskdefs.genfilelist.objects.ChglInfo;
import com.sap.tools.ant.taskdefs.genfilelist.objects.FileObject;
import com.sap.tools.ant.taskdefs.genfilelist.objects.SetupVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is the InstallDB task. This task creates the installDB.xml that describes the
 * files of this component and what requirements they have. The installDB.xml-file
 * is input to the overall InstallDB. This task is called for every component that is
 * complete (component = plug-in/fragment/feature/...) and that is to be distributed
 * in some way.
 */

public class InstallDB extends Task{

	/**
	 * Each FileSet is scanned in the order it was added, and its files are added to the variants
	 * in that order.
	 */
	private Vector filesets = new Vector();
	private boolean removeFromExternalCD = false;


    private String ComponentGUID;
	private String ComponentName;
	private String ConstantPath;

	/**
	 * internalOnly keeps files out of the external variant, and externalOnly keeps them out of the
	 * internal one. Setters and missing properties can both set these flags, and nothing clears
	 * them again within a run.
	 */
	private boolean internalOnly = false;
	private boolean externalOnly = false;

	/**
	 * The changelist attribute of the project element in ChangeLists.xml; it stays empty when that
	 * file or element can't be read.
	 */
	private String chglLocal = "";
	/**
	 * Overwritten by every descriptor that parses, so the last one scanned wins; it stays null
	 * when none is found, and it also keys the global log node.
	 */
	private String pluginId;
	private String pluginVersion;


	private Document chglDoc = null;
	private Element chglRoot = null;

	/**
	 * Document behind installDbLog.xml; logComponent maps each plugin id to its plugin element in
	 * that document, so lookups need no DOM search.
	 */
	private Document globalLog = null;
	private HashMap logComponent = new HashMap();

	/**
	 * Keeps its default values unless readVersionInfo finds a matching CodeLine entry.
	 */
	SetupVersion version = new SetupVersion();


	/**
	 * Both are created in execute and stay null until then, so only methods called from execute
	 * may use them.
	 */
	private DocumentBuilderFactoryImpl factory = null;
	private DocumentBuilder builder = null;


	/*-----------------------------------------------------------------------*/

	/**
	 * Deprecated attribute; only logs a notice.
	 */
  	public void setOutputdir(String Outputdir){
	  	log("DEPRECATED - Attribute Outputdir is no longer in use");
	} // end setOutputdir

	/**
	 * Sets a flag whether this component is released on all CDs
	 * or only on the internal (non-customer) ones.
	 */
  	public void setRemoveFromExternalCD(boolean remove){
		// Passing false leaves the flags as they are; true also clears externalOnly.
		if (remove) {
			internalOnly = true;
			externalOnly = false;
		}
	 } // end setRemoveFromExternalCD

	/**
	 * Sets the component-GUID.
	 */
  	public void setComponentGUID(String guid){
	  this.ComponentGUID = guid;
	} // end setComponentGUID

	/**
	 * Sets the component-name.
	 */
  	public void setComponentName(String name){
	  this.ComponentName = name;
	} // end setComponentName

	/**
	 * Sets the constant path.
	 */
  	public void setConstPath(String path){
		// Strips leading and trailing separators and converts both kinds to the platform
		// separator; for example, "/a\b/" becomes "a", separator, "b". A null or empty path is
		// stored as given.
		if (path != null && path.length() > 0) {
			while (path.length () > 0 && (path.charAt (0) == '/' || path.charAt (0) == '\\'))
				path = path.substring (1);
			while (path.length () > 0 && (path.charAt (path.length () - 1) == '/' || path.charAt (path.length () - 1) == '\\'))
				path = path.substring (0, path.length () - 1);
			path = path.replace ('/', File.separatorChar);
			path = path.replace ('\\', File.separatorChar);
    	}
		this.ConstantPath = path;
	} // end setConstPath

	/**
	 * Sets, whether this component is released on all CDs, or only internal ones.
	 */
	public void setCDMirror(String mirror){
		// Any other value leaves both flags unchanged, and neither branch clears the opposite
		// flag.
		if (mirror.equalsIgnoreCase("intern")) {
			internalOnly = true;
		} else if (mirror.equalsIgnoreCase("extern")) {
			externalOnly = true;
		}
	}


	/**
	 * add a fileset (identifying the component files)
	 */
	public void addFileset(FileSet set){
		filesets.addElement(set);
	} // end addFileset


	/*-----------------------------------------------------------------------*/

	/**
	 * Execute the process
	 */
	public void execute() throws BuildException{
		if ((this.ComponentGUID == null) || this.ComponentGUID.equals ("")) {
			throw new BuildException ("The ComponentGUID attribute must be present.", this.getLocation ());
		}
		if ((this.ComponentName == null) || this.ComponentName.equals ("")) {
			throw new BuildException ("The ComponentName attribute must be present.", this.getLocation ());
		}

		// create the factory for document builders:
		factory = new DocumentBuilderFactoryImpl ();
		// builder is assigned only once creation succeeds; on a ParserConfigurationException the
		// build fails with builder still unset.
		DocumentBuilder newBuilder;
		try {
			newBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BuildException("ParserConfigurationException occured! Can't initialize DocumentBuilder.", this.getLocation());
		}

		builder = newBuilder;
		// enable logging in a global log file...
		File gloablLogFile = new File (this.getProject ().getProperty ("installDB.dir"), "installDbLog.xml");
		// Must come after the builder is set, because initGlobalLog parses with it.
		this.initGlobalLog (gloablLogFile);

		log("Component GUID is " + ComponentGUID);

		CdVariant ownVariant = null;
		CdVariant extVariant = null;

		// project name is the last-but-one segment of "projectname"
		String prjName = this.getProject ().getProperty ("projectname");
		// Keeps the segment before the last slash; for example, "x/proj/src" becomes "x/proj" here
		// and then "proj" on the next line. The property needs at least one slash.
		prjName = prjName.substring (0, prjName.lastIndexOf ("/"));
		prjName = prjName.substring (prjName.lastIndexOf ("/") + 1);

		// create "installDB"
		File installFileInt = this.getFile ("installDB.dir", "installDB.xml");
		// getFile returns null when its property is missing; forcing externalOnly then stops any
		// file from going to the absent internal variant.
		File mirrorFileInt = this.getFile ("mirrorlist.dir", this.ComponentGUID + "_mirror.xml");
		if ((installFileInt == null) || (mirrorFileInt == null)) {
			this.externalOnly = true;
		} else {
			ownVariant = new CdVariant (
				this.ComponentName,
				this.ComponentGUID,
				this.ConstantPath,
				installFileInt, mirrorFileInt,
				prjName,
                this
                );
		}

		// create "installDB.ext"
		File installFileExt = this.getFile ("installDB.ext.dir", "installDB.xml");
		File mirrorFileExt = this.getFile ("mirrorlist.ext.dir", this.ComponentGUID + "_mirror.xml");
		// Same rule for the external pair: if either property is missing, only the internal
		// variant gets files.
		if ((installFileExt == null) || (mirrorFileExt == null)) {
			this.internalOnly = true;
		} else {
			extVariant = new CdVariant (
				this.ComponentName,
				this.ComponentGUID,
				this.ConstantPath,
				installFileExt, mirrorFileExt,
				prjName,
                this
                );
		}

		boolean isComponent = (ComponentName != null) && !ComponentName.equals ("");
		FileObject insertChglFile = null;

		for (int i=0; i<filesets.size(); i++){
			FileSet fs = (FileSet)filesets.elementAt(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			File fromDir = fs.getDir(getProject());
			String[] srcFiles = ds.getIncludedFiles();
			ds.getIncludedDirectories();

			for (int j=0; j<srcFiles.length; j++){
								// A backslash is tried first and a slash only if none is present;
								// for example, "META-INF/x/plugin.xml" gives path "META-INF/x" and
								// file "plugin.xml", and a bare name gives an empty path.
								int idx = srcFiles[j].lastIndexOf("\\");
                if (idx < 0) {
                    idx = srcFiles[j].lastIndexOf ("/");
                }
				String path = "";
				String file = "";
				if (idx > -1) {
          path = srcFiles[j].substring(0, idx);
          file = srcFiles[j].substring(idx + 1);
        } else {
          file = srcFiles[j];
        }

        // Trims separators left at the end of path when the file name was preceded by repeated
        // separators.
        if (path != null && path.length() > 0) {
          while (path.charAt (path.length () - 1) == '/' || path.charAt (path.length () - 1) == '\\') {
            path = path.substring (0, path.length () - 1);
          }
        }

            // search for plugin id and plugin version
            if (file.equalsIgnoreCase("plugin.xml") || file.equalsIgnoreCase("feature.xml") || file.equalsIgnoreCase("fragment.xml") || file.equalsIgnoreCase("plugin.xml.disabled")) {

                // Any parse or cast failure is swallowed, so pluginId and pluginVersion keep
                // whatever an earlier descriptor set.
                try {
                    // search in plugin.xml
                      File descrFile = new File (fromDir,
                                                 path +
                                                 ("".equals (path) ? "" : "/") +
                                                 file);
                      Document descrDoc = builder.parse (descrFile);
                      descrDoc.normalize ();
                      // Takes the document's last child as the root element carrying the id and
                      // version attributes.
                      Element root = (Element) descrDoc.getLastChild ();
                      this.pluginId = root.getAttribute ("id");
                      this.pluginVersion = root.getAttribute("version");
                } catch (Exception e) {
                  // no plugin-id
                }

                // Only the first descriptor's directory is used for the ChangeLists.xml entry.
                if (insertChglFile == null) {
                  insertChglFile = new FileObject (fromDir, path, "ChangeLists.xml");
                }
        }

      // A single FileObject is shared by both variants rather than one per list.
      FileObject fileObj = new FileObject(fromDir, path, file);
      if (!this.externalOnly){
      	ownVariant.addFile (fileObj);
      }
      if (!this.internalOnly){
        extVariant.addFile (fileObj);
      }
		}
	}

	log ("Plugin Folder: " + this.pluginId);
  log ("Project Name: " + prjName);

	// A null pluginId is never treated as matching; the two listed shared-library projects are
	// excluded whatever their id.
	boolean isSapPlugin = this.pluginId != null && (
		this.pluginId.startsWith ("com.sap") ||
		this.pluginId.startsWith ("com.tssap.") ||
		this.pluginId.equals ("org.antlr")
	);
	if (prjName.equals ("com.sap.ide.eclipse.external.libs") || prjName.equals ("tssap.external.libs")) {
		isSapPlugin = false;
	}
	// Creates or reuses the global log node for pluginId, so it needs the descriptor scan to
	// finish first.
	this.setLogAttribute (prjName, isSapPlugin);

	// Changelist data goes only to the internal variant and only when a descriptor was found.
	if (isSapPlugin && insertChglFile != null && !this.externalOnly) {
		HashMap chglInfoList = this.readChangeList();
		ownVariant.addChangeListInfo (
			chglInfoList,
			this.chglLocal,
			this.pluginId,
			insertChglFile);

			ownVariant.addSource (this.pluginId);
	}

	// get setup version and minimum compliant version
	this.readVersionInfo();

  // work must run before save so each list is processed with the plugin id and version before it
  // is written under its label.
  if (ownVariant != null) {
    ownVariant.work (this.pluginId, this.pluginVersion);
    ownVariant.save ("INTERNAL", this.version);
  }

  if (extVariant != null) {
    extVariant.work (this.pluginId, this.pluginVersion);
    extVariant.save ("EXTERNAL", this.version);
  }

  // write installDbLog to disk
  this.saveGlobalLog (gloablLogFile);

  log ("-----");

	} // end execute

	/**
	 * Returns the file based on a property.
   * Returns the file or, if the property couldn't be resolved, null.
   */
	private File getFile (String dirProperty, String fileName) {

		// A property that is unset or empty is logged and yields null rather than a relative path.
		String dir = this.getProject ().getProperty (dirProperty);

		if ((dir == null) || (dir.length() == 0)) {
			this.log ("Caution! Property '" + dirProperty + "' not set.");
			return null;
		}

		// Drops trailing separators; for example, "out/db/" with "installDB.xml" resolves to
		// out/db/installDB.xml.
		while (dir.length () > 0 && (dir.charAt (dir.length () - 1) == '/' || dir.charAt (dir.length () - 1) == '\\')) {
			dir = dir.substring (0, dir.length () - 1);
		}

		return new File (dir, fileName);
	}


	/**
	 * Reads the changelist info of ChangeLists.xml
	 */
	private HashMap readChangeList() {
  		// key = "JAR:"/"DIR:" + file id (lower case)
  		// value = ChglInfo
  		HashMap chglInfoList = new HashMap();

  		// get changelist file
  		String chglDirProp = this.getProject ().getProperty ("chgl.dir");
		// Without chgl.dir an empty map is returned and chglLocal keeps its empty default.
		if ((chglDirProp == null) || chglDirProp.equals("")) {
	  		this.log ( "Property \"chgl.dir\" not set: Couldn't read ChangeLists.xml");
	  		return chglInfoList;
		}
  		File f = new File (chglDirProp, "ChangeLists.xml");

        // does file exist?
    	if (!f.exists()) {
			this.log ( "Couldn't read " + f.getAbsolutePath());
			return chglInfoList;
    	}

		try {
			FileInputStream stream = new FileInputStream (f);
			try {
			XPathMatcher matcher = new XPathMatcher (stream);
      		// Uses the first matching project element only; its changelist attribute becomes
      		// chglLocal.
      		Element root = (Element) this.selectSingleNode (matcher, "//changelist-log/project");
      		if (root != null) {
		  		this.chglLocal = root.getAttribute("changelist");
		  		this.logGlobal ("Local changelist: " + this.chglLocal);
      		} else {
		  		log ("root == null");
      		}

      		// Keys are lower-cased and prefixed by type; for example, id "Foo.JAR" is stored as
      		// "JAR:foo.jar" and "src" as "DIR:src". A later entry with the same key replaces an
      		// earlier one.
      		NodeList list = this.selectNodeList (matcher, "//changelist-log/project/depproject/file");
      		for (int i=0; i<list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
		  			Element el = (Element)list.item(i);
		  			String file = el.getAttribute("id");
		  			String chgl = el.getAttribute("changelist");
		  			// Project id and codeline come from the enclosing depproject element, not from
		  			// the file element.
		  			String prjName = ((Element)el.getParentNode()).getAttribute("id");
		  			String codeline = ((Element)el.getParentNode()).getAttribute("codeline");

		  			ChglInfo info = new ChglInfo (prjName, codeline, chgl);
		  			if (file.toLowerCase().endsWith (".jar")) {
		    			chglInfoList.put ("JAR:" + file.toLowerCase(), info);
		  			} else {
		    			chglInfoList.put ("DIR:" + file.toLowerCase(), info);
		  			}
				}
      		}

			} finally {
				// Closes the stream even when an XPath query throws, before the outer catch logs
				// it.
				stream.close();
			}

    	} catch (XPathException e) {
			this.log ( "XPathException during reading changelist info: " + e.getMessage());
		} catch (FileNotFoundException e) {
			this.log (  "FileNotFoundException during reading changelist info: " + e.getMessage());
		} catch (IOException e) {
  			this.log (  "IOException during reading changelist info: " + e.getMessage());
		}

		return chglInfoList;

	} // end readChangeList


	/**
	 * read the setup version and the minimum compliant version from CodeLines.xml
	 */
	private void readVersionInfo() {
  		// CodeLines.xml sits at a fixed path below the p4.root.dir property.
  		File p4RootDir = new File (this.getProject ().getProperty ("p4.root.dir"));
  		File f = new File (p4RootDir, "prodtools/src/dms/SAPsetup/product/JDT/CodeLines.xml");

        // does file exist?
    	if (!f.exists()) {
			this.log ( "Couldn't read " + f.getAbsolutePath());
			return;
    	}

	    String codeline = this.getProject ().getProperty ("make.rel");

		try {
			FileInputStream stream = new FileInputStream (f);
			try {
			XPathMatcher matcher = new XPathMatcher (stream);
			// The make.rel property is inserted as the CodeLine value in the XPath predicate.
			Element node = (Element) this.selectSingleNode (matcher, "//IDEversion/Overview/data[@CodeLine='" + codeline + "']");

			if (node == null) {
				log ("XPath '" + "//IDEversion/Overview/data[@CodeLine='" + codeline + "']' doesn't exist.");
			} else {
				// Only a matched entry changes version; otherwise the defaults are saved.
				this.version.setVersion (node.getAttribute ("version"));
				this.version.setMinCompliantVersion (node.getAttribute ("min_compliant_version"));
			}

			} finally {
				stream.close();
			}

    	} catch (XPathException e) {
			this.log ( "XPathException during reading version info: " + e.getMessage());
		} catch (FileNotFoundException e) {
			this.log (  "FileNotFoundException during reading version info: " + e.getMessage());
		} catch (IOException e) {
  			this.log (  "IOException during reading version info: " + e.getMessage());
		}
	}

	/**
	 * A small method to query for a node (element or text)
	 */
	private Node selectSingleNode (XPathMatcher matcher, String rule) throws XPathException {
		// Only a node set yields a node; the DOM view must be initialised before domtree is
		// indexed, and getKth(1) is the first hit, matching the 1-based loop in selectNodeList.
		XObject xo = matcher.process (rule);
    	if (xo instanceof XNodeSet){
      		DTM dtm = ((XNodeSet)xo).dtm;
      		dtm.initializeDOM();
      		int size = ((XNodeSet)xo).size();
      		if (size > 0) {
				return dtm.domtree[((XNodeSet)xo).getKth(1)];
      		}
    	}
    	return null;
	}

	/**
	 * A method similar to "selectSingleNode" but returns a NodeList.
	 */
	private NodeList selectNodeList (XPathMatcher matcher, String rule) throws XPathException {
		// Any non-node-set result returns this empty list rather than null.
		NodeListImpl list = new NodeListImpl();
		XObject xo = matcher.process (rule);
    	if (xo instanceof XNodeSet){
      		DTM dtm = ((XNodeSet)xo).dtm;
      		dtm.initializeDOM();
      		int size = ((XNodeSet)xo).size();
			for (int i=1; i<=size; i++) {
      			list.add (dtm.domtree[((XNodeSet)xo).getKth(i)]);
			}
    	}
    	return list;
	}

	/**
	 * Initialise global log file
	 */
	private void initGlobalLog (File f) {

		try {
			// A missing or unreadable log file lands in the catch, which starts a fresh document
			// with a root element.
			globalLog = builder.parse (f);
			// fill logComponent
      		NodeList list = globalLog.getElementsByTagName ("plugin");
			for (int i=0; i<list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
		  			Element component = (Element)list.item(i);
                    String pluginId = component.getAttribute ("id");
                    // When several plugin elements share an id, the first one is kept in the map
                    // and later ones are ignored.
                    if (!this.logComponent.containsKey (pluginId)) {
                        this.logComponent.put (pluginId, component);
                    }
        			}
      		}
    	} catch (Exception e) {
			// create new logging doc
			globalLog = builder.newDocument();
			globalLog.appendChild (globalLog.createElement ("root"));

    	}
	}

	/**
	 * Save global log to file
	 */
	private void saveGlobalLog (File f) {

		this.log ("Save global log information...");
    DOMSerializer ser = new DOMSerializer ();

		try {
	    	// Overwrites the log file; any write failure aborts the build, and the length is read
	    	// after close so it reflects the written bytes.
	    	FileWriter writer = new FileWriter (f);
	    	ser.write (globalLog, writer);
	    	writer.close();
	    this.log ("  Wrote " + f.length() + " bytes to file: " + f.getAbsolutePath());
    	} catch (Exception e) {
      		throw new BuildException ("  Can't serialize DOM object to file " + f.getAbsolutePath(), this.getLocation());
    }
	}

	/**
	 * Return the log-node of the current plugin[id]
	 */
	private Element getLogNode () {
		// The first call for an id creates a plugin element under the document's last child, which
		// is the root, and caches it so later calls reuse it.
		Element component = (Element) this.logComponent.get (this.pluginId);
		if (component == null) {
			Node root = this.globalLog.getLastChild();
			// create a new element
      		component = globalLog.createElement ("plugin");
      		component.setAttribute ("id", this.pluginId);
      		root.appendChild (component);
      		this.logComponent.put (this.pluginId, component);
		}
		return component;
	}

	/**
	 * Set some basic attributes for a log-node
	 */
	private void setLogAttribute (String prjName, boolean isSapPlugin) {
		Element component = this.getLogNode ();
		component.setAttribute ("guid", this.ComponentGUID);
    	component.setAttribute ("name", this.ComponentName);
    	component.setAttribute ("project", prjName);
    	component.setAttribute ("isSapPlugin", (isSapPlugin ? "true" : "false"));
	}

  	/**
	 * Log something
	 */
	public void logGlobal (String text) {
		// Appends a timestamped message to the current plugin's node and also sends the text to
		// the Ant log; the node depends on pluginId at the time of the call.
		Element component = this.getLogNode();
		Element msgNode = globalLog.createElement ("message");
		DateFormat frmt = SimpleDateFormat.getDateTimeInstance ();
		msgNode.setAttribute ("time", frmt.format(new Date ()));
		Text txtNode = globalLog.createTextNode (text);
    	component.appendChild (msgNode);
    	msgNode.appendChild (txtNode);
    	log(text);
  	}

} // end class InstallDB
