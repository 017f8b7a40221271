/*
 * Rewrites the XmlStructure file inside a directory by running it through an XSL stylesheet, taken
 * either from the classpath or from a file given with setXslFile(). Setters and addXslParam()
 * collect the configuration, and init() fills any gaps with a default factory, resource name and
 * parameter table. execute() calls init() on first use and builds a Transformer that receives
 * every table entry as a stylesheet parameter. It then writes the result to a temporary file in
 * the same directory and replaces the original with it. main() offers the same steps from the
 * command line, turning -p and -f options into setter calls before calling execute().
 */
package com.sap.portal.pcd.transport.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Tool to transfom XmlStructure file of PCD GL EPTs using XSL stylesheet. 
 */
public class EptPcdGlObjectTransformer {
	/**
	 * Name of the file in the EPT directory that is read and replaced; if the file is absent,
	 * execute() returns without changing anything.
	 */
	private static final String STRUCTURE_FILENAME= "XmlStructure";
	/**
	 * Loaded with getClass().getResourceAsStream(), so a plain name like this resolves relative to
	 * this class's package.
	 */
	private final static String DEFAULT_XSL_RES = "pcdgl_userattributemapping.xsl";
	/**
	 * Shared defaults. init() or the first addXslParam() copies this table into each instance, so
	 * parameters added later never change it.
	 */
	private final static Hashtable DEFAULT_XSL_PARAMETER_TABLE = new Hashtable();
	
	static {
		// Every instance passes new_user to the stylesheet unless that parameter is overwritten or
		// the table is cleared.
		DEFAULT_XSL_PARAMETER_TABLE.put("new_user", "SAP");
	}
	
	private File eptDir;
	private Hashtable xslTransformParameterTable;
	private File xslFile;
	private String xslResourceName;
	private TransformerFactory transfomerFactory;
	/**
	 * Set only by init(); execute() checks it, so the defaults are applied once per instance
	 * unless init() is called directly again.
	 */
	private boolean isInitialized= false;
	
	
	public EptPcdGlObjectTransformer() {
	}
	
	public EptPcdGlObjectTransformer(File aEptDir) {
		setEptDir(aEptDir);
	}
	
	public EptPcdGlObjectTransformer(File aEptDir, TransformerFactory aTransformerFactory) {
		setEptDir(aEptDir);
		this.transfomerFactory= aTransformerFactory;
	}
	
	/**
	 * Initializes this tool instance. If this method has not been called, it will be called
	 * automatically during execute().
	 */
	public synchronized void init() throws TransformerConfigurationException {
		if( this.transfomerFactory == null) {
			this.transfomerFactory= TransformerFactory.newInstance();			
		}
		
		if( this.xslResourceName == null) {
			this.xslResourceName= DEFAULT_XSL_RES;
		}
		
		// A table that addXslParam() started already holds the defaults.
		if( this.xslTransformParameterTable == null) {
			this.xslTransformParameterTable= new Hashtable(DEFAULT_XSL_PARAMETER_TABLE);
		}
		this.isInitialized= true;
	}
	
	/**
	 * Mapping tool.
	 * @param args command line arguments: eptDir [-p <name> <value>] [-f xslfile]
	 */
	public static void main(String[] args) {		
		if( args.length < 1) {
			printUsage();
			System.exit(-1);
		}
		
		TransformerFactory tFactory= null;
		
		try {
			tFactory= TransformerFactory.newInstance();
			System.out.println("XSL transformation using factory "+  tFactory.getClass().getName());
		}
		catch(Exception ex) {
			System.err.println("XSL transformer initialization failed:");
			ex.printStackTrace();
			System.exit(-1);
		}
		
		EptPcdGlObjectTransformer mapper= new EptPcdGlObjectTransformer(new File(args[0]), tFactory);
		
		// Options are read only when there are at least three arguments, the directory plus one
		// option and its value; each option consumes the tokens after it by advancing i.
		if( args.length > 2) {
			String pName= null;
			String pValue= null;
			
			for(int i= 1; i < args.length; i++) {
				if( args[i].equals("-p")) {
					try {
						// A missing name or value after -p runs past the end of the array, which
						// is caught below to print usage and exit.
						pName= args[++i];
						pValue= args[++i];
						mapper.addXslParam(pName, pValue);
					}
					catch(IndexOutOfBoundsException ex) {
						System.err.println("XSL transformation parameter expected.");
						printUsage();
						System.exit(-1);				
					}
				}
				else
				if( args[i].equals("-f")) {
					try {
						mapper.setXslFile(new File(args[++i]));
					}
					catch(IndexOutOfBoundsException ex) {
						System.err.println("XSL file parameter expected.");
						printUsage();
						System.exit(-1);				
					}
				}
				else {
					System.err.println("Unexpected parameter: "+ args[i]);
					printUsage();
					System.exit(-1);				
				}
			}	
		}
		
		try {
			System.out.println("Start attribute mapping...");
			long startTs= System.currentTimeMillis();
			
			mapper.execute();
			
			long duration= System.currentTimeMillis()- startTs;
			System.out.print("... finished (");
			System.out.print(duration);
			System.out.println(" ms).");
		}
		catch(Exception ex) {
			System.err.println("... failed:");
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	private static void printUsage() {
		System.err.println("Usage: eptDir [-p <name> <value>] [-f xslfile]");
	}
	
	public void setEptDir(File aDir) {
		this.eptDir= aDir;
	}
	
	public void setTransformerFactory(TransformerFactory aTransformerFactory) {
		this.transfomerFactory= aTransformerFactory;
	}
	
	public void setXslFile(File aXslFile) {
		this.xslFile= aXslFile;
	}
	
	public void addXslParam(String aKey, Object aValue) {
		if( this.xslTransformParameterTable == null) {
			this.xslTransformParameterTable= new Hashtable(DEFAULT_XSL_PARAMETER_TABLE);
		}
		this.xslTransformParameterTable.put(aKey, aValue);
	}
	
	/**
	 * This also removes the defaults, and because the table stays non-null, init() will not put
	 * them back.
	 */
	public void clearXslParams() {
		if( this.xslTransformParameterTable != null) {
			this.xslTransformParameterTable.clear();
		}
	}	
	
	public void setTransfomerFactory(TransformerFactory aTransfomerFactory) {
		this.transfomerFactory= aTransfomerFactory;
	}
	
	public File getEptDir() {
		return this.eptDir;
	}
	
	public TransformerFactory getTransfomerFactory() {
		return this.transfomerFactory;
	}
	
	public File getXslFile() {
		return this.xslFile;
	}
	
	protected String getXslResourceName() {
		return xslResourceName;
	}
	
	protected void setXslResourceName(String xslResourceName) {
		this.xslResourceName= xslResourceName;
	}
	
	/**
	 * Performs transformation.
	 * @throws IOException if any I/O error occurs.
	 * @throws TransformerException if transformation fails.
	 */
	public void execute() throws IOException, TransformerException, 
					TransformerConfigurationException {
		Source xslSource= null;
		InputStream resIs= null;
		File tmpFile= null;
		File xmlStructureFile= null;
		Transformer transformer= null;

		try {
			// Configuration is read, validated and the Transformer built while holding the same
			// instance lock that init() takes; the slow transform and the file swap run outside
			// the lock.
			synchronized(this) {
				if( ! this.isInitialized) {
					this.init();
				}
				
				if( this.eptDir == null) {
					throw new IllegalArgumentException("Missing parameter eptDir");
				}
				else
				if ( ! this.eptDir.exists()) {
					throw new IllegalArgumentException("eptDir "+ this.eptDir + " does not exist.");				
				}
				else
				if( ! this.eptDir.isDirectory()) {
					throw new IllegalArgumentException("eptDir "+ this.eptDir + " must be a directory.");
				}				
				
				xmlStructureFile= new File(this.eptDir, STRUCTURE_FILENAME);
				
				// A directory without this file is not an error: a note is printed and the method
				// returns, and finally has nothing to clean up.
				if( ! xmlStructureFile.exists()) {
					System.out.println(STRUCTURE_FILENAME +" file not found - no PCD GL EPT");
					return;
				}
				
				if( this.xslFile == null) {
					//use default XSL style-sheet
					resIs= getClass().getResourceAsStream(this.xslResourceName);
								
					// getResourceAsStream returns null rather than throwing when the resource is
					// absent.
					if( resIs == null) {
						throw new FileNotFoundException("XSL stylesheet "+ this.xslResourceName + 
								" not found in classpath.");
					}
					
					xslSource= new StreamSource(resIs);
				}
				else {
					if ( ! this.xslFile.exists()) {
						throw new FileNotFoundException("XSL file "+ this.xslFile + " not found.");
					}
					
					if( ! this.xslFile.isFile()) {
						throw new IOException("XSL File "+ this.xslFile + " must be a file.");
					}				
					
					xslSource= new StreamSource(this.xslFile);
				}
				
				transformer= this.transfomerFactory.newTransformer(xslSource);

				String key= null;
				
				// Each table entry, defaults included, becomes a stylesheet parameter; the keys
				// are Strings because addXslParam() only accepts String keys.
				for(Enumeration keyEnum= this.xslTransformParameterTable.keys(); keyEnum.hasMoreElements();) {
					key= (String) keyEnum.nextElement();
					transformer.setParameter(key, this.xslTransformParameterTable.get(key));
				}					
				
				// The temporary name appends .tmp. and the current millisecond count, which places
				// it in the same directory as the target so it can be renamed.
				tmpFile= new File(this.eptDir, STRUCTURE_FILENAME+ ".tmp." + System.currentTimeMillis());
			}
			
			// If the transform throws, tmpFile is still set, so finally deletes any partial output
			// and the original stays untouched.
			doTransform(transformer, xmlStructureFile, tmpFile);
			
			
			// The original is deleted before renaming because File.renameTo can fail when the
			// target exists; if this delete fails, tmpFile stays set and finally removes the
			// transformed copy.
			if( ! xmlStructureFile.delete()) {
				throw new IOException("Failed to rename temporary file to "
						+ STRUCTURE_FILENAME + " file (could not delete target file).");				
			}
			
			if( ! tmpFile.renameTo(xmlStructureFile)) {
				File keptFile= tmpFile;
				tmpFile= null; //the original is gone, keep the transformed content
				throw new IOException("Failed to rename temporary file "+ keptFile + " to "+ 
						STRUCTURE_FILENAME + " file.");
			}
			
			tmpFile= null; //renamed, nothing left to remove
		}
		finally {
			if( resIs != null) {
				try {
					resIs.close();
				}
				catch(Exception ex) {
				}
			}

			// tmpFile is still set here only when the transform or the delete of the original
			// failed after the temporary name was assigned.
			if( (tmpFile != null)
				&& ( ! tmpFile.delete())) {
					System.err.println("Failed to remove temporary file "+ tmpFile);				
			}
		
		}
	}

	/**
	 * Performs transformation from source to result file.
	 */
	public void doTransform(Transformer aTransformer, File aSourceFile, File aTargetFile) 
		throws TransformerException, IOException {
		// StreamSource and StreamResult are built from File objects, so the Transformer opens the
		// source and writes the target itself.
		aTransformer.transform(new StreamSource(aSourceFile), new StreamResult(aTargetFile));		
	}
	
}
