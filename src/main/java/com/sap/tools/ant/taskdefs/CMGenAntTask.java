package com.sap.tools.ant.taskdefs;

import com.sap.tc.logging.Location;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.types.Path;

/**
 * This Ant task <code>CMGenAntTask</code> is used to call the CommonModel generator.
 */
public class CMGenAntTask extends GenerationAntTaskBase {
    /**
     * Trace location for this class, derived from its fully qualified name.
     */
    private static final Location TRACE_LOCATION = Location.getLocation(com.sap.tools.ant.taskdefs.CMGenAntTask.class.getName());

  /**
   * Constant defining the name of this Ant task.
   */
  public static final String TASK_NAME = "cmgen";
  
  /**
   * Constant defining the CommonModel generator class that is launched
   * by this Ant task via Reflection at runtime.
   */
  private static final String GENERATOR_CLASS_NAME = "com.sap.commonmodel.generation.ant.GenerationAnt";

  /**
   * The package passed to the generator.
   */
  private String mPackage = "";
  
  /**
   * Specifies the models to be processed.
   */
  private String mModel = "";
  
  /**
   * Creates the <code>CMGenAntTask</code> instance and sets the task name.
   */
  public CMGenAntTask()
  {
    super();
    // The name is set here so log output carries "cmgen" even when the task is created without a
    // taskdef name.
    setTaskName(TASK_NAME);
  }

  /**
   * Executes the task.
   * 
   * @throws BuildException if something goes wrong
   */
  public final void execute() throws BuildException
  {
    // The empty log lines at the start and end of execute frame the generator output in the build
    // log.
    log("");
    
    // Check parameters
    super.checkParameters();
    
    // Create a ClassLoader using the specified classpath to find the CommonModel generator classes
    // to be called from this class via reflection
    Class lGenerationClass = getGeneratorClass(getClasspath(), GENERATOR_CLASS_NAME);

    // Set default values from the generator class if they are not overwritten by an attribute
    setDefaultValues(lGenerationClass);

    
		// The generator gets this task before main runs. The parameter type is resolved through
		// this class's loader, so getMethod finds setAntTask only if the generator class sees the
		// same Task class.
		try {
			// Get and call the method setAntTask(org.apache.tools.ant.Task)
			Method lMethod = lGenerationClass.getMethod("setAntTask", new Class[]{(taskClass == null ? (taskClass = classForName("org.apache.tools.ant.Task")) : taskClass)});
			// setAntTask is called statically, so the generator holds this task in static state
			// until clearAntTask runs.
			lMethod.invoke(null, new Object[]{this});
		} catch (BuildException be) {
		  destroyClassLoader(lGenerationClass);
		  throw be;
		} catch (Exception e) {
          log("[Error]   Method setAntTask(org.apache.tools.ant.Task) of class " + lGenerationClass.getName() + " not found");
          e.printStackTrace();
		  destroyClassLoader(lGenerationClass);
          throw new BuildException("[Error]   Generation failed!");
		}

    // Create the command parameters to be passed to the generator
    Vector lArgumentVector = new Vector();
    
    // Each option is passed as a flag followed by its value. The flag names are read from the
    // generator's public String constants, so they always match the loaded generator. Empty
    // attributes are left out entirely.
    if (getSourcepath().length() > 0) {
      log("[Info]    Property sourcepath: " + getSourcepath());
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_SOURCEPATH"));
      lArgumentVector.add(getSourcepath());
    }
    
    if (getTargetpath().length() > 0) {
      log("[Info]    Property targetpath: " + getTargetpath());
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_TARGETPATH"));
      lArgumentVector.add(getTargetpath());
    }
    
    if (getModel().length() > 0) {
      log("[Info]    Property model: " + getModel());
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_MODEL"));
      lArgumentVector.add(getModel());
    }

    if (getPackage().length() > 0) {
      log("[Info]    Property package: " + getPackage());
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_PACKAGE"));
      lArgumentVector.add(getPackage());
    }
    
    // The test flag is the only option passed without a value.
    if (isTest()) {
      log("[Info]    Property test is true: Test mode is switched on!");
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_TEST"));
    }

    if (getLanguage().length() > 0) {
      log("[Info]    Property language: " + getLanguage());
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_LANGUAGE"));
      lArgumentVector.add(getLanguage());
    } else {
      log("[Info]    Property language: Available languages are automatically determined!");
    }

    if (getAddpaths().length() > 0) {
      log("[Info]    Property addpaths ...");
      // The Path is built only to log each entry; the generator receives the raw addpaths string.
      Path lAddpaths = new Path(project, getAddpaths());
      for (int i = 0; i < lAddpaths.list().length; i++) {
        log("[Info]       " + getFileName(lAddpaths.list()[i])
            + " - " + getFilePath(lAddpaths.list()[i]));
      }
      lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_ADDPATHS"));
      lArgumentVector.add(getAddpaths());
    } else {
      log("[Warning] Optional property addpaths is empty.");
    }
    
    // Copy command parameters into String array
    String[] lArguments = new String[0];
    // toArray with a zero-length String array returns a new String[] of the right size. The cast
    // is needed because the Vector is raw.
    lArguments = (String[]) lArgumentVector.toArray(lArguments);

    // Get and call the Java interface method with the command parameters using reflection
    try {
      Method lMethod = lGenerationClass.getMethod("main", new Class[]{new String[0].getClass()});
      lMethod.invoke(null, new Object[]{lArguments});
    } catch (InvocationTargetException it) {
      clearAntTask(lGenerationClass);
      destroyClassLoader(lGenerationClass);
      // A java.lang.Error raised inside main is rethrown with just its message. Any other cause is
      // logged with its stack trace and reported as a generic failure.
      if (it.getTargetException() != null && it.getTargetException() instanceof Error) {
        throw new BuildException(it.getTargetException().getMessage());
      } else {
        log("[Error]   Calling method main(String[]) of class "
              + lGenerationClass.getName() + " failed");
        it.printStackTrace();
        throw new BuildException("[Error]   Generation failed!");
      }
    } catch (BuildException be) {
      clearAntTask(lGenerationClass);
      destroyClassLoader(lGenerationClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Calling method main(String[]) of class "
            + lGenerationClass.getName() + " failed");
      e.printStackTrace();
      clearAntTask(lGenerationClass);
      destroyClassLoader(lGenerationClass);
      throw new BuildException("[Error]   Generation failed!");
    } 

    // Raise an exception if a generator error has occured
    try {
      // main signals failure through a static error flag rather than an exception. For the boolean
      // method, reflection returns a Boolean.
      Method lMethod = lGenerationClass.getMethod("isErrorIndicator", null);
      Boolean lBoolean = (Boolean) lMethod.invoke(null, null);
      if (lBoolean.booleanValue()) {
        clearAntTask(lGenerationClass);
        destroyClassLoader(lGenerationClass);
        throw new BuildException("[Error]   Generation failed!");      
      } 
    } catch (BuildException be) {
      destroyClassLoader(lGenerationClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Method isErrorIndicator() of class " + lGenerationClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(lGenerationClass);
      throw new BuildException("[Error]   Generation failed!");
    }
    
    // Clear the Ant task instance
    try {
      // Clears the task reference set by setAntTask, so the generator's static state no longer
      // points at this task.
      Method lMethod = lGenerationClass.getMethod("clearAntTask", null);
      lMethod.invoke(null, null);
    } catch (BuildException be) {
      destroyClassLoader(lGenerationClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Method clearAntTask() of class " + lGenerationClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(lGenerationClass);
      throw new BuildException("[Error]   Generation failed!");
    }
    
    // Finally clean up an AntClassLoader instance and remove it from the project
    // as a build listener.
    destroyClassLoader(lGenerationClass);
    
    log("");
  }
  
  /**
   * Returns the generator class.
   * 
   * @param aClasspath a String containing the classpath
   * @param aClassName a String containing the class name
   * @return a Class instance containing the generator class
   * @throws BuildException if something goes wrong
   */
  private Class getGeneratorClass(String aClasspath, String aClassName)
      throws BuildException
  {
    // Create a ClassLoader using the specified classpath to find the CommonModel generator classes
    // to be called from this class via reflection
    ClassLoader lClassLoader = createClassLoader(aClasspath);

    // Reached only when a non-empty classpath produced an AntClassLoader. If loading fails there,
    // the code falls through to this task's own loader.
    if (lClassLoader instanceof AntClassLoader) {
      try {
        Class lClass = lClassLoader.loadClass(aClassName);
        
        // Forces the static initializer to run, so static state exists before any reflective call.
        AntClassLoader.initializeClass(lClass);

        return lClass;
      } catch (ClassNotFoundException e) {
        log("[Warning] Class " + aClassName
              + " could not be loaded from specified classpath");
        e.printStackTrace();
        ((AntClassLoader) lClassLoader).cleanup();
        project.removeBuildListener((BuildListener) lClassLoader);
      }
    }
    
    // Otherwise try to get the class using the own ClassLoader instead.
    try {
      return getClass().getClassLoader().loadClass(aClassName);
    } catch (ClassNotFoundException e) {
        log("[Error]   Class " + aClassName + " could not be loaded");
        e.printStackTrace();
        
        // Clean up an AntClassLoader instance before raising the exception
        destroyClassLoader(getClass());
      throw new BuildException("[Error]   Generation failed!");
    }
  }
  
  /**
   * Creates a ClassLoader using the specified classpath to find the CommonModel generator classes
   * to be called from this class via reflection.
   * 
   * @param aClasspath a String containing the classpath.
   * @return a ClassLoader instance with a given classpath.
   */
  private ClassLoader createClassLoader(String aClasspath) {
    ClassLoader lClassLoader = null;
    if (null != aClasspath && aClasspath.length() > 0) {
      Path lPath = new Path(project, aClasspath);
      log("[Info]    Classpath ...");
      for (int i = 0; i < lPath.list().length; i++) {
        log("[Info]       " + getFileName(lPath.list()[i])
            + " - " + getFilePath(lPath.list()[i]));
      }
      // An AntClassLoader built with a project registers itself as a build listener, which is why
      // destroyClassLoader removes it again. Isolated mode keeps the lookup to the given path.
      lClassLoader = new AntClassLoader(project, lPath);
      ((AntClassLoader) lClassLoader).setIsolated(true);
    } else {
      // An empty or null classpath means the generator must be visible to this task's own loader.
      lClassLoader = getClass().getClassLoader();
    }

    return lClassLoader;
  }
  
  /**
   * Calls clearAntTask of the generator class so its static state no longer references this task.
   */
  private void clearAntTask(Class aClass) {
    try {
      aClass.getMethod("clearAntTask", null).invoke(null, null);
    } catch (Exception e) {
      log("[Error]   Method clearAntTask() of class " + aClass.getName() + " could not be called");
    }
  }

  /**
   * Destroys a ClassLoader like AntClassLoader to free resources.
   * 
   * @param aClass a Class instance containing the class to be cleaned up.
   */
  private void destroyClassLoader(Class aClass) {
    if (aClass.getClassLoader() instanceof AntClassLoader) {
      ((AntClassLoader) aClass.getClassLoader()).cleanup();
      // The cast holds because AntClassLoader implements BuildListener.
      project.removeBuildListener((BuildListener) aClass.getClassLoader());
    }
  }
  
  /**
   * Returns the String value of an attribute from a given class using the method <code>Field.get(Object)</code>.
   * @param aClazz a Class instance containing the class to be used to get the String value of the attribute.
   * @param aAttributeName a String containing the name of the attribute to be evaluated.
   * @throws BuildException if something goes wrong.
   * @return a String containing the String value of the required attribute.
   */
  private String getStringConstantValue(Class aClazz, String aAttributeName) throws BuildException {
    String lString = null;
    try {
      Field lField = aClazz.getField(aAttributeName);
      // Only public static fields are read, hence the null instance. A missing field or a
      // non-String value ends the build.
      lString = (String) lField.get(null);
    } catch (Exception e) {
      log("[Error]   Attribute " + aAttributeName + " of class " + aClazz.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(aClazz);
      throw new BuildException("[Error]   Generation failed!");
    }

    return lString;
  }
  
  /**
   * Sets the vendor from the generator class if it has not been set.
   */
  private void setDefaultValues(Class aClass)
  throws BuildException
  {
    // The vendor starts as "", so an empty vendor is the unset one.
    if (getVendor().length() == 0) {
      setVendor(getStringConstantValue(aClass, "DEFAULT_VENDOR"));
    }
  }

  /**
   * Returns the package attribute.
   */
  private String getPackage() {
    return mPackage;
  }

  /**
   * Returns the model attribute.
   */
  private String getModel() {
    return mModel;
  }

  /**
   * Sets the package attribute.
   */
  public final void setPackage(String aPackage) {
    // Null is ignored, so the getters never return null and the length checks in execute are
    // always safe.
    if (null != aPackage) {
      mPackage = aPackage;
    }
  }
  
  /**
   * Sets the model attribute.
   */
  public final void setModel(String aModel) {
    if (null != aModel) {
      mModel = aModel;
    }
  }

    /**
     * Caches the Task class after the first lookup in execute.
     */
    static Class taskClass;

	static Class classForName(String className) {
      try {
	    return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A missing Task class is turned into an Error, so it is not caught by execute's Exception
        // handlers.
        throw new NoClassDefFoundError(e.getMessage());
      }
	}
}
