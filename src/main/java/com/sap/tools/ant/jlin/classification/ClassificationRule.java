package com.sap.tools.ant.jlin.classification;

import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.util.regexp.RegexpMatcher;
import org.apache.tools.ant.util.regexp.RegexpMatcherFactory;

/**
 * This class represents one of the rules in a code classification.
 * A rule consists of a file name pattern and/or a base directory pattern,
 * and a code class which is used to classify a source
 * code file if the patterns matched.
 */
public class ClassificationRule implements Persistable {

	private static final RegexpMatcherFactory FACTORY =
			new RegexpMatcherFactory();
    private RegexpMatcher     filePatternMatcher;
    private String            filePatternString;
    private RegexpMatcher     baseDirPatternMatcher;
    private String            baseDirPatternString;
    /**
     * Becomes false when either pattern fails to compile. The failing pattern string then also
     * carries the error text.
     */
    private boolean       	  isWellFormed = true;
    private CodeClass		  codeClass;
    public static final String RULE_TAG = "classificationRule";
    private static final String FILE_PATTERN_ATTR = "filePattern";
    private static final String BASEDIR_PATTERN_ATTR = "baseDirPattern";
    private static final String ATTRIBUTES_ATTR = "attributes";
    private static final String ATTRIBUTES_SEPARATOR = ",";
    
    /**
     * Construct a ClassificationRule from a given StructureTree.
     * @param tree
     * 	  the structure tree which holds the parameters for the rule.
     */
    public ClassificationRule(StructureTree tree)	{
		filePatternString = tree.getParameter(FILE_PATTERN_ATTR);
		if (filePatternString != null) {
			try {
				filePatternMatcher = FACTORY.newRegexpMatcher();
				filePatternMatcher.setPattern(filePatternString);
				// Matching once forces the pattern to compile, so syntax errors surface here and
				// not later in matches().
				filePatternMatcher.matches(""); // Test the pattern.
			} catch ( Exception e ) {
				isWellFormed = false;
				// Appending the error keeps it visible through getFilePattern() for reporting
				// malformed rules.
				filePatternString = filePatternString + ". " + e.toString();
			}
		}
		baseDirPatternString = tree.getParameter(BASEDIR_PATTERN_ATTR);
		if (baseDirPatternString != null) {
			try {
				baseDirPatternMatcher = FACTORY.newRegexpMatcher();
				baseDirPatternMatcher.setPattern(baseDirPatternString);
				baseDirPatternMatcher.matches(""); // Test the pattern.
			} catch ( Exception e ) {
				isWellFormed = false;
				baseDirPatternString = baseDirPatternString + ". " + e.toString();
			}
		}
		// A pattern that failed to compile still counts as defined here; only a rule with neither
		// attribute is rejected.
		if ((filePatternString == null) && (baseDirPatternString == null)) {
			throw new IllegalStateException(
				"one of " + FILE_PATTERN_ATTR + " or " + BASEDIR_PATTERN_ATTR + " attributes must be defined in a classification rule");
		}
		String attrString = tree.getParameter(ATTRIBUTES_ATTR);
		if ( attrString == null ) {
			attrString = "";
		}

		// Attributes are comma-separated and trimmed. With no attributes the array is empty, and
		// CodeClass then falls back to "all".
		StringTokenizer tok = new StringTokenizer(
				attrString, ATTRIBUTES_SEPARATOR);
		List attrList = new ArrayList(tok.countTokens());
		while (tok.hasMoreTokens()) {
			attrList.add(tok.nextToken().trim());
		}
		codeClass = new CodeClass((String[])attrList.toArray(new String[0]));
    }
    
    /**
     * Check whether the rule matches a given path.
     * @param baseDir the path to the filesystem root of the code file
     * @param fileName
     *            the name of the code file, typically the full path of a source
     *            code file.
     * @return whether the rule matches a given path.
     */
	public boolean matches(String baseDir, String fileName) {
		// Relies on the constructor having set at least one matcher. When both are set, both must
		// match.
		if(baseDirPatternMatcher == null){
			return filePatternMatcher.matches(fileName);
		} else if(filePatternMatcher == null){
			return baseDirPatternMatcher.matches(baseDir);
		} else{
			return filePatternMatcher.matches(fileName) && baseDirPatternMatcher.matches(baseDir);
		}
	}
    
    /**
     * Get the classification for files matched by this rule.
     * @return a code class.
     */
    public CodeClass getCodeClass() {
    	return codeClass;
    }
    
    /**
     * Create a structure tree representing the classification rule
     * @return a structure tree holding the rule's information.
     */
    public StructureTree toStructureTree() {
    	Header ruleHeader = new Header(RULE_TAG);

    	if (filePatternString != null) {
    		ruleHeader.setParameter(FILE_PATTERN_ATTR, filePatternString);
    	}
    	if (baseDirPatternString != null) {
    		ruleHeader.setParameter(BASEDIR_PATTERN_ATTR, baseDirPatternString);
    	}
    	
    	// Joined with ", " so the constructor's split and trim read it back. Only known attributes
    	// are written, in HashSet order, so unknown attributes are dropped from the tree.
    	StringBuffer attributesBuf = new StringBuffer();
    	String[] attributes = codeClass.getAttributes();
    	for (int i = 0; i < attributes.length; i++) {
    		if (i > 0) {
    			attributesBuf.append(", ");
    		}
    		attributesBuf.append(attributes[i].trim());
		}
		ruleHeader.setParameter(ATTRIBUTES_ATTR,
				attributesBuf.toString());
    	
    	return new StructureTree(ruleHeader);
    }
    
    /**
     * Check whether the rule is well formed, that is
     * whether the regular expressions of the pattern
     * had matchable syntax.
     * @return whether the rule consists of well formed
     * regular expressions.
     * @see #getFilePattern()
     * @see #getBaseDirPattern()
     */
    public boolean isWellFormed() {
		return isWellFormed;
	}

    /**
     * Get the regular expression string which represents
     * the file name pattern of this classification rule.
     * @return the regular expression string matched
     * against file names
     */
	public String getFilePattern() {
		return filePatternString;
	}

	/**
	 * Get the regular expression for the base directory.
	 * @return the regular expression string matched against
	 * the base directory of a file (this is typically a
	 * file system root).
	 */
	public String getBaseDirPattern() {
		return baseDirPatternString;
	}
}
