/*
 * Ant task that wraps EptPcdGlObjectTransformer: the eptDir and xslFile attributes and the nested
 * xslparam elements are copied onto one transformer held for the task's lifetime, whose execute()
 * then rewrites the XmlStructure file. Any failure, including directory validation errors, is
 * wrapped in a BuildException.
 */
package com.sap.portal.pcd.transport.tools.ant.taskdefs;

import com.sap.portal.pcd.transport.tools.EptPcdGlObjectTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Property;

/**
 * Ant task for EptPcdGlObject transformation.
 */
public class EptPcdGlObjectTransformTask extends Task {

	private File eptDir;
	private File xslFile;
	private List xslParamList;
	private EptPcdGlObjectTransformer objectTransformer;
	
	public EptPcdGlObjectTransformTask() {
		// Created once, so parameters added during one execute() remain in its table for later
		// runs of the same task instance.
		this.objectTransformer= new EptPcdGlObjectTransformer();
		this.xslParamList= new ArrayList();
	}
	
	public void execute() throws BuildException {
		
		try {
			StringBuffer sb= new StringBuffer(100);
			sb.append("Transforming XML structure for EPT ");
			sb.append(this.eptDir);		
			
			this.objectTransformer.setEptDir(this.eptDir);
			
			if( this.xslFile != null) {
				this.objectTransformer.setXslFile(this.xslFile);
				sb.append(" using XSL style-sheet ");
				sb.append(this.xslFile);			
			}
			else {
				sb.append(" using default XSL style-sheet ");			
			}
			
			if( ! this.xslParamList.isEmpty()) {
				sb.append(" and XSL parameters ");
				Property p;
				
				for(Iterator it= this.xslParamList.iterator(); it.hasNext();) {
					p= (Property) it.next();
					// Added on top of the transformer's defaults, so a parameter named new_user
					// replaces the default value.
					this.objectTransformer.addXslParam(p.getName(), p.getValue());
					sb.append("[");
					sb.append(p.getName());
					sb.append("=");				
					sb.append(p.getValue());
					sb.append("]");				
				}
			}
			
			log(sb.toString(), Project.MSG_INFO);
			
			//perform transformation
			this.objectTransformer.execute();
			
			// Logged after execute() because init() creates the factory lazily, and it is null
			// before the first run.
			log("TransformerFactory: "+ this.objectTransformer.getTransfomerFactory().getClass().getName(),
				Project.MSG_VERBOSE);
			
		}
		catch(Exception ex) {
			throw new BuildException("EptPcdObject transformation failed: "+ ex.getMessage(), ex);
		}		
	}
	
	public void setEptDir(File aDir) {
		this.eptDir= aDir;
	}
	
	public void setXslFile(File aXslFile) {
		this.xslFile= aXslFile;
	}
	
    public Property createXslparam() {
		// Each nested xslparam is a property task whose name and value Ant fills in from the
		// element's attributes.
		Property p= (Property) getProject().createTask("property");
		p.setUserProperty(true);
		this.xslParamList.add(p);
		
		return p;
    }
}
