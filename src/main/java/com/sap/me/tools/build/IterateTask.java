package com.sap.me.tools.build;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant Task to call a target repeatedly, once for each loop value.
 *
 * <p><b>Case 1</b>: loop over var with a step size</p>
 * <pre> &lt;iterate for="number" doTarget="echo" from="1" to="10" step="2"/> 
 * </pre>
 *
 * <p><b>Case 2</b>: loop over simple list</p>
 * <pre> &lt;iterate for="fruit" doTarget="echo-NewLine" inList="Apples|Bananas|Pineapple" listSep="|"/>
 * </pre>
 *
 * <p><b>Case 3</b>: loop over a directory</p>
 * <pre> &lt;iterate for="javaFile" doTarget="echo-NewLine" inDir="." recursive="true"/>
 * </pre>
 *
 * <p>It is allowed to iterate in an additional embedded loop via &lt;iterate/> calling another template. 
 * But make sure you call the main template using <b>inheritAll="true"</b> at all levels.</p>
 */
public class IterateTask extends Task {

    /**
     * The case and type codes are only compared with each other, so their numeric values mean
     * nothing beyond being distinct.
     */
    private static final int CASE_LOOP = 42;
    private static final int CASE_LIST = 43;
    private static final int CASE_DIR = 44;
    
    private static final int TYPE_FILE = 67;
    private static final int TYPE_DIR = 68;
    private static final int TYPE_BOTH = 69;
    
    /** Case 1..3
     * Name of the property in which the current value
     * is set for each iteration.
     * */
        private String m_for = null;
    
    /** Case 1..3
     * Name of the target which will be called
     * in each iteration.
     * */
        private String m_doTarget = null;
    
    /** Case 1..3
     * Assert that the target work on all parameters.
     * */
        private boolean m_inheritAll = true;
    
    /** Case 1
     * Start value of iteration.
     * */
        private long m_from = 0;
    
    /** Case 1
     * Final value of iteration.
     * */
        private long m_to = 0;
    
    /** Case 1
     * Step size from start value to final value.
     * */
        private long m_step = 1;
    
    /** Case 2
     * list that contains the items of the iteration.
     * */
        private String m_inList = null;
    
    /** Case 2
     * specifies the separator character of the list.
     * @link inList
     * */
        private String m_listSep = ",";
    
    /** Case 3
     * directory whose all file entries contribute to
     * the iteration.
     * */
        private File m_inDir  = null;
    
    /** Case 3
     * type of directory entry that will contribute to
     * the iteration.
     * can be directory, file or both.
     * */
        private String m_fileTypeString = "both";

    /** Case 3
     * if set directories are iterated recursively.
     * */
        private boolean m_recursive = false;

    /** Case 3
     * if set only relative file path is added to the parameters.
     * */
        private boolean m_relative = false;
    
    /** Case 3
     * List of filesets to iterate over.
     * */
        private Vector m_fileSets = new Vector(); 
    
    // class attributes
    private int m_case = CASE_LIST;
    /**
     * Only read in the directory case, and checkFileType sets it from the fileType attribute
     * before any iteration.
     */
    private int m_fileType = TYPE_BOTH;
    /**
     * Created in init, so nested param elements can be added before execute runs. Every iteration
     * reuses this one antcall task.
     */
    private CallTarget m_subTarget;
    private Property m_prop;
        

        
    /**
     * Creates this task and initialize the call target task object.
     */
    public void init() {
        // init must run before createParam or execute, because both use m_subTarget.
        m_subTarget = (CallTarget)project.createTask("antcall");
        m_subTarget.setOwningTarget(target);
        m_subTarget.setLocation(location);
        m_subTarget.init();
    }

    /**
     * Performs the iterations.
     * Checks attributes to identify the iteration case.
     *
     * @exception BuildException  on error 
     */
    public void execute() throws BuildException {
        // Must run before the switch, because m_case keeps its CASE_LIST default until
        // identifyType picks the real case.
        checkAttributes();
        m_subTarget.setTarget(m_doTarget);
        m_subTarget.setInheritAll(m_inheritAll);
        
        // No default branch is needed, because identifyType either sets one of the three cases or
        // throws.
        switch(m_case) {
            case CASE_LOOP:
                handleForToStepLoop();
                break;
            case CASE_LIST: 
                handleList();
                break;
            case CASE_DIR:
                handleFilesets();
                break;
        }
    }
    
    public void setFor(String loopPropertyName) {
        this.m_for = loopPropertyName;
    }
    
    public void setDoTarget(String loopTargetName) {
        this.m_doTarget = loopTargetName;
    }
    
    public void setInheritAll(boolean inheritAll) {
        m_inheritAll = inheritAll;
    }
    
    /**
     * Params go straight to the shared antcall, so each one reaches every iteration along with the
     * loop property.
     */
    public Property createParam() {
        return m_subTarget.createParam();
    }
    
    public void setFrom(long from) {
        m_from = from;
    }
    
    public void setTo(long to) {
        m_to = to;
    }
    
    public void setStep(long step) {
        m_step = step;
    }
    
    public void setInList(String list) {
        m_inList = list;
    }
    
    public void setListSep(String listSeparator) {
        this.m_listSep = listSeparator;
    }
    
    public void setInDir(File inDir) {
        this.m_inDir = inDir;
    }
    
    public void setFileType(String dirOrFileOrBoth) {
        m_fileTypeString = dirOrFileOrBoth;
    }
    
    public void setRecursive(boolean recurseDirectories) {
        this.m_recursive = recurseDirectories;
    }
    
    public void setRelative(boolean useRelativePath) {
        this.m_relative = useRelativePath;
    }
    
    public void addFileset(FileSet fileSet) {
        m_fileSets.addElement(fileSet);
    }
    
    /**
     * Checks if attributes are proper set
     * and identifies iteration case based on given attributes.
     */
    private void checkAttributes() throws BuildException {    
        checkMandatoryAttributes();
        identifyType();
    }
    
    /**
     * Checks for each case mandatory attributes.
     */
    private void checkMandatoryAttributes() throws BuildException {
        if (m_for == null) {
            throw new BuildException("Task attribute 'for' is missing.");
        }
        if (m_doTarget == null) {
            throw new BuildException("Task attribute 'doTarget' is missing.");
        }
    }
    
    /**
     * Identify iteration case from given attributes and do some more
     * preparations for the case treatment.
     */
    private void identifyType() throws BuildException {
        // The first source found wins, in this order: inList, then inDir, then nested filesets,
        // then from/to. Any later source is ignored.
        if (m_inList != null) {
            log("case inList", Project.MSG_DEBUG);
            // list case
            m_case = CASE_LIST;
            if (m_inDir != null) {
                log("Task Attribute 'inDir' will be ignored because 'inList' is present.", Project.MSG_WARN);
            }
            if (m_fileSets.size() > 0) {
                log("Nested Filesets will be ignored because 'inList' is present.", Project.MSG_WARN);
            }
        } 
        else if (m_inDir != null) {
            // If nested filesets are also given, they are iterated as well, because the fileset
            // built from inDir is appended to them.
            checkDirAttributes();
        }
        else if (m_fileSets.size() > 0) {
            log("case directory loop with filesets", Project.MSG_DEBUG);
            m_case = CASE_DIR;
            checkFileType();
        }
        else if ((m_from != 0) || (m_to != 0)) {
            // main 'for' loop case.
            log("case for-to-loop", Project.MSG_DEBUG);
            m_case = CASE_LOOP;
            checkForToStep();
        }
        else {
            // Also reached for from="0" to="0", because zero is the unset default of both.
            throw new BuildException("At least one of the attributes 'inList', 'inDir', 'from' or 'to' or a nested <fileset> must be specified!");
        }
    }
    
    private void checkDirAttributes() throws BuildException {
        log("case inDir: " + m_inDir.getAbsolutePath(), Project.MSG_DEBUG);
        if (!m_inDir.isDirectory()) {
            throw new BuildException("Task attribute inDir=\"" + m_inDir.getAbsolutePath() + "\" is no directory.");
        }
        m_case = CASE_DIR;
        FileSet fs = new FileSet();
        fs.setDir(m_inDir);
        if (m_recursive) {
            // With recursive, every entry at any depth below inDir is included. Without it, only
            // direct children are.
            fs.setIncludes("**/*");
        }
        else {
            fs.setIncludes("*");
        }
        addFileset(fs);
        checkFileType();
    }
    
    private void checkFileType() {
        // set directory element type
        if ("dir".equalsIgnoreCase(m_fileTypeString)) {
            m_fileType = TYPE_DIR;
        }
        else if ("file".equalsIgnoreCase(m_fileTypeString)) {
            m_fileType = TYPE_FILE;
        }
        else {
            // Any value other than "dir" or "file" (case-insensitive), including a misspelling,
            // means both.
            m_fileType = TYPE_BOTH;
        }
    }
    
    private void checkForToStep()  throws BuildException {
            // A zero step would never move toward the end value.
            if (m_step == 0) {
                throw new BuildException("Task attribute 'step=0' makes no sense.");
            }
            // check exotic attribute combinations.
            if (     ( (m_from > m_to) && (m_step > 0))
                    || ( (m_from < m_to) && (m_step < 0))) {
                // This only warns. With these combinations the loops run zero times, e.g. from=10
                // to=1 step=2.
                log("Task attribute combination from=\"" + m_from + "\" to=\"" + m_to + "\" step=\"" + m_step + "\" forces no iteration.", Project.MSG_WARN);
            }
    }

    /**
     * Performs loop over list.
     */
    private void handleList() throws BuildException {
        StringTokenizer tokenizer;
        // Each character of listSep is a separator on its own, and empty tokens are skipped:
        // "a||b" with "|" yields only a and b.
        tokenizer = new StringTokenizer(m_inList, m_listSep);
        while( tokenizer.hasMoreElements() ) {
            String loopValue = tokenizer.nextToken();
            executeWithLoopValue(loopValue);
        }
    }
    
    /**
     * Sets property and executes subtarget with current value.
     */
    private void executeWithLoopValue(String loopValue) throws BuildException {
        log("set property '" + m_for + "'='" + loopValue + "'", Project.MSG_DEBUG);
        // Each iteration adds another param with the same name to the shared antcall.
        m_prop = m_subTarget.createParam();
        m_prop.setName(m_for);
        m_prop.setValue(loopValue);
        m_subTarget.execute();
    }
    
    /**
     * Performs iteration from <code>from</code> to <code>to</code>
     * with the step size of <code>step</code>.
     */
    private void handleForToStepLoop() throws BuildException {
        long i;
        if (m_step > 0) {
            // Both ends are inclusive, but to is only hit if the step lands on it: from=1 to=10
            // step=2 gives 1, 3, 5, 7, 9.
            for(i=m_from; i<=m_to; i+=m_step) {
                executeWithLoopValue(Long.toString(i));
            }
        }
        else {
            // A negative step counts down, also inclusively: from=10 to=1 step=-3 gives 10, 7, 4,
            // 1.
            for(i=m_from; i>=m_to; i+=m_step) {
                executeWithLoopValue(Long.toString(i));
            }
        }
    }
    
    /**
     * Iterates over the files and/or directories of all filesets.
     */
    private void handleFilesets() throws BuildException {
        Iterator iter = m_fileSets.iterator();
        FileSet fileSet;
        DirectoryScanner dirScanner;
        String[] includedEntries;
        while (iter.hasNext()) {
            fileSet = (FileSet)iter.next();
            // The base directory turns the scanner's relative entry names into absolute paths.
            File dir = fileSet.getDir(getProject());
            dirScanner = fileSet.getDirectoryScanner(getProject());
            // With type both, all files of a fileset are iterated first, then its directories.
            if ((TYPE_BOTH == m_fileType) || (TYPE_FILE == m_fileType)) {
                includedEntries = dirScanner.getIncludedFiles();
                executeLoopForFile(dir, includedEntries);
            }
            if ((TYPE_BOTH == m_fileType) || (TYPE_DIR == m_fileType)) {
                includedEntries = dirScanner.getIncludedDirectories();
                executeLoopForFile(dir, includedEntries);
            }
        }
    }
    
    /**
     * Performs loop over file array with parent directory
     * in order to create the absolute path unless private attribute
     * m_relative is set to true.
     */
    private void executeLoopForFile(File directory, String[] includedFiles) {
        File file;
        for (int i=0; i<includedFiles.length; i++ ) {
            if (m_relative) {
                // Relative values are exactly as the scanner reports them, i.e. relative to the
                // fileset's base directory.
                executeWithLoopValue(includedFiles[i]);
            }
            else {
                file = new File(directory, includedFiles[i]);
                executeWithLoopValue(file.getAbsolutePath());
            }
        }
    }

}
