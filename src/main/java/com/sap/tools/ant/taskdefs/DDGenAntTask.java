/*
 * Runs a dictionary generator class inside this Ant build and turns its outcome into build success
 * or failure. execute first checks the base parameters, then loads the generator through an
 * isolated AntClassLoader on the configured classpath, falling back to this task's own loader. It
 * hands this task to the generator's static setAntTask and builds a flag-and-value argument array
 * from the task attributes. It then calls the static main, reads isErrorIndicator, and calls
 * clearAntTask. Every exit path ends in destroyClassLoader, which releases the loader when it is
 * an AntClassLoader.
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

public class DDGenAntTask extends GenerationAntTaskBase {

    // ///////////////////////////////////////////////////////////
    // Class Variables

    /**
     * TRACE_LOCATION is the logging location for all trace messages.
     */
    private static final Location TRACE_LOCATION = Location.getLocation((
            DDGenAntTask.ownClass == null
            ? (DDGenAntTask.ownClass = DDGenAntTask.classForName("com.sap.tools.ant.taskdefs.DDGenAntTask"))
            : DDGenAntTask.ownClass
    ).getName());

    /**
     * Name of generation class
     */
    private static final String GENERATOR_CLASS_NAME = "com.sap.dictionary.generation.ant.GenerationAnt";

    /**
     * Command (USE)
     */
    public static final String TASK_NAME = "ddgen";

    /**
     * Custom attributes (USE)
     */
    private String mPackage = "";
    /**
     * The attribute fields start as "" so that execute can test length() > 0 to skip attributes
     * that were never set.
     */
    private String mDbTable = "";
    private String mSimpleType = "";
    private String mStructure = "";

    /**
     * Lazily filled cache of this class's Class object, used once while initializing
     * TRACE_LOCATION.
     */
    static Class ownClass;
    /**
     * Lazily filled cache of org.apache.tools.ant.Task, used as the exact parameter type when
     * looking up setAntTask.
     */
    static Class taskClass;

    // ///////////////////////////////////////////////////////////
    // New Construstor

    public DDGenAntTask() {
        // Gives the task the "ddgen" name used in Ant log output, whatever name it was declared
        // under.
        this.setTaskName(TASK_NAME);
    }

    // ///////////////////////////////////////////////////////////
    // Action Methods

    /**
     * Executes the task.
     */
    public final void execute() throws BuildException {

        // Logs an empty line to separate this task's output; the last line of execute does the
        // same.
        log("");

        // Check basic parameters
        super.checkParameters();

        // Get specific GenerationClass
        Class lGenerationClass = getGeneratorClass(getClasspath(), GENERATOR_CLASS_NAME);

        // Set default vaules
        setDefaultValues(lGenerationClass);

        // Pass AntTask
        try {
            // getMethod matches parameter types by identical Class objects, so the generator's
            // setAntTask must take the Task class seen by this class's loader.
            Method lMethod = lGenerationClass.getMethod("setAntTask",
                                                        new Class [] { taskClass == null
                                                                       ? (taskClass = DDGenAntTask.classForName("org.apache.tools.ant.Task"))
                                                                       : taskClass
                                                        });
            // A null receiver means setAntTask must be static, so the generator keeps the task in
            // static state until clearAntTask is called.
            lMethod.invoke(null, new Object [] {this});
        } catch (BuildException be) {
            destroyClassLoader(lGenerationClass);
            throw be;
        } catch (Exception e) {
            // Any reflection failure lands here and is logged as "not found", including an
            // exception thrown inside setAntTask and wrapped in InvocationTargetException.
            log("[Error]   Method setAntTask(org.apache.tools.ant.Task) of class " + lGenerationClass.getName() + " not found");
            e.printStackTrace();
            destroyClassLoader(lGenerationClass);
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }

        // Set specific Arguments
        Vector lArgumentVector = new Vector();

        // sourcepath
        if (getSourcepath().length() > 0) {
            log("[Info]    Property sourcepath: " + getSourcepath());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_SOURCEPATH"));
            lArgumentVector.add(getSourcepath());
        }

        // targetpath
        if (getTargetpath().length() > 0) {
            log("[Info]    Property targetpath: " + getTargetpath());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_TARGETPATH"));
            lArgumentVector.add(getTargetpath());
        }

        // deployment
        if (isDeployment()) {
            // Deployment passes only its flag; archivename, vendor and dcname are logged here but
            // are not put in the argument array.
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_DEPLOYMENT"));
            if (getArchivename().length() > 0) {
                log("[Info]    Property archivename: " + getArchivename());
            }
            if (getVendor().length() > 0) {
                log("[Info]    Property vendor: " + getVendor());
            }
            if (getDcname().length() > 0) {
                log("[Info]    Property dcname: " + getDcname());
            }
        }

        // simpletype
        if (getSimpletype().length() > 0) {
            log("[Info]    Property simpleType: " + getSimpletype());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_SIMPLE_TYPE"));
            lArgumentVector.add(getSimpletype());
        }

        // structure
        if (getStructure().length() > 0) {
            log("[Info]    Property structure: " + getStructure());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_STRUCTURE"));
            lArgumentVector.add(getStructure());
        }

        // dbtable
        if (getDbtable().length() > 0) {
            log("[Info]    Property dbTable: " + getDbtable());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_DB_TABLE"));
            lArgumentVector.add(getDbtable());
        }

        // package
        if (getPackage().length() > 0) {
            log("[Info]    Property package: " + getPackage());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_PACKAGE"));
            lArgumentVector.add(getPackage());
        }

        // test
        if (this.isTest()) {
            log("[Info]    Property test is true: Test mode is switched on!");
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_TEST"));
        }

        // language
        if (this.getLanguage().length() > 0) {
            log("[Info]    Property language: " + getLanguage());
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_LANGUAGE"));
            lArgumentVector.add(getLanguage());
        } else {
            log("[Info]    Property language: Available languages are automatically determined!");
        }

        // addpaths
        if (getAddpaths().length() > 0) {
            log("[Info]    Property addpaths ...");
            // The addpaths string is parsed as an Ant path only to log each entry; the generator
            // receives the raw string.
            Path lAddpaths = new Path(project, getAddpaths());
            for (int i = 0; i < lAddpaths.list().length; i++) {
                log("[Info]       " + getFileName(lAddpaths.list()[i]) + " - " + getFilePath(lAddpaths.list()[i]));
            }
            lArgumentVector.add(getStringConstantValue(lGenerationClass, "COMMAND_PARAMETER_ADDPATHS"));
            lArgumentVector.add(getAddpaths());
        } else {
            log("[Warning] Optional property addpaths is empty.");
        }

        // Translate vector to array
        String[] lArguments = new String[0];
        // Passing a zero-length String array makes toArray return a new String[] sized to the
        // vector.
        lArguments = (String[]) lArgumentVector.toArray(lArguments);

        // Call generator
        try {
            // main is looked up by the String[] class and invoked statically. Wrapping lArguments
            // in an Object[] makes the whole array the single argument.
            Method lMethod = lGenerationClass.getMethod("main", new Class [] {(new String[0]).getClass()});
            lMethod.invoke(null, new Object [] {lArguments});
        } catch (InvocationTargetException it) {
            // clearAntTask runs before the loader is destroyed so that the generator's static
            // state is reset while its class is still usable.
            clearAntTask(lGenerationClass);
            destroyClassLoader(lGenerationClass);
            // An Error thrown by main becomes a BuildException that carries only its message. Any
            // other exception thrown by main is logged with its stack trace and reported as a
            // generic failure.
            if (it.getTargetException() != null && (it.getTargetException() instanceof Error)) {
                throw new BuildException(it.getTargetException().getMessage());
            }
            log("[Error]   Calling method main(String[]) of class " + lGenerationClass.getName() + " failed");
            it.printStackTrace();
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        } catch (BuildException be) {
            clearAntTask(lGenerationClass);
            destroyClassLoader(lGenerationClass);
            throw be;
        } catch (Exception e) {
            log("[Error]   Calling method main(String[]) of class " + lGenerationClass.getName() + " failed");
            e.printStackTrace();
            clearAntTask(lGenerationClass);
            destroyClassLoader(lGenerationClass);
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }

        // isErrorIndication
        try {
            // isErrorIndicator is a static no-argument method. A true result means main finished
            // without throwing but still reported a failure.
            Method lMethod = lGenerationClass.getMethod("isErrorIndicator", new Class[0]);
            Boolean lBoolean = (Boolean) lMethod.invoke(null, new Object[0]);
            if (lBoolean.booleanValue()) {
                clearAntTask(lGenerationClass);
                destroyClassLoader(lGenerationClass);
                throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
            }
        } catch (BuildException be) {
            destroyClassLoader(lGenerationClass);
            throw be;
        } catch (Exception e) {
            log("[Error]   Method isErrorIndicator() of class " + lGenerationClass.getName() + " not found");
            e.printStackTrace();
            destroyClassLoader(lGenerationClass);
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }

        // Clear AntTask
        try {
            // Reached only when generation succeeded; failure paths call clearAntTask before they
            // release the loader.
            Method lMethod = lGenerationClass.getMethod("clearAntTask", new Class[0]);
            lMethod.invoke(null, new Object[0]);
        } catch (BuildException be) {
            destroyClassLoader(lGenerationClass);
            throw be;
        } catch (Exception e) {
            log("[Error]   Method clearAntTask() of class " + lGenerationClass.getName() + " not found");
            e.printStackTrace();
            destroyClassLoader(lGenerationClass);
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }

        // Release the class loader once the generation is done
        destroyClassLoader(lGenerationClass);

        log("");
    }

    // ///////////////////////////////////////////////////////////
    // Specific Help Methods

    /**
     * Gets specific generator class either from given classpath or, if that fails,
     * from the class loader of this task
     */
    private Class getGeneratorClass(String classpath, String className) throws BuildException {
        // A non-empty classpath yields a new AntClassLoader; an empty or null one yields this
        // task's own loader, so the branch below is skipped.
        ClassLoader lClassLoader = createClassLoader(classpath);
        Class lClass;

        if (lClassLoader instanceof AntClassLoader) {
            try {
                lClass = lClassLoader.loadClass(className);
                // initializeClass forces the static initialization of the generator class at this
                // point, before any of its methods are called.
                AntClassLoader.initializeClass(lClass);
                return lClass;
            } catch (ClassNotFoundException e) {
                log("[Warning] Class " + className + " could not be loaded from specified classpath");
                e.printStackTrace();
                ((AntClassLoader) lClassLoader).cleanup();
                project.removeBuildListener((BuildListener) lClassLoader);
            }
        }

        try {
            // The fallback searches the loader that loaded this task, which covers runs without a
            // classpath attribute.
            lClass = this.getClass().getClassLoader().loadClass(className);
            return lClass;
        } catch (ClassNotFoundException e) {
            log("[Error]   Class " + className + " could not be loaded");
            e.printStackTrace();
            destroyClassLoader(this.getClass());
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }
    }

    /**
     * Creates class loader
     */
    private ClassLoader createClassLoader(String classpath) {
        ClassLoader lClassLoader = null;
        // Generation Tool
        if (classpath != null && classpath.length() > 0) {
            // The classpath string is resolved against the project, and each entry is logged by
            // file name and path.
            Path lPath = new Path(project, classpath);
            log("[Info]    Classpath ...");
            for (int i = 0; i < lPath.list().length; i++) {
                log("[Info]       " + getFileName(lPath.list()[i]) + " - " + getFilePath(lPath.list()[i]));
            }
            // Isolated mode makes the loader look up classes in lPath rather than delegating to
            // its parent first.
            lClassLoader = new AntClassLoader(project, lPath);
            ((AntClassLoader) lClassLoader).setIsolated(true);
        } else // Development
        {
            lClassLoader = this.getClass().getClassLoader();
        }
        return lClassLoader;
    }

    /**
     * Calls clearAntTask of the generator class so its static state no longer references this task.
     */
    private void clearAntTask(Class clazz) {
        try {
            // Failures are only logged, so the caller can still destroy the loader and throw its
            // own BuildException.
            clazz.getMethod("clearAntTask", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            log("[Error]   Method clearAntTask() of class " + clazz.getName() + " could not be called");
        }
    }

    /**
     * Destroy class loader
     */
    private void destroyClassLoader(Class clazz) {
        // Only AntClassLoaders are released; a class from any other loader leaves that loader
        // untouched.
        if (clazz.getClassLoader() instanceof AntClassLoader) {
            // Release resources of class loader!!!
            ((AntClassLoader) clazz.getClassLoader()).cleanup();
            // Do not listen for build events any more!!!
            project.removeBuildListener((BuildListener) clazz.getClassLoader());
        }
    }

    /**
     * Gets constant value of class
     */
    private String getStringConstantValue(Class classObject, String constantName) throws BuildException {
        try {
            // getField finds public fields only, and get(null) needs a static field. A missing
            // field, a non-static field or a non-String value all end in the catch block, which
            // releases the loader and fails the build.
            Field lField = classObject.getField(constantName);
            return (String) lField.get(null);
        } catch (Exception e) {
            log("[Error]   Attribute " + constantName + " of class " + classObject.getName() + " not found");
            e.printStackTrace();
            destroyClassLoader(classObject);
            throw new org.apache.tools.ant.BuildException("[Error]   Generation failed!");
        }
    }

    /**
     * Set default value
     */
    private void setDefaultValues(Class classObject) throws BuildException {
        // Vendor
        if (this.getVendor() == null || this.getVendor().length() == 0) {
            // The vendor starts as "", so an empty vendor is replaced by DEFAULT_VENDOR.
            this.setVendor(getStringConstantValue(classObject, "DEFAULT_VENDOR"));
        }
    }

    // ///////////////////////////////////////////////////////////
    // Specific Getter and Setter

    private String getPackage() {
        return mPackage;
    }

    private String getSimpletype() {
        return mSimpleType;
    }

    private String getStructure() {
        return mStructure;
    }

    private String getDbtable() {
        return mDbTable;
    }

    public void setPackage(String packageName) {
        // The setters ignore null, so the fields stay non-null for the length() checks in execute.
        if (packageName != null) {
            mPackage = packageName;
        }
    }

    public final void setSimpletype(String simpleType) {
        if (simpleType != null) {
            mSimpleType = simpleType;
        }
    }

    public final void setStructure(String structure) {
        if (structure != null) {
            mStructure = structure;
        }
    }

    public final void setDbtable(String dbTable) {
        if (dbTable != null) {
            mDbTable = dbTable;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside field initializers and expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cl) {
            throw new NoClassDefFoundError(cl.getMessage());
        }
    }
}
