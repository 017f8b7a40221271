package com.sap.tools.ant.jlin.classification;

import com.sap.tc.jtools.jlint.java.JavaFileArrayTestObject;
import com.sap.tc.jtools.jtci.exceptions.InvalidTestObjectSpecification;
import com.sap.tools.ant.JavaFileList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JavaTestObjectCreator {
	private CodeClassification classification;
	
	public JavaTestObjectCreator(CodeClassification classification) {
		this.classification = classification;
	}
	
	/**
	 * Produces one test object for each pair of file list and code class. Files from different
	 * lists are never merged, even when their classes are equal.
	 */
	public JavaFileArrayTestObject[] createTestObjects(JavaFileList[] fileLists) throws InvalidTestObjectSpecification {
		// Some extra room, since one file list may yield several test objects.
		List testObjectList = new ArrayList(fileLists.length + 10);
		for(int i=0; i<fileLists.length; i++) {
			// This map associates CodeClass instances with lists of file names. Of course, it is possible that more than one
			// file has the same CodeClass.
			Map class2FileList = new HashMap();
			
			String baseDir = fileLists[i].getBaseDir();
			String[] files = fileLists[i].getRelativeFileNames();
			for(int j=0; j<files.length; j++) {
				CodeClass codeClass = classification.classify(baseDir, files[j]);
				// Keys compare by known attributes only, so files matched by different rules with
				// the same known attributes end up in one test object.
				List fileList = (List)class2FileList.get(codeClass);
				if(fileList == null) {
					fileList = new ArrayList();
					class2FileList.put(codeClass, fileList);
				}
				fileList.add(files[j]);
			}
			
			Set entries = class2FileList.entrySet();
			// HashMap iteration order is unspecified, so the order of test objects within one file
			// list is not stable.
			for(Iterator iter=entries.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry)iter.next();
				CodeClass codeClass = (CodeClass)entry.getKey();
				List filesEntry = (List)entry.getValue();
				testObjectList.add(new JavaFileArrayTestObject(fileLists[i].getBaseDir(), (String[])filesEntry.toArray(new String[0]), codeClass.getAttributes()));
			}
		}
		return (JavaFileArrayTestObject[])testObjectList.toArray(new JavaFileArrayTestObject[0]);
	}
		
}
