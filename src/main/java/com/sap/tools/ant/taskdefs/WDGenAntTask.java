/*
 * Runs an external code generator class from an Ant build by reflection. The class is loaded from
 * an optional classpath. The task hands itself to the generator and turns its string attributes
 * into a command-line array of flag and value pairs, where each flag's text is read from a public
 * constant of the generator class. It then calls the generator's static main method and checks its
 * static error indicator. The required order is setAntTask, main, isErrorIndicator and then
 * clearAntTask. Every exit path cleans up the class loader if it is an AntClassLoader.
 */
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
 * WebDynpro Generation task
 */
public class WDGenAntTask extends GenerationAntTaskBase {

  /**
   * The name of this task
   */
  public final static String TASK_NAME = "wdgen";
  
  /** 
   * The name of the generation class 
   */
  private final static String GENERATOR_CLASS_NAME = "com.sap.webdynpro.generation.ant.GenerationAnt";

  /** 
   * The package to be used for the generation
   */
  private String mPackage = "";

  /**
   * The component to be used for the generation
   */
  private String mComponent = "";
  
  /**
   * The component interface definition to be used for the generation
   */
  private String mComponentInterfaceDefinition = "";
  
  /**
   * The model to be used for the generation
   */
  private String mModel = "";

  public WDGenAntTask() {
    // The literal matches TASK_NAME.
    setTaskName("wdgen");
  }

  public final void execute() throws BuildException { 
    log("");
    super.checkParameters();
    
    // Any attribute checks in the base class run first, so the generator is only loaded once those
    // checks pass.
    Class genClass = getGeneratorClass(getClasspath(), GENERATOR_CLASS_NAME);
    
    // This must run before the arguments are built, because the deployment block reads getVendor.
    // An unset vendor takes the generator's DEFAULT_VENDOR value.
    setDefaultValues(genClass);
    
    // set the current task in the generator
    try {
      // The Task class is looked up once and cached in the static antTaskClass field for later
      // calls. setAntTask must take exactly org.apache.tools.ant.Task as its parameter type, or
      // getMethod fails.
      Method m =
        genClass.getMethod(
          "setAntTask",
          antTaskClass == null ? (antTaskClass = classForName("org.apache.tools.ant.Task")) : antTaskClass);
      // setAntTask is static, so a null receiver is passed. The generator's static state keeps
      // this task until clearAntTask is called.
      m.invoke(null, new Object[] { this });
    } catch (BuildException be) {
      destroyClassLoader(genClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Method setAntTask(org.apache.tools.ant.Task) of class " + genClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(genClass);
      throw new BuildException("[Error]   Generation failed!");
    }
    
    // specify command-line parameters for the generator class
    Vector inputCommandParameters = new Vector();
    if (getSourcepath().length() > 0) {
      log("[Info]    Property sourcepath: " + getSourcepath());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_SOURCEPATH"));
      inputCommandParameters.add(getSourcepath());
    }
    if (getTargetpath().length() > 0) {
      log("[Info]    Property targetpath: " + getTargetpath());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_TARGETPATH"));
      inputCommandParameters.add(getTargetpath());
    }
    if (isDeployment()) {
      // apply deployment-relevant parameters
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_DEPLOYMENT"));
      if (getArchivename().length() > 0) {
        log("[Info]    Property archivename: " + getArchivename());
        inputCommandParameters.addElement(getStringConstantValue(genClass, "COMMAND_PARAMETER_ARCHIVE_NAME"));
        inputCommandParameters.addElement(getArchivename());
      }
      if (getVendor().length() > 0) {
        log("[Info]    Property vendor: " + getVendor());
        inputCommandParameters.addElement(getStringConstantValue(genClass, "COMMAND_PARAMETER_VENDOR"));
        inputCommandParameters.addElement(getVendor());
      }
      if (getDcname().length() > 0) {
        log("[Info]    Property dcname: " + getDcname());
        inputCommandParameters.addElement(getStringConstantValue(genClass, "COMMAND_PARAMETER_DC_NAME"));
        inputCommandParameters.addElement(getDcname());
      }
    }
    if (getComponent().length() > 0) {
      log("[Info]    Property component: " + getComponent());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_COMPONENT"));
      inputCommandParameters.add(getComponent());
    }
    if (getComponentinterfacedefinition().length() > 0) {
      log("[Info]    Property componentinterfacedefinition: " + getComponentinterfacedefinition());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_COMPONENT_INTERFACE_DEFINITION"));
      inputCommandParameters.add(getComponentinterfacedefinition());
    }
    if (getModel().length() > 0) {
      log("[Info]    Property model: " + getModel());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_MODEL"));
      inputCommandParameters.add(getModel());
    }
    if (getPackage().length() > 0) {
      log("[Info]    Property package: " + getPackage());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_PACKAGE"));
      inputCommandParameters.add(getPackage());
    }
    if (isTest()) {
      log("[Info]    Property test is true: Test mode is switched on!");
      // The test flag is passed on its own, with no value after it.
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_TEST"));
    }
    if (getLanguage().length() > 0) {
      log("[Info]    Property language: " + getLanguage());
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_LANGUAGE"));
      inputCommandParameters.add(getLanguage());
    } else {
      log("[Info]    Property language: Available languages are automatically determined!");
    }
    if (getAddpaths().length() > 0) {
      log("[Info]    Property addpaths ...");
      // The path is split here only to log its elements. The generator gets the original unsplit
      // string.
      Path inputPath = new Path(project, getAddpaths());
      int i;
      for (i = 0; i < inputPath.list().length; i++) {
        log("[Info]       " + getFileName(inputPath.list()[i]) + " - " + getFilePath(inputPath.list()[i]));
      }
      inputCommandParameters.add(getStringConstantValue(genClass, "COMMAND_PARAMETER_ADDPATHS"));
      inputCommandParameters.add(getAddpaths());
    } else {
      log("[Warning] Optional property addpaths is empty.");
    }
    
    String[] commandLineArgs = new String[0];
    // toArray with a typed String[0] returns a correctly typed String[] of the vector's size.
    commandLineArgs = (String[]) inputCommandParameters.toArray(commandLineArgs);
    
    // launch generation class
    try {
      // The arguments array is wrapped in an Object[] so that it reaches main as its single
      // parameter. Otherwise invoke would spread it as separate arguments.
      Method m = genClass.getMethod("main", new String[0].getClass());
      m.invoke(null, new Object[] { commandLineArgs });
    } catch (InvocationTargetException it) {
      clearAntTask(genClass);
      destroyClassLoader(genClass);
      // When the generator throws an Error, its message becomes the build failure text. Any other
      // exception gets a stack trace and a generic message.
      if ((it.getTargetException() != null) && (it.getTargetException() instanceof Error)) {
        throw new BuildException(it.getTargetException().getMessage());
      } else {
        log("[Error]   Calling method main(String[]) of class " + genClass.getName() + " failed");
        it.printStackTrace();
        throw new BuildException("[Error]   Generation failed!");
      }
    } catch (BuildException be) {
      clearAntTask(genClass);
      destroyClassLoader(genClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Calling method main(String[]) of class " + genClass.getName() + " failed");
      e.printStackTrace();
      clearAntTask(genClass);
      destroyClassLoader(genClass);
      throw new BuildException("[Error]   Generation failed!");
    }
    
    // check error indicator
    try {
      // The generator reports errors through this static flag after main returns, so a normal
      // return from main does not by itself mean success.
      Method m = genClass.getMethod("isErrorIndicator");
      Boolean errorIndicator = (Boolean) m.invoke(null);
      if (errorIndicator.booleanValue()) {
        clearAntTask(genClass);
        destroyClassLoader(genClass);
        throw new BuildException("[Error]   Generation failed!");
      }
    } catch (BuildException be) {
      destroyClassLoader(genClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Method isErrorIndicator() of class " + genClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(genClass);
      throw new BuildException("[Error]   Generation failed!");
    }

    // remove the generation tool as ANT object
    try {
      // Clearing the task reference on success keeps the generator's static state from holding
      // this task after execute ends.
      Method m = genClass.getMethod("clearAntTask");
      m.invoke(null);
    } catch (BuildException be) {
      destroyClassLoader(genClass);
      throw be;
    } catch (Exception e) {
      log("[Error]   Method clearAntTask() of class " + genClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(genClass);
      throw new BuildException("[Error]   Generation failed!");
    }

    // The loader is released only after every reflective call, because genClass depends on it.
    destroyClassLoader(genClass);
    
    log("");
  }

  // -----------------------------------------------------------------------
  // private methods
  // -----------------------------------------------------------------------

  /**
   * Load the generator class.
   */
  private Class getGeneratorClass(String classpath, String classFqn) throws BuildException {
    // try to find the classes through classloader
    ClassLoader cl = createClassLoader(classpath);
    // An isolated AntClassLoader is tried first. If it cannot find the class, it is cleaned up and
    // unregistered, and the task's own loader is tried.
    Class result = null;
    // try to force AntClassLoader to load the class if it is the desired classloader
    if (cl instanceof AntClassLoader) {
      try {
        result = cl.loadClass(classFqn);
        // force static initialization of the loaded class
        AntClassLoader.initializeClass(result);
        return result;
      } catch (ClassNotFoundException e) {
        // not found -> try again with default classpath
        log("[Warning] Class " + classFqn + " could not be loaded from specified classpath");
        e.printStackTrace();
        ((AntClassLoader) cl).cleanup();
        // AntClassLoader is a build listener. It is removed from the project so the project does
        // not keep the discarded loader.
        project.removeBuildListener((BuildListener) cl);
      }
    }
    try {
      // This fallback is also the only path when no classpath is given, since createClassLoader
      // then returns this same loader.
      result = getClass().getClassLoader().loadClass(classFqn);
    } catch (ClassNotFoundException e) {
      log("[Error]   Class " + classFqn + " could not be loaded");
      e.printStackTrace();
      // This only releases something if the task's own loader is an AntClassLoader.
      destroyClassLoader(getClass());
      throw new BuildException("[Error]   Generation failed!");
    }
    return result;
  }

  private ClassLoader createClassLoader(String classpath) {
    // A null or empty classpath uses the loader that loaded this task. Otherwise each path element
    // is logged and a new loader is built for the path.
    if (classpath != null && classpath.length() > 0) {
      Path inputPath = new Path(project,classpath);
      log("[Info]    Classpath ...");
      int i;
      for (i = 0; i < inputPath.list().length; i++) {
        log("[Info]       " + getFileName(inputPath.list()[i]) + " - " + getFilePath(inputPath.list()[i]));
      }
      AntClassLoader loader = new AntClassLoader(project, inputPath);
      // With isolation on, classes missing from the given path are not taken from the parent
      // loader. A generator found on the classpath therefore comes from that path.
      loader.setIsolated(true);
      return(loader);
    } else {
      return(getClass().getClassLoader());
    }
  }

  /**
   * Calls clearAntTask of the generator class so its static state no longer references this task.
   */
  private void clearAntTask(Class pClass) {
    try {
      // This is used only on paths that are already failing, so errors are only logged. An
      // exception here would hide the first failure.
      pClass.getMethod("clearAntTask").invoke(null);
    } catch (Exception e) {
      log("[Error]   Method clearAntTask() of class " + pClass.getName() + " could not be called");
    }
  }

  private void destroyClassLoader(Class pClass) {
    // Loaders that are not AntClassLoaders, such as the task's own loader, are left alone.
    if ((pClass.getClassLoader() instanceof AntClassLoader)) {
      ((AntClassLoader)pClass.getClassLoader()).cleanup();
      project.removeBuildListener((BuildListener)pClass.getClassLoader());
    }
  }
  
  private String getStringConstantValue(Class pClass, String pConstantName) throws BuildException {
    try {
      // The constant must be a public static String field of the generator. A missing field, or a
      // non-String value (through the cast), fails the build after the loader is released.
      Field f = pClass.getField(pConstantName);
      return (String) f.get(null);
    } catch (Exception e) {
      log("[Error]   Attribute " + pConstantName + " of class " + pClass.getName() + " not found");
      e.printStackTrace();
      destroyClassLoader(pClass);
      throw new BuildException("[Error]   Generation failed!");
    }
  }
    
  private void setDefaultValues(Class pClass) throws BuildException {
    // A null or empty vendor is replaced by the generator's DEFAULT_VENDOR constant. An explicit
    // vendor is kept.
    if ((this.getVendor()==null) || (this.getVendor().length() == 0)) this.setVendor(getStringConstantValue(pClass, "DEFAULT_VENDOR"));
  }

  private String getPackage() {
    return mPackage;
  }
  
  private String getComponent() {
    return mComponent;
  }

  private String getComponentinterfacedefinition() {
    return mComponentInterfaceDefinition;
  }

  private String getModel() {
    return mModel;
  }

  // -----------------------------------------------------------------------
  // public methods (setters for parameters)
  // -----------------------------------------------------------------------

  /**
   * Set the package to be used for the generation.
   */
  public final void setPackage(String pPackage) {
    // A null value is ignored, so the field keeps its previous value, which starts as "". An empty
    // value leaves that parameter out of the generator call.
    if (pPackage != null) {
      mPackage = pPackage;
    }
  }

  /**
   * Set the component to be used for the generation.
   */
  public final void setComponent(String pComponent) {
    if (pComponent != null) {
      mComponent = pComponent;
    }
  }

  /**
   * Set the component interface definition to be used for the generation.
   */
  public final void setComponentinterfacedefinition(String pComponentInterfaceDefinition) {
    if (pComponentInterfaceDefinition != null) {
      mComponentInterfaceDefinition = pComponentInterfaceDefinition;
    }
  }

  /**
   * Set the model to be used for the generation.
   */
  public final void setModel(String pModel) {
    if (pModel != null) {
      mModel = pModel;
    }
  }
  
  /**
   * These are lazily filled caches of Class objects, filled through classForName.
   */
  static Class wdGenAntTaskClass;
  static Class antTaskClass;
  /**
   * The trace location is named after this class's fully qualified name, taken from the cached
   * Class object.
   */
  private final static Location TRACE_LOCATION = Location.getLocation(
    (WDGenAntTask.wdGenAntTaskClass == null
      ? (WDGenAntTask.wdGenAntTaskClass = classForName("com.sap.tools.ant.taskdefs.WDGenAntTask"))
      : WDGenAntTask.wdGenAntTaskClass).getName());

  static Class classForName(String pClassName) {
    try {
      // A ClassNotFoundException becomes a NoClassDefFoundError, which is unchecked. This lets the
      // method run inside static field initializers and expressions.
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
      
}
