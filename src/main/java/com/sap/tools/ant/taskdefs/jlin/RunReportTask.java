/*
 * An Ant task that turns a JLin log directory into an HTML report. execute first calls initialize,
 * which checks the outputdir, configfile and logdir attributes, reads jlin.home.dir and two test
 * config properties, and builds the CollectResults instance. It then writes an aggregated
 * index.xml into each project subdirectory that lacks one and takes the report configuration from
 * the config file or its defaults. It then picks a Run read from the log's settings directory, or
 * one built from the collector's test descriptions, and passes it to RunReportManager to write
 * into outputDir.
 */
package com.sap.tools.ant.taskdefs.jlin;

import com.sap.tc.jtools.jlint.CollectResults;
import com.sap.tc.jtools.jlint.TestConflictException;
import com.sap.tc.jtools.jlint.TestDescriptionSet;
import com.sap.tc.jtools.jlint.report.dataprovider.RunInterface;
import com.sap.tc.jtools.jlint.report.dataprovider.ff.impl.Run;
import com.sap.tc.jtools.jlint.report.html.RunReportConfiguration;
import com.sap.tc.jtools.jlint.report.html.RunReportManager;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.util.xml.XMLParseException;
import com.sap.tc.jtools.util.xml.XMLTool;
import com.sap.tools.ant.JlinAdapter13;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task wrapper. Encapsulates the RunReportManager entry point.
 * Includes a {@link com.sap.tc.jtools.jlint.CollectResults Run collection step} as well.
 * Relies on the presence of the following ant property:
 * <ul>
 * <li>{@link JLinConstants#JLIN_HOME jlin.home.dir (-Djlin.home.dir=..)} - home directory of JLint
 * </ul>
 */
public class RunReportTask extends AbstractJLinTask {
	/**
	 * Aggregated results file expected in each project directory; if it is present, the directory
	 * counts as already collected.
	 */
	private static final String RESULT_INDEX_FILENAME = "index.xml";
	/**
	 * Key under which a project directory's name is handed to the collector.
	 */
	private static final String PROJECT_ID_KEY = "ProjectId";

	/**
	 * Built in initialize; used for collecting and, in createDefaultRun, as the source of test
	 * descriptions.
	 */
	private CollectResults collector;
	private File configFile;
	private File outputDir;
	private File jlinLogDirRoot;
    /**
     * Read from jlin.home.dir in initialize and also passed to the merged test config lookup.
     */
    private String jlinHome;
	/**
	 * Both config paths come from project properties and are null when those properties are unset.
	 */
	private String globalTestCfgFile;
	private String localTestCfgFile;

    /**
	 * Execute the RunReportManager task.
	 * Calls {@link com.sap.tc.jtools.jlint.CollectResults#execute(String, boolean) CollectResults#execute(String, boolean)}
	 * and {@link RunReportManager#createRunReport(RunInterface, String) RunReportManager#createRunReport(RunInterface, String)}
	 */
	public void execute() throws BuildException {
		logJLinAntProperties(Project.MSG_VERBOSE);
		// Must run first: it throws on bad input and sets collector, jlinHome and the config paths
		// used below.
		initialize();

		// detect no results
		if (jlinLogDirRoot.listFiles().length == 0) {
			// A log root with no entries at all skips collection and the report, although
			// initialize has already created outputDir.
			return;
		}

		// aggregate results and generate report
		collectResults();
        RunReportConfiguration rc;
        if (configFile != null) {
            FileReader reader = null;
            try {
                reader = new FileReader(configFile);
                rc = new RunReportConfiguration(XMLTool.parseReader(reader));
            } catch (FileNotFoundException e) {
                throw new BuildException(e);
            } catch (IOException e) {
                throw new BuildException(e);
            } catch (XMLParseException e) {
                throw new BuildException(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
            }
        } else {
            // Without a config file, the report uses RunReportConfiguration's defaults.
            rc = new RunReportConfiguration();
        }
		// create report
        RunReportManager report = new RunReportManager(rc);
        // create Run
		File testDefinitionsDir = new File(jlinLogDirRoot, JLIN_SETTINGS_DIRNAME + "/tests");
		File testConfigFile = new File(jlinLogDirRoot, JLIN_SETTINGS_DIRNAME + "/variants/" + TESTCONFIG_FILENAME);
        RunInterface run = null;
		// The Run loads its own settings only when both jlin_settings/tests and
		// jlin_settings/variants/testconfig.xml exist; if either is missing, a default Run is
		// built.
		if (testDefinitionsDir.isDirectory() && testConfigFile.isFile()) {
			run = new Run(jlinLogDirRoot);
		} else {
			run = createDefaultRun(jlinLogDirRoot);
		}
        log("Generating HTML report for JLin result files in " + jlinLogDirRoot.getAbsolutePath()
				+ " to output dir " + outputDir.getAbsolutePath(), Project.MSG_INFO);
        report.createRunReport(run, outputDir.getAbsolutePath());
	}

    /**
     * Builds the Run from the collector's test description set and the global and local test
     * configs merged by JlinAdapter13; a test conflict becomes a BuildException.
     */
    private RunInterface createDefaultRun(File runDir) throws BuildException {
        try {
            return(new Run(runDir, new TestDescriptionSet[] {collector.getDispatcher().getTestProvider()
                                                             .getTestDescriptionSet()}, JlinAdapter13
                                                             .getMergedTestConfig(jlinHome, globalTestCfgFile,
                                                                                  localTestCfgFile)));
        } catch (TestConflictException e) {
            throw new BuildException(e);
        }
    }

	/**
	 * Does nothing; the task is initialized in {@link #initialize()} when it is executed.
	 */
	public void init() throws BuildException {
	}

	/**
	 * outputDir is created before the other checks run, so it exists even when a later check
	 * fails.
	 */
	private void initialize() {
		// check attribute outputDir
		if (outputDir == null) {
			throw new BuildException("attribute outputdir must be set!");
		}
		outputDir.mkdirs();

		// check config file if set
		if (configFile != null) {
            if (!configFile.isFile()) {
                throw new BuildException("config file " + configFile.getAbsolutePath() + " is not a file!");
            }
		}

		// ensure jlin log root dir
		if (jlinLogDirRoot == null || !jlinLogDirRoot.isDirectory()) {
            // When logdir was never set, the message shows "null".
            throw new BuildException("logdir: " + jlinLogDirRoot + " is not a directory!");
        }

		// initialize jlin: instantiate a CollectResults instance
		jlinHome = project.getProperty(JLIN_HOME);
        // jlin.home.dir must name an existing directory, not just be set.
        if (jlinHome == null || !new File(jlinHome).isDirectory()) {
            throw new BuildException("ant property " + JLIN_HOME + ": " + jlinHome + " not set correctly");
        }
		this.globalTestCfgFile = project.getProperty("jlin.testconfig.global.file");
		this.localTestCfgFile = project.getProperty("jlin.testconfig.local.file");
		try {
			this.collector = new CollectResults(jlinHome);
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

	private void collectResults() {
        log("Aggregating JLin result files in " + jlinLogDirRoot.getAbsolutePath(), Project.MSG_INFO);
		// Only subdirectories are collected; plain files directly under the log root are ignored.
		File[] projectDirs =
			jlinLogDirRoot.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			}
		);
		for (int i = 0; i < projectDirs.length; i++) {
			collectResultsIfNecessary(projectDirs[i]);
		}
	}

	/**
	 * Example: logs/projA without index.xml is collected with ProjectId "projA", while logs/projB
	 * that already has index.xml is skipped, even if its results are stale.
	 */
	private void collectResultsIfNecessary(File dir) {
		// check for existence of aggregated results file
		File resultFile = new File(dir, RESULT_INDEX_FILENAME);
		if (resultFile.isFile()) {
			// aggregated results file exists: no need for further action
			return;
		}

		// aggregated results file does not exist; recollect results
		Properties p = new Properties();
		p.setProperty(PROJECT_ID_KEY, dir.getName());
		// A fresh Properties is set for each directory, so each collection sees only its own
		// project id.
		collector.setProperties(p);
		collector.execute(dir.getAbsolutePath(), false);

	}
	
	// ================================================
	// start of nested elements
	// ================================================
	public void setConfigfile(File configFile) {
		this.configFile = configFile;
	}

	public void setOutputDir(File outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * The logdir attribute becomes the log root, which initialize requires to be an existing
	 * directory.
	 */
	public void setLogDir(File logDir) {
		this.jlinLogDirRoot = logDir;
	}
}
