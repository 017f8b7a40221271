package com.sap.tools.ant.taskdefs.jlin;

import com.sap.tc.jtools.jlint.CollectResults;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.util.xml.XMLParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.DirSet;

/**
 * Ant task wrapper. Encapsulates the CollectResults entry point.
 */
public class CollectResultsTask extends AbstractJLinTask {

	/**
	 * Set only when no dirset is nested; it is then derived from jlin.log.dir and
	 * jlin.project.name in execute.
	 */
	private String resultsDir;
	private CollectResults collectRes;
	private List props = new ArrayList();
	private List dirSets = new ArrayList();

	/**
	 * Execute the CollectResults task for a certain set of dirs.
	 * Calls {@link com.sap.tc.jtools.jlint.CollectResults#execute(String, File, boolean) CollectResults#execute(String, File)}
	 */
	public void execute() throws BuildException {
		// The init call below runs after all nested elements are added, so resultsDir is derived
		// only if no dirset was given.
		logJLinAntProperties(Project.MSG_VERBOSE);

		// init
		init();

		// determine results dir
		resultsDir = null;
		if (dirSets.isEmpty()) {
			String resultsRoot = project.getProperty(JLIN_LOG);
            String projectName = project.getProperty(JLIN_PROJECT_NAME);
            if (resultsRoot == null || resultsRoot.trim().length() == 0) {
                throw new BuildException("ant property "+JLIN_LOG+" not set!");
            }
            // If the project name is not set we take an empty name
            if (projectName == null || projectName.trim().length() == 0) {
                projectName = "";
            }
            // E.g. jlin.log.dir=/build/jlin with jlin.project.name=core gives /build/jlin/core.
            resultsDir = new File(resultsRoot, projectName).getAbsolutePath();
		}

		// ensure resultsDir
		if (resultsDir != null) {
			File dir = new File(resultsDir);
			// Created when missing; the result of mkdirs is not checked.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		}

		// determine directories to collect
		File[] dirsToBeCollected;
		// With dirsets, every included directory is collected on its own and resultsDir is not
		// used.
		if (!dirSets.isEmpty()) {
			List dirList = new ArrayList();
			for (Iterator iter = dirSets.iterator(); iter.hasNext();) {
				DirSet dirSet = (DirSet) iter.next();
				DirectoryScanner scanner = dirSet.getDirectoryScanner(getProject());
				scanner.scan();
				File baseDir = scanner.getBasedir();
				String[] dirs = scanner.getIncludedDirectories();
				for (int i = 0; i < dirs.length; i++) {
					dirList.add(new File(baseDir, dirs[i]));
				}
			}
			dirsToBeCollected = (File[]) dirList.toArray(new File[0]);
		} else {
			// resultsDir is non-null here, since the code above throws when jlin.log.dir is unset.
			dirsToBeCollected = new File[] { new File(resultsDir) };
		}

        // collect all result files
		for (int i = 0; i < dirsToBeCollected.length; i++) {
			// Each directory gets its own merged index.xml, the file RunReportTask treats as
			// already collected.
			File mergedFile = new File(dirsToBeCollected[i] , "index.xml");
			log("Collecting all JLin result files from " + dirsToBeCollected[i].getAbsolutePath()
					+ " to " + mergedFile.getAbsolutePath());
			try {
				// The same nested properties are passed for every directory.
				collectRes.setProperties(getProperties());
				collectRes.execute(dirsToBeCollected[i].getAbsolutePath(), mergedFile, false);
			} catch (IOException e) {
				throw new BuildException(e);
			}
		}
	}

	/**
	 * Initialize the task with the arguments specified in the ant build file.
	 */
	public void init() throws BuildException {
		// initialize jlin: instantiate a CollectResults instance
		String jlinHome = project.getProperty(JLIN_HOME);
		// A blank value counts as unset.
		if (jlinHome == null || jlinHome.trim().length() == 0) {
			throw new BuildException("ant property " + JLIN_HOME + " not set!");
		}
        if (!new File(jlinHome).isDirectory()) {
            throw new BuildException("ant property " + JLIN_HOME + ": " + jlinHome + " is not a directory!");
        }
        try {
            collectRes = new CollectResults(jlinHome);
        } catch (BadTreeException e) {
            throw new BuildException(e);
        } catch (FileNotFoundException e) {
            throw new BuildException(e);
        } catch (IOException e) {
            throw new BuildException(e);
        } catch (XMLParseException e) {
            throw new BuildException(e);
        }
	}

    private Properties getProperties() {
        Properties p = new Properties();
        for (Iterator iter = props.iterator(); iter.hasNext();) {
            Property prop = (Property) iter.next();
            // A later property with the same name overwrites an earlier one.
            p.setProperty(prop.getName(), prop.getValue());
        }
        return (p);
    }

    // ================================================
    // ------------------------ start of nested elements
    // ================================================

    public void addConfiguredProperty(Property prop) {
        this.props.add(prop);
    }

	public void addConfiguredDirset(DirSet resultDirSet) {
		this.dirSets.add(resultDirSet);
	}

}
