/*
 * Describes one file element of a filelist: a source name under a source directory, plus one or
 * more targets to copy it to. The constructor loads the attributes and nested target elements at
 * once, using the filelist's srcdir, destdir and properties as defaults. copy then visits each
 * target and copies either a whole directory tree or a single file, keeping timestamps. It tallies
 * the outcomes in counters that FileList reads through getCounters after each copy.
 */
package com.sap.tools.ant.copyx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;
import org.w3c.dom.Element;

/**
 * Represents a list of files with the same source directory
 * and destination directory.
 */
public class FileEntry extends NamedElement {

    FileList fileList;

    private String srcdir= null;

    private String destdir= null;

    /**
     * Filled during load and not empty afterwards, because load adds a fallback target built from
     * the name when none was given.
     */
    private List targets= new ArrayList();

    private final Properties props;

    /**
     * These counters only grow inside copy and accumulate across calls.
     */
    private int unchanged_files= 0;

    private int copied_files= 0;

    private int updated_files= 0;

    private int total_files= 0;

    private int missing_files= 0;

    private int failed_copies= 0;

    private final Task task;

    FileEntry(
        final Element pElement,
        final String pSrcdir,
        final String pDestdir,
        final Properties pProps,
        final Task pTask)
        throws CopyxException {
        super(pElement);
        srcdir= pSrcdir;
        destdir= pDestdir;
        props= pProps;
        task= pTask;
        load();
    }

    private void load() throws CopyxException {

        // Element attributes override the directories passed from FileList. destdir must be
        // settled before any Target is built, since each Target keeps the destdir it receives.
        if (element.hasAttribute("srcdir")) {

            srcdir= Util.resolveValue(element.getAttribute("srcdir"), props);
        }
        if (element.hasAttribute("destdir")) {
            destdir= Util.resolveValue(element.getAttribute("destdir"), props);
        }

        if (element.hasAttribute("target")) {
            // Target's string constructor keeps this value as written, without resolving it
            // against props.
            targets.add(new Target(element.getAttribute("target"), destdir, props));
        }

        // Resolved before the fallback target below, so that target gets the expanded name.
        name= Util.resolveValue(name, props);

        // get the target elements
        final List targetElementList= Util.getChildElementsByTagName(element, "target");
        final Iterator teIterator= targetElementList.iterator();
        while (teIterator.hasNext()) {
            final Element targetElement= (Element) teIterator.next();
            try {
                // A nested target without a name throws in Target's constructor and is simply left
                // out here.
                targets.add(new Target(targetElement, destdir, props));
            } catch (final CopyxException ce) { //NOSONAR: ignored intentionally
                 // ignore ivalid targets
            }
        }

        // if no target specified use name as target
        if (targets.size()==0) {
            targets.add(new Target(name, destdir, props));
        }
        // Releases the DOM element; later methods use only the parsed fields.
        element=null;
    }

    void checkSourceExistence() throws CopyxException {

        // Builds the same srcdir/name path as copy. A null srcdir makes the name stand on its own
        // as the path.
        final File sourceFile=new File(srcdir, name);

        if (!sourceFile.exists()) {
            throw new CopyxException(
                "Sourcefile "
                    + sourceFile.getAbsoluteFile()
                    + " doesn't exist");
        }
    }

    void copy(final boolean pUpdate) throws CopyxException {

        final Iterator targetItarator=targets.iterator();
        final File sourceFile=new File(srcdir, name);

        // copy source to all targets
        while (targetItarator.hasNext()) {
            final Target targetEntry=(Target) targetItarator.next();
            final String targetName=targetEntry.getTargetName();
            final String targetDestdir=targetEntry.getDestdir();
            final File targetFile=new File(targetDestdir, targetName);

            boolean docopy=true;
            boolean updated=false;
            // Counts targets, not files, so a directory source adds one here however many files it
            // holds.
            total_files++;

            if (sourceFile.exists()) {
                if (sourceFile.isDirectory()) {

                    // Directory Support
                    final DirectoryScanner ds= new DirectoryScanner();
                    ds.setBasedir(sourceFile);
                    // Matches every file at any depth. Empty directories are not reported as
                    // included files, so they are not created.
                    final String[] includes= {"**/*"};
                    ds.setIncludes(includes);
                    ds.scan();
                    final String[] files= ds.getIncludedFiles();
                    FileUtils fu= FileUtils.getFileUtils();
                    for (int i=0; i < files.length; i++) {
                        File source=new File(sourceFile, files[i]);
                        File target=new File(targetFile, files[i]);
                        try {
                            // Overwrites existing files and keeps timestamps. The update flag and
                            // timestamp check do not apply to directory sources, and each copied
                            // file adds to copied_files, so the copied count can exceed the total.
                            fu.copyFile(source, target, null, true, true);
                            copied_files++;
                        } catch (final IOException e) {
                            failed_copies++;
                        }
                    }
                    task.log(
                        "dir: "
                            + sourceFile.getAbsolutePath()
                            + " ==> "
                            + targetDestdir,
                        Project.MSG_INFO);

                } else { // Handle a single file

                    // A target that does not exist yet is copied and counted as new.
                    if (targetFile.exists()) {
                        final long sourceLastMod=sourceFile.lastModified();
                        final long targetLastMod=targetFile.lastModified();
                        // Skips only when the timestamps match exactly and update is off. For
                        // example, source 1000 and target 1000 with pUpdate false count as
                        // unchanged, while a target at 2000 (newer) is still overwritten.
                        if ((sourceLastMod==targetLastMod) && !pUpdate) {
                            docopy= false;
                            task.log(
                                "No change: " + targetFile.getAbsolutePath(),
                                Project.MSG_INFO);
                            unchanged_files++;
                        } else {
                            updated= true;
                            // The existing target is removed before the copy; the update is
                            // counted only if copyFile then succeeds.
                            targetFile.delete();
                        }
                    }

                    if (docopy) {

                        final FileUtils fu= FileUtils.getFileUtils();
                        try {
                            // keep file times so unchanged files can be detected
                            fu.copyFile(
                                sourceFile,
                                targetFile,
                                null,
                                true,
                                true);
                            if (updated) {
                                task.log(
                                    "updated: "
                                        + sourceFile.getAbsolutePath()
                                        + " ==> "
                                        + targetFile.getAbsolutePath(),
                                    Project.MSG_INFO);
                                updated_files++;
                            } else {
                                task.log(
                                    "new: "
                                        + sourceFile.getAbsolutePath()
                                        + " ==> "
                                        + targetFile.getAbsolutePath(),
                                    Project.MSG_INFO);
                                copied_files++;
                            }
                        } catch (final IOException e) {
                            task.log(
                                "FAILED: "
                                    + sourceFile.getAbsolutePath()
                                    + " ==> "
                                    + targetFile.getAbsolutePath(),
                                Project.MSG_INFO);
                            failed_copies++;
                        }

                    } // docopy == true
                } // dir check
            } else {
                // A missing source is logged and counted once for each target.
                task.log(
                    "MISSING: " + sourceFile.getAbsolutePath(),
                    Project.MSG_INFO);
                missing_files++;
            }
        } // end targetIterator
    }

    /**
     *  @return Array of:
     *          0: total files
     *          1: unchanged files (not copied)
     *          2: copied files
     *          3: updated files
     *          4: failed files
     *          5: missing files
     */
    int[] getCounters() {

        // Returns a new array on each call, in the slot order that FileList sums.
        final int[] counters= new int[6];
        counters[0]= total_files;
        counters[1]= unchanged_files;
        counters[2]= copied_files;
        counters[3]= updated_files;
        counters[4]= failed_copies;
        counters[5]= missing_files;
        return counters;
    }
}
