package com.sap.tools.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.FileSet;

/** This task calls the class com.sap.sql.sqlj.tools.ClassMapper for mapping
  *
  */

public class ClassMapper extends Task {

    /**
     * The commandline representation that is handed over to the execute()
     */
    private CommandlineJava commandline = new CommandlineJava();

    private String includes = null; //pattern for class files
    private String  clazzFile = null; // name of the file that contains the profile
    private String javaFile = null; // name of the file that contains the java class
    private File srcDir = null; // directory with the java files
    private File clazzDir = null; // directory with the class files

    public ClassMapper() {
        Properties p = System.getProperties();
        String cp = p.getProperty("java.class.path");
        commandline.setVm("java");
        // The child JVM gets the classpath of the JVM running Ant, so it can find the mapper
        // class.
        commandline.createVmArgument().setValue("-classpath");
        commandline.createVmArgument().setValue(cp);
        commandline.setClassname("com.sap.sql.sqlj.tools.ClassMapper");
    }

    /**
     * sets the name of the java file
     * @param aJavaFile
     */
    public void setSrcfile(String aJavaFile) {
        javaFile = aJavaFile;
    }

    /**
     * sets the name of the class file
     * @param aClazzFile
     */
    public void setDestfile(String aClazzFile) {
        clazzFile = aClazzFile;
    }

    /***
     * sets the source directory
     * @param aSrcDir The source Directory to set
     */
    public void setSrcdir(File aSrcDir) {
        srcDir = aSrcDir;
    }

    /**
     * @param aIncludes The includes to set.
     */
    public void setIncludes(String aIncludes) {
        includes = aIncludes;
    }

    /**
     * @param aClazzDir The clazzDir to set.
     */
    public void setDestdir(File aClazzDir) {
        clazzDir = aClazzDir;
    }
    
    /**
     * Executes the task.
     */
    public void execute() throws BuildException {
        // Single-file mode applies only when both file names are set and neither directory is.
        // Arguments are passed as the class file followed by the java file.
        if (clazzFile != null && javaFile != null && srcDir == null && clazzDir == null) {           
            commandline.createArgument().setValue(clazzFile);
            commandline.createArgument().setValue(javaFile);
            // log the call to log(.).
            log(commandline.toString(), Project.MSG_VERBOSE);
            //run the cm
            int err = run(commandline.getCommandline());
            // Only a positive exit code fails the task.
            if (err > 0) {
                throw new BuildException("ClassMapper failed with rc "+err);
            }
        } else {
            // Any other mix of attributes is rejected. Directory mode requires both directories
            // and neither file name.
            if (clazzFile != null || javaFile != null || srcDir ==null || clazzDir == null) {
                throw new BuildException("Please specify classfile and javafile or " +
                "srcdir and classdir");
            } else {
                FileSet fs = new FileSet();
                fs.setDir(clazzDir);
                fs.setIncludes(includes);
                DirectoryScanner ds = fs.getDirectoryScanner(project);
                String[] files = ds.getIncludedFiles();
                if (files.length == 0) {
                    throw new BuildException("No class found");
                }
                for (int j=0;j<files.length;j++) {
                    if (files[j].lastIndexOf(".class") < 0) {
                        continue;
                    }
                    File clazz = null;
                    commandline.createArgument().setValue(clazzDir.getAbsolutePath()+"/"+files[j]);
                    String clazzfileName = files[j];
                    // cut .class
                    StringBuffer sb = new StringBuffer(clazzfileName.substring(0,clazzfileName.lastIndexOf(".class")));
                    String javaFile = sb.toString()+".java";
                    commandline.createArgument().setValue(srcDir+"/"+javaFile);
                    //        log the call to log(.).
                    log(commandline.toString(), Project.MSG_VERBOSE);
                    log(files[j]+":", Project.MSG_INFO);
                    //run the class mapper
                    int err = run(commandline.getCommandline());
                    if (err > 0) {
                        throw new BuildException("ClassMapper failed with rc "+err);
                    }
                    //                   init again for new arguments and new filename
                    commandline = new CommandlineJava();
                    commandline.setVm("java");
                    commandline.createVmArgument().setValue("-classpath");
                    commandline.createVmArgument().setValue(System.getProperty("java.class.path"));
                    commandline.setClassname("com.sap.sql.sqlj.tools.ClassMapper");
                }
            }
        }
    }

    private int run(String[] command) throws BuildException{
        // Child output is logged at INFO and error output at WARN. The null watchdog means no
        // timeout.
        Execute exe = new Execute(new LogStreamHandler(this,Project.MSG_INFO, Project.MSG_WARN), null);
        exe.setAntRun(project);
        exe.setCommandline(command);
        try {
            // Returns the process exit code; only an IOException becomes a BuildException.
            return exe.execute();
        } catch  (IOException e) {
            throw new BuildException(e);
        }
    }
}
