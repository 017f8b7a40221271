/*
 * Parses one filelist element into FileEntry objects and runs their copies. The constructor only
 * checks the name and copies the inherited properties, and load must run before execute, which
 * throws otherwise. load adds the filelist's own properties and resolves, expands references among
 * them and resolves srcdir and destdir. It then builds one FileEntry per file element, all sharing
 * those properties. execute copies every entry and logs the summed counters.
 */
package com.sap.tools.ant.copyx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.w3c.dom.Element;

/**
 * represents a element <filelist ...>  in the Xml metafile
 */
public class FileList extends NamedElement {

    private Properties params= null;

    private String srcdir= null;
    
    private String destdir= null;

    private Properties props= new Properties();

    /**
     * FileEntry objects, kept in the order of the file elements.
     */
    private List files= new ArrayList();

    /**
     * Set at the end of load; execute refuses to run until then.
     */
    private boolean loaded= false;
    
    private final Task task;


    FileList(final Element pElement, final Properties pProps, final Properties pParams, final Task pTask) 
       throws CopyxException {
        super(pElement);
        // Copied so that properties added here don't change the caller's set or sibling filelists.
        props.putAll(pProps);
        params= pParams;
        task= pTask;
    }

    void load() throws CopyxException {

        task.log("Parsing filelist properties.", Project.MSG_DEBUG);
        final List propertyElementList=
            Util.getChildElementsByTagName(element, "property");
        final Iterator propIterator= propertyElementList.iterator();
        while (propIterator.hasNext()) {
            final Element propertyElement= (Element) propIterator.next();
            final Property prop= new Property(propertyElement);
            prop.load(params);
            props.put(prop.getName(), prop.getValue());
        }

        task.log("Parsing filelist resolves.", Project.MSG_DEBUG);
        final List resolveElementList=
            Util.getChildElementsByTagName(element, "resolve");
        final Iterator resolveIterator= resolveElementList.iterator();
        while (resolveIterator.hasNext()) {
            final Element resolveElement= (Element) resolveIterator.next();
            final ResolveProperty resolveProp= new ResolveProperty(resolveElement);
            resolveProp.load(params);
            props.put(resolveProp.getName(), resolveProp.getValue());
        }

        task.log("Resolving properties.", Project.MSG_DEBUG);
        // Runs after all properties and resolves are in, and before srcdir, destdir and the file
        // entries are resolved, so those can use the expanded values.
        Util.resolveProperties(props);

        if (element.hasAttribute("srcdir")) {
            srcdir= element.getAttribute("srcdir");
            srcdir= Util.resolveValue(srcdir, props);
        }
        if (element.hasAttribute("destdir")) {
            destdir= element.getAttribute("destdir");
            destdir= Util.resolveValue(destdir, props);
        }

        task.log("Parsing filelist file.", Project.MSG_DEBUG);
        final List fileElementList= Util.getChildElementsByTagName(element, "file");
        final Iterator fileIterator= fileElementList.iterator();
        while (fileIterator.hasNext()) {
            final Element fileElement= (Element) fileIterator.next();
            // A FileEntry loads itself in its constructor, so a bad file element makes this load
            // fail.
            final FileEntry file= new FileEntry(fileElement, srcdir, destdir, props, task);
            files.add(file);
        }
        // Drops the DOM element, so load can run only once.
        element = null;
        loaded = true;
    }

    void execute(final boolean pUpdate) throws CopyxException {

        if (!loaded) {
            throw new CopyxException("Filelist not loaded.");
        }

        // summed counters of all entries:
        //   0: total files
        //   1: unchanged files (not copied)
        //   2: copied files
        //   3: updated files
        //   4: failed files
        //   5: missing files
        final int[] counters= new int[6];

        final Iterator fileIterator= files.iterator();
        while (fileIterator.hasNext()) {
            final FileEntry file= (FileEntry) fileIterator.next();
            file.copy(pUpdate);
            final int[] fileCounters= file.getCounters();
            // Adds the counters slot by slot; for example, entries with [1,0,1,0,0,0] and
            // [2,1,0,1,0,0] sum to [3,1,1,1,0,0].
            for (int i= 0; i < 6; i++) {
                counters[i]+= fileCounters[i];
            }
        }

        task.log("----------------------------", Project.MSG_INFO);
        task.log("total files:     " + counters[0], Project.MSG_INFO);
        task.log("unchanged files: " + counters[1], Project.MSG_INFO);
        task.log("new files:       " + counters[2], Project.MSG_INFO);
        task.log("updated files:   " + counters[3], Project.MSG_INFO);
        task.log("failed files:    " + counters[4], Project.MSG_INFO);
        task.log("missing files:   " + counters[5], Project.MSG_INFO);
        task.log("----------------------------", Project.MSG_INFO);
    }
}
