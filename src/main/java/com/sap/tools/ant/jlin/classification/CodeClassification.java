package com.sap.tools.ant.jlin.classification;

import com.sap.tc.jtools.util.persistable.Persistable;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the well-formed rules used for classification and, apart from them, the malformed ones,
 * which are kept only for reporting.
 */
public class CodeClassification implements Persistable {

    /**
     * A code class denoting all code files.
     */
    public static final CodeClass   ALL_CODE_CLASS =
        new CodeClass(new String[] {"all"});

    /**
     * A code classification with no rule which matches all
     * files to the default code class.
     */
    public static final CodeClassification MATCHALL_CLASSIFICATION =
        new CodeClassification(new ClassificationRule[0]);

    /**
     * The default file name for classification rule files.
     */
    public static final String  DEFAULT_FILENAME = "codeClassification.xml";
    private static final String CODE_CLASSIFICATION_TAG = "codeClassification";

    private List                goodRules = new ArrayList();
    private List                malformedRules = new ArrayList();

    /**
     * Classification rules shall be read from a structure tree.
     * @param tree
     *            the structure tree which holds the rules.
     */
    public CodeClassification(StructureTree tree)
    {
        // A rule tree with neither pattern makes ClassificationRule throw IllegalStateException,
        // which ends construction here.
        StructureTree[] ruleTrees = tree.getChildren(ClassificationRule.RULE_TAG);
        for (int i = 0; i < ruleTrees.length; i++) {
            ClassificationRule rule = new ClassificationRule(ruleTrees[i]);
            if (rule.isWellFormed()) {
                goodRules.add(rule);
            } else {
                malformedRules.add(rule);
            }
        }
    }

    private CodeClassification(ClassificationRule[] rules)
    {
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].isWellFormed()) {
                goodRules.add(rules[i]);
            } else {
                malformedRules.add(rules[i]);
            }
        }
    }

    /**
     * Classify a code file which resides in the given filesystem folder.
     * The classification will be a <code>CodeClass</code> which holds the
     * attributes of all well formed rules matching the file.
     *
     * @param basedir the filesystem folder in which the code file resides in
     * @param pFileName
     *            the name of the code file, usually including the full path.
     * @return the classification as a <code>CodeClass</code> object, or
     *         if no rule matches, <code>ALL_CODE_CLASS</code>.
     */
    public CodeClass classify(String basedir, String pFileName)
    {
        // The result is the union of the attributes of every matching rule. The first match is
        // cloned, so addAttributesOf never changes a rule's own code class.
        CodeClass codeClass = null;
        for (Iterator iter = goodRules.iterator(); iter.hasNext();) {
            ClassificationRule rule = (ClassificationRule)iter.next();
            if (rule.matches(basedir, pFileName)) {
                if (codeClass == null) {
                    codeClass = rule.getCodeClass().deepClone();
                } else {
                    codeClass.addAttributesOf(rule.getCodeClass());
                }
            }
        }
        if (codeClass == null) {
            // This is a shared static instance, so callers must not add attributes to it. A
            // classification with no rules, such as MATCHALL_CLASSIFICATION, always lands here.
            return ALL_CODE_CLASS;
        } else {
            return codeClass;
        }
    }

    /**
     * Create a structure tree representing the classification
     * @return a structure tree holding the classification information.
     */
    public StructureTree toStructureTree()
    {
        StructureTree classificationTree =
            new StructureTree(new Header(CODE_CLASSIFICATION_TAG));
        // Only well-formed rules are written, so malformed rules are lost when the tree is saved
        // and read again.
        for(Iterator iter = goodRules.iterator(); iter.hasNext();) {
            ClassificationRule rule = (ClassificationRule)iter.next();
            classificationTree.addNewChild(rule.toStructureTree());
        }
        return classificationTree;
    }

    /** Get all unknown code attributes used in this code classification model.
     * Unknown attributes are those which are not represented
     * by the <code>com.sap.tc.jtools.jtci.CodeClassificationConstants</code>
     * class. They might have been declared by the user in
     * a classification rule but are not recognisable by JLin
     * for being able to categorise a code file.
     * @see com.sap.tc.jtools.jtci.CodeClassificationConstants
     * @return the attributes used anywhere, including rules which are malformed.
     */
    public String[] getUnknownUsedAttributes()
    {
        Set unknownAttr = new HashSet(); // Use as collection only.
        for (Iterator iter = goodRules.iterator(); iter.hasNext();) {
            ClassificationRule rule = (ClassificationRule)iter.next();
            unknownAttr.addAll(
                rule.getCodeClass().getUnknownAttributes());
        }
        for (Iterator iter = malformedRules.iterator(); iter.hasNext();) {
            ClassificationRule rule = (ClassificationRule)iter.next();
            unknownAttr.addAll(
                rule.getCodeClass().getUnknownAttributes());
        }
        return (String[])unknownAttr.toArray(new String[0]);
    }

    /**
     * Get the strings for all parts of rules which are malformed.
     * @return the file and base directory patterns of the malformed rules,
     *          i.e. of rules where some pattern contains a syntax error
     *          when it is parsed by a regular expression matcher.
     */
    public String[] getMalFormedPatterns()
    {
        // Adds two entries per malformed rule. One of them is null when that pattern was not
        // given, and a failing pattern carries its error text.
        List malformedPatterns = new ArrayList();
        for (Iterator iter = malformedRules.iterator(); iter.hasNext();) {
            ClassificationRule rule = (ClassificationRule)iter.next();
            malformedPatterns.add(rule.getFilePattern());
            malformedPatterns.add(rule.getBaseDirPattern());
        }
        return (String[])malformedPatterns.toArray(new String[0]);
    }

}
