/*
 * Collects the files of one installation variant and turns them into XML lists: a copy list
 * mapping each file's source to its destination, an install document with one component entry
 * found by GUID, and a change-list document for the collected jars. Callers add files with
 * addFile, may attach change-list info and build source zips for jars with addChangeListInfo and
 * then addSource, call work to build the entries and the size total, and finally call save to
 * write the files. The file and jar maps, both documents and the component element are shared by
 * all these steps.
 */
package com.sap.tools.ant.taskdefs.genfilelist.objects;

import com.sap.engine.lib.jaxp.DocumentBuilderFactoryImpl;
import com.sap.engine.lib.xml.util.DOMSerializer;
import com.sap.tools.ant.taskdefs.genfilelist.InstallDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CdVariant
{
  /**
   * Counts the files that fall under one plugin or feature folder, so that work can install the
   * whole folder with one folder action and a file count instead of one entry per file.
   */
  private class NewInstallType
  {
    private long count = 0;
    private String folder;
    public NewInstallType(String folder)
    {
      this.folder = folder;
    }
    public void incrementCount()
    {
      count++;
    }
    public long getFileCount()
    {
      return count;
    }
    public String getFolder()
    {
      return folder;
    }
  }
  
  /**
   * Pairs a DOM document with the element that new children are added to, which need not be the
   * document element: for the mirror list it is the nested filelist element.
   */
  private class MyDocument
  {
    private Document doc;
    private Element root;
    public MyDocument(Document doc, Element root)
    {
      this.doc = doc;
      this.root = root;
    }
    
    public Document getDocument()
    {
      return doc;
    }
    
    public Element getRoot()
    {
      return root;
    }
  }
  
  private DocumentBuilderFactoryImpl factory = null;
  private DocumentBuilder builder = null;

  private File installFile;
  private File mirrorFile;
  private String componentGUID;
  private String componentName;
  private String constantPath;
  private InstallDB task;
  private boolean isComponent = false;
  private String prjName;
  private String codeline;
  private MyDocument installDoc = null;
  private MyDocument mirrorDoc = null;
  /**
   * Created and attached to the install root by the constructor, filled with actions by work and
   * stamped with version and size by save.
   */
  private Element newInstallComponent = null;
  /**
   * Total in bytes, each file rounded up to a 4096-byte cluster; save writes it divided by 1024.
   */
  private long componentSize = 0;
  
  /**
   * Keyed by the file's relative path, so all files of one directory share a single action
   * element.
   */
  private HashMap directoryMap = new HashMap();
  private HashMap folderMapForNewInstallation = new HashMap();
  /**
   * Keyed by path + "/" + file name; the first object added for a key is kept.
   */
  private HashMap fileList = new HashMap();
  /**
   * The entries of fileList whose names end in .jar in any case, keyed the same way.
   */
  private HashMap jarList = new HashMap();
  
  
  /**
   * Loads the install document, or starts an empty one if it can't be read, and always starts a
   * new mirror document; it then removes any component with the same GUID and appends a new empty
   * one, so a rerun for the same component replaces its entry rather than duplicating it. The
   * make.rel project property becomes the default codeline.
   */
  public CdVariant(String componentName, String componentGUID, String constantPath, File installFile, File mirrorFile, String prjName, InstallDB task)
  {
    factory = new DocumentBuilderFactoryImpl();
    try
    {
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException pce)
    {
      throw new BuildException("ParserConfigurationException occured! Can't initialize DocumentBuilder.", task.getLocation());
    }
    
    this.installFile = installFile;
    this.mirrorFile = mirrorFile;
    this.componentName = componentName;
    this.componentGUID = componentGUID;
    this.constantPath = constantPath;
    this.task = task;
    this.prjName = prjName;
    this.codeline = task.getProject().getProperty("make.rel");
    
    installDoc = initInstallDocument(installFile);
    mirrorDoc = initMirrorDocument(mirrorFile);
    
    Element oldInstallComponent = getNodeByGUID(installDoc.getRoot(), componentGUID);
    if (oldInstallComponent != null)
      installDoc.getRoot().removeChild(oldInstallComponent);

    newInstallComponent = installDoc.getDocument().createElement("component");
    newInstallComponent.setAttribute("guid", componentGUID);
    newInstallComponent.setAttribute("name", componentName);

    installDoc.getRoot().appendChild(newInstallComponent);
    
    // A null or empty name makes isComponent false: work then adds no install actions and save
    // does not write the install file.
    isComponent = componentName != null && !componentName.equals("");
  }
  
  /**
   * Registers a file once per path and name; a later duplicate is ignored even if its base
   * directory differs. Path "lib" and name "a.jar" give the key "lib/a.jar".
   */
  public void addFile(FileObject fileObj)
  {
    String absolutePath = fileObj.getPath() +
                          "/" +
                          fileObj.getFileName();
    if (!fileList.containsKey(absolutePath))
    {
      fileList.put(absolutePath, fileObj);
      if (fileObj.getFileName().toLowerCase().endsWith(".jar"))
        jarList.put(absolutePath, new JarObject(fileObj));      
    }
  }
  
  /**
   * Builds a changelist document with one file element per collected jar, writes it to chglFile
   * and attaches the chosen ChglInfo to each jar. addSource names shared source archives from that
   * info, so this must run before addSource.
   */
  public void addChangeListInfo(HashMap chglInfoList, String chglLocal, String pluginId, FileObject chglFile)
  {
    Document chglDoc = builder.newDocument();
    Element chglRoot = chglDoc.createElement("changelist");
    chglDoc.appendChild(chglRoot);
    
    for (Iterator iter = jarList.values().iterator(); iter.hasNext(); )
    {
      /*
       * Get local information
       */
      JarObject jarObj = (JarObject) iter.next();
      FileObject fileObj = jarObj.getFileObject();
      // Lookup order: "JAR:" plus the lower-cased jar name, then "DIR:" plus the lower-cased
      // plugin id, then a default from this variant's project name, the make.rel codeline and
      // chglLocal, so keys in chglInfoList must be lower case to match.
      ChglInfo chglInfo = (ChglInfo) chglInfoList.get("JAR:" + 
                                                      fileObj.getFileName().toLowerCase());
      if (chglInfo == null)
      {
        chglInfo = (ChglInfo) chglInfoList.get("DIR:" + 
                                               pluginId.toLowerCase());
        if (chglInfo == null)
          chglInfo = new ChglInfo(prjName, codeline, chglLocal);
      }
      /*
       * Write jar file information into the change list document
       */
      String jarPath = fileObj.getPath().replace('\\','/');
      if (!jarPath.equals(""))
        jarPath = jarPath + "/";
      jarPath = jarPath + fileObj.getFileName();
      Element entry = chglDoc.createElement("file");
      entry.setAttribute("file", jarPath);
      entry.setAttribute("project", chglInfo.getProject());
      entry.setAttribute("codeline", chglInfo.getCodeline());
      entry.setAttribute("changelist", chglInfo.getChangeList());
      chglRoot.appendChild(entry);
      
      task.logGlobal("JAR " +
                     jarPath +
                     " was build in " +
                     chglInfo.getProject() +
                     "[ " +
                     chglInfo.getCodeline() +
                     "] with changelist: " +
                     (chglInfo.getChangeList() == null || chglInfo.getChangeList().equals("") ? "empty" : chglInfo.getChangeList()));
      
      /*
       * Add information to JarObject to convenient source handling
       */
      jarObj.setChglInfo(chglInfo);
    }
    
    String chglPath = chglFile.getPath();
    // Written relative to chglFile's base directory; a write failure raises a BuildException from
    // saveDocument.
    saveDocument(chglDoc, new File(chglFile.getFromDir(), chglPath + ("".equals(chglPath) ? "" : "/") + chglFile.getFileName()));
  }
  
  /**
   * For each jar with no sibling source zip, looks for a shared archive named
   * project.codeline.src.zip in the src.zip.dir directory, extracts the sources of the jar's
   * classes into a folder under gen.dir, zips them beside the jar and registers the new zip for
   * copying. Jars whose sibling zip exists are left alone.
   */
  public void addSource(String pluginId)
  {
    for (Iterator iter = jarList.values().iterator(); iter.hasNext();)
    {
      JarObject jarObj = (JarObject) iter.next();
      FileObject fileObj = jarObj.getFileObject();
      String path = fileObj.getPath();
      String file = fileObj.getFileName();
      File fromDir = fileObj.getFromDir();
      // Project and codeline come from the info set by addChangeListInfo; before that call both
      // are null and end up as "null" in the shared archive name.
      String project = jarObj.getProject();
      String codeline = jarObj.getCodeline();
      // Drops the last four characters and appends "src.zip", so "abc.jar" gives "abcsrc.zip".
      String zipName1 = file.substring(0, file.length() - 4) + "src.zip";
      String zipName2 = project + "." + codeline + ".src.zip";
      String zipPath = path + ("".equals(path) ? "" : "/") + zipName1;
      File jarFile = new File(fromDir, path + ("".equals(path) ? "" : "/") + file);  
      File zipFile1 = new File(fromDir, zipPath);
      File zipFile2 = new File((task.getProject().getProperty("src.zip.dir")), zipName2);
      if (!zipFile1.exists())
      {
        if (zipFile2.exists())
        {
          task.logGlobal("New source file found for JAR: " +
                         path.replace('\\','/') + ("".equals(path) ? "" : "/") +
                         file + " (" + 
                         zipFile2.getName() + ")");
          File tmpFolder = new File(task.getProject().getProperty("gen.dir"), pluginId + "/" + zipPath);
          unpackClassFiles(jarFile, zipFile2, tmpFolder);
          // The folder exists only if at least one source was extracted or it already existed, so
          // a jar with no matching sources gets no zip.
          if (tmpFolder.exists())
          {
            task.log("ADD new Source file: " + zipPath);
            File newZip = new File(fromDir, zipPath);
            // The Ant Zip task packs everything under the temporary folder, with entry paths
            // relative to it.
            Zip zipTask = new Zip();
            zipTask.setProject(task.getProject());
            zipTask.setZipfile(newZip);
            FileSet set = new FileSet();
            set.setProject(task.getProject());
            set.setDir(tmpFolder);
            set.setIncludes("**");
            zipTask.addFileset(set);
            zipTask.execute();

            // The zip name does not end in .jar, so this adds only to fileList and leaves jarList,
            // which is being iterated, unchanged; work later copies the zip like any other file.
            addFile(new FileObject(fromDir, path, zipName1));
          }
        }
        else
        {
          task.logGlobal("CAN'T FIND ANY SOURCE FILE FOR JAR: " + path.replace('\\','/') + ("".equals(path) ? "" : "/") + file);
        }
      }
    }
  }
  
  /**
   * Turns each collected file into a mirror entry and, for components, into install actions, then
   * adds one folder action per plugin or feature folder. It must run before save, which writes
   * what this builds.
   */
  public void work(String pluginId, String pluginVersion)
  {
    for (Iterator iter = fileList.values().iterator(); iter.hasNext();)
    {
      FileObject obj = (FileObject)iter.next();
      String path = obj.getPath();
      String file = obj.getFileName();
      File fromDir = obj.getFromDir();
      
      // Example: constantPath "eclipse" and path "plugins/foo/lib" give completFolder
      // "eclipse/plugins/foo/lib"; idx finds the slash before "lib", so key is
      // "eclipse/plugins/foo", and with version "2.0" it becomes "eclipse/plugins/foo_2.0". A
      // folder name that already contains an underscore keeps its name, and files outside plugins
      // and features keep an empty key.
      String completFolder = new File(constantPath, path).toString().replace('\\', '/');
      String key = "";
      if (completFolder.toLowerCase().startsWith("eclipse/plugins/"))
      {
        int idx = completFolder.indexOf('/', "eclipse/plugins/".length());
        key = idx < 0 ? completFolder : completFolder.substring(0, idx);
        if (pluginVersion != null && key.lastIndexOf('_') < 0 && !key.endsWith("com.sap.tc.ap"))
          key += "_" + pluginVersion;
      }
      else if (completFolder.toLowerCase().startsWith("eclipse/features/"))
      {
        int idx = completFolder.indexOf('/', "eclipse/features/".length());
        key = idx < 0 ? completFolder : completFolder.substring(0, idx);
        if (pluginVersion != null && key.lastIndexOf('_') < 0)
          key += "_" + pluginVersion;
      }
      
      NewInstallType folderObject = null;
      if (key != null && !key.equals(""))
      {
        folderObject = (NewInstallType) folderMapForNewInstallation.get(key);
        if (folderObject == null)
        {
          folderObject = new NewInstallType(key);
          folderMapForNewInstallation.put(key, folderObject);
        }
      }
      
      File srcDir = new File(fromDir, path);
      File destDir = new File(constantPath, path);
      
      /*
       * Add version information to all features and plugins.
       */
      if (pluginVersion != null && !pluginVersion.equals(""))
      {
        // Each path element right after a "plugins" or "features" element gets "_" plus the
        // version unless it contains an underscore or is the excluded plugin, so
        // "eclipse/plugins/foo/lib" becomes "eclipse/plugins/foo_2.0/lib/" with a trailing
        // separator. Unlike the key above, this match is case-sensitive.
        StringTokenizer tokenizer = new StringTokenizer(destDir.toString(), "/\\");
        String lastElement = null;
        StringBuffer newPath = new StringBuffer(); 
        while(tokenizer.hasMoreTokens())
        {
          String pathElement = tokenizer.nextToken();
          if (("plugins".equals(lastElement) || "features".equals(lastElement)) 
              && pathElement.lastIndexOf('_') < 0 && !pathElement.equals("com.sap.tc.ap"))
          {
            pathElement += "_";
            pathElement += pluginVersion;
          }
          newPath.append(pathElement);
          newPath.append(File.separatorChar);
          lastElement = pathElement;
        }
        destDir = new File(newPath.toString());
      }
      
      
      
      // The destination sits under the ${dest.dir} property defined in the mirror document header,
      // while the source is an absolute path.
      Element node = mirrorDoc.getDocument().createElement("file");
      node.setAttribute("name", file);
      node.setAttribute("srcdir", srcDir.getAbsolutePath());
      node.setAttribute("destdir", new File("${dest.dir}",
                                            destDir.toString()).toString());
      mirrorDoc.getRoot().appendChild(node);
      
      // Only files outside plugin and feature folders get per-file install entries: one action per
      // relative path, with a src child per file under the source placeholder.
      if (folderObject == null && isComponent)
      {
        Document doc = installDoc.getDocument();
        Element dirNode = (Element) directoryMap.get(path);
        if (dirNode == null)
        {
          dirNode = doc.createElement("action");
          dirNode.setAttribute("dst", new File("%IdeDestDir%",
                  destDir.toString()).toString());
          newInstallComponent.appendChild(dirNode);
          directoryMap.put(path, dirNode);
        }
        Element srcNode = doc.createElement("src");
        dirNode.appendChild(srcNode);
        
        srcNode.appendChild(doc  .createTextNode(new File(
                    new File("%SapSrcDir%", destDir.toString()), file)
                    .toString()));
      }
        
      // Files inside a plugin or feature folder are only counted here; the folder action added
      // after the loop covers them.
      if (folderObject != null)
        folderObject.incrementCount();
     
      /*
       * Round the file size up to the next multiple of the cluster size.
       */
      File f = new File(fromDir, path + ("".equals(path) ? "" : "/") + file);
      long clusterSize = 4096L;
      long fileSize = f.length();
      long fileCSize = 0;
      if (fileSize % clusterSize != 0)
        fileCSize = ((fileSize / clusterSize) + 1) * clusterSize;
      else
        fileCSize = fileSize;
      componentSize += fileCSize;
    }
    
    // One folder action per plugin or feature folder, with the src count set to the files counted
    // for it; for a variant that is not a component the map is filled but nothing is added.
    for (Iterator iter = folderMapForNewInstallation.values().iterator(); iter
        .hasNext();)
    {
      NewInstallType obj = (NewInstallType) iter.next();
      long count = obj.getFileCount();
      
      String s = new File(obj.getFolder()).toString();
      if (isComponent)
      {
        Document doc = installDoc.getDocument();
        Element dirNode = doc.createElement("action");
        dirNode.setAttribute("dst", "%IdeDestDir%" + File.separatorChar + s);
        dirNode.setAttribute("type", "folder");
        Element srcNode = doc.createElement("src");
        srcNode.setAttribute("count", Long.toString(obj.getFileCount()));
        dirNode.appendChild(srcNode);
  
        srcNode.appendChild(doc.createTextNode("%SapSrcDir%" + File.separatorChar + s));
        
        newInstallComponent.appendChild(dirNode);
      }
    }
  }
  
  /**
   * Writes only if at least one file was added. The size attribute is componentSize / 1024
   * truncated, so 8192 bytes give 8; it and the actions are empty unless work ran first.
   */
  public void save(String type, SetupVersion version)
  {
    if (fileList.size() > 0)
    {
      task.log("Saving files for " + type + " installation...");
      task.log("  Set version number to: " + version.getVersion());
      task.log("  Set min_compliant_version number to: " + version.getMinCompliantVersion());
      newInstallComponent.setAttribute("version", version.getVersion());
      newInstallComponent.setAttribute("min_compliant_version", version.getMinCompliantVersion());
      newInstallComponent.setAttribute("size", Long.toString(componentSize / 1024));
      
      saveDocument(mirrorDoc.getDocument(), mirrorFile);
      if (isComponent)
        saveDocument(installDoc.getDocument(), installFile);
    }
  }
  
  /**
   * Indexes the .java entries of the source zip by bare file name, then for each top-level class
   * in the jar finds an entry whose full name ends with the class path as .java and copies it to
   * tmpFolder under that path. An IOException stops extraction and is logged, keeping files
   * already copied.
   */
  private void unpackClassFiles(File jarFile, File zipFile, File tmpFolder)
  {
    HashMap javaList = new HashMap();
    try
    {
      ZipFile zip = new ZipFile(zipFile);
      ZipEntry entry;
      for (Enumeration enumeration = zip.entries(); enumeration
          .hasMoreElements();)
      {
        entry = (ZipEntry) enumeration.nextElement();
        if (entry.isDirectory())
          continue;
        if (!entry.getName().toLowerCase().endsWith(".java"))
          continue;
        String name = entry.getName().substring(
            entry.getName().lastIndexOf('/') + 1);
        ArrayList list = (ArrayList) javaList.get(name);
        if (list == null)
        {
          list = new ArrayList();
          javaList.put(name, list);
        }
        list.add(entry);
      }

      JarFile jar = new JarFile(jarFile);
      JarEntry jarEntry;
      for (Enumeration enumeration = jar.entries(); enumeration
          .hasMoreElements();)
      {
        jarEntry = (JarEntry) enumeration.nextElement();
        if (jarEntry.isDirectory())
          continue;
        if (!jarEntry.getName().toLowerCase().endsWith(".class"))
          continue;
        // Skips classes whose own file name contains '$', whose source is in the outer class's
        // file; a '$' in a directory name comes before the last slash and does not skip.
        if (jarEntry.getName().indexOf('$') > jarEntry.getName().lastIndexOf('/'))
          continue;
        boolean found = false;
        ZipEntry zipEntry = null;
        // Example: "com/x/A.class" gives searchPath "com/x/A.java" and searchName "A.java";
        // matching with endsWith lets the zip hold the file under a prefix such as
        // "src/com/x/A.java".
        String searchPath = jarEntry.getName().substring(0, jarEntry.getName().length() - "class".length()) + "java";
        String searchName = searchPath.substring(searchPath.lastIndexOf('/') + 1);
        ArrayList list = (ArrayList)javaList.get(searchName);
        if (list != null)
        {
          for (int i = 0; i < list.size(); i++)
          {
            zipEntry = (ZipEntry) list.get(i);
            if (zipEntry.getName().endsWith(searchPath))
            {
              found = true;
              break;
            }
          }
        }
        // A missing source is logged and the jar's remaining classes are still processed.
        if (!found)
        {
          task.logGlobal("CAN'T FIND SOURCE FILE: " + searchPath);
          continue;
        }
        
        File outFile = new File(tmpFolder, searchPath);
        if (!outFile.getParentFile().exists())
          outFile.getParentFile().mkdirs();
        
        OutputStream outStream = new FileOutputStream(outFile);
        InputStream inStream = zip.getInputStream(zipEntry);
        byte[] b = new byte[4096];
        int count = 0;
        while ((count = inStream.read(b)) > 0)
          outStream.write(b, 0, count);
        inStream.close();
        outStream.close();
      }
      
      zip.close();
      jar.close();
    }
    catch (IOException e)
    {
      task.logGlobal("CAN'T EXTRACT SOURCE FILES FOR JAR: " + jarFile.getAbsolutePath() + " (" + e.getMessage() + ")");
    }
  }
  
  /**
   * Searches all descendant component elements, not only direct children, and returns the first
   * whose guid attribute equals the given value, or null.
   */
  private Element getNodeByGUID(Element root, String guid)
  {
    NodeList list = root.getElementsByTagName("component");
    for (int i = 0; i < list.getLength(); i++)
    {
      NamedNodeMap attrList = list.item(i).getAttributes();
      Node node = attrList.getNamedItem("guid");
      if (node != null && node.getNodeValue().equals(guid))
        return (Element) list.item(i);
    }
    return null;
  }
  
  /*
   * initInstallDocument()
   * Convenience wrapper for initDocument, which initializes the given xml document.
   * @param f the xml document file.
   */
  private MyDocument initInstallDocument(File f)
  {
    return initDocument(f, "root");
  }
  
  /*
   * initMirrorDocument()
   * Creates a new copy list document.
   * @param f the xml document file.
   */
  private MyDocument initMirrorDocument(File f)
  {
    Document doc = builder.newDocument();
    Element rootNode = doc.createElement("copylist");
    doc.appendChild(rootNode);
    
    rootNode.setAttribute("default", "standard");
    
    /*
     * Sort of permanent values, written new every time.
     */
    Element prop = doc.createElement("property");
    prop.setAttribute("name", "perforcerootNode");
    prop.setAttribute("env", "PERFORCEROOT");
    rootNode.appendChild(prop);
    
    prop = doc.createElement("property");
    prop.setAttribute("name", "rel");
    prop.setAttribute("param", "rel");
    rootNode.appendChild(prop);
    
    prop = doc.createElement("property");
    prop.setAttribute("name", "cd.mirror.dir");
    prop.setAttribute("param", "cd.mirror.dir");
    rootNode.appendChild(prop);
    
    prop = doc.createElement("property");
    prop.setAttribute("name", "dest.dir");
    prop.setAttribute("value","${cd.mirror.dir}");
    rootNode.appendChild(prop);
    
    Element mirrorRoot = doc.createElement("filelist");
    mirrorRoot.setAttribute("name", "standard");
    rootNode.appendChild(mirrorRoot);
    
    // The filelist element is returned as the working root, so work appends file entries inside
    // it, after the property elements.
    return new MyDocument(doc, mirrorRoot);
  }
  
  /*
   * initDocument() standard intializer for xml dosuments
   * @param f the xml document file.
   * @param rootText the name of the dtd spezified and java internal root element
   * @return a MyDocument containing an xml document and a reference to a root element
   */
  private MyDocument initDocument(File f, String rootText)
  {
    Document doc = null;
    Element rootNode = null;
    
    try
    {
      // The first "root" element anywhere in the document is used. If the parsed file has a
      // different document element, appending a second one throws a DOM exception, which the catch
      // also turns into a new empty document.
      doc = builder.parse(f);
      doc.normalize();
      NodeList list = doc.getElementsByTagName(rootText);
      if (list.getLength() == 0)
      {
        rootNode = doc.createElement(rootText);
        doc.appendChild(rootNode);
      }
      else
        rootNode = (Element)list.item(0);
    }
    catch (Exception e) /* catches java.io.FileNotFoundException and org.xml.sax.SAXParseException */
    {
      doc = builder.newDocument();
      rootNode = doc.createElement(rootText);
      doc.appendChild(rootNode);
    }
    
    return new MyDocument(doc, rootNode);
  }
  
  /**
   * Serializes the whole document through a FileWriter, replacing any existing file; any failure
   * becomes a BuildException.
   */
  private void saveDocument(Document doc, File f)
  {
    DOMSerializer ser = new DOMSerializer();
    try
    {
      FileWriter writer = new FileWriter(f);
      ser.write(doc, writer);
      writer.close();
      task.log("  Wrote " + f.length() + " bytes to file: " + f.getAbsolutePath());
    }
    catch (Exception e)
    {
      throw new BuildException("  Can't serialize DOM object to file " + f.getAbsolutePath(), task.getLocation());
    }
  }
}
