/*
 * An Ant task that checks its required attributes and nested classpath, then builds a Java command
 * line that runs the web services proxy generator class and forks it as a separate process. The
 * attribute setters fill the fields before execute runs. execute turns the fields into key=value
 * arguments plus bare flag words and appends them to the shared CommandlineJava. Process output
 * goes to the Ant log, and a failed fork or a non-zero exit code becomes a BuildException.
 */
package com.sap.tools.ant.taskdefs.j2eengine.webservices;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.Path;

/**
 * Container for GenerateProxy tool
 */
public class GenerateProxy extends Task {

  /** Commandline */
  private CommandlineJava commandline = new CommandlineJava();

  private String wsdl;
  private String packageName;
  private File jar;
  /**
   * Defaults to true, so the bare "standalone" flag is passed unless the build file sets it to
   * false.
   */
  private boolean standalone = true;
  /**
   * Both RPC options default to false and are passed as bare flag words only when set to true.
   */
  private boolean rpcStyleMethods = false;
  private boolean rpcInterfaces = false;

  /** Executes GenerateProxy */
  public void execute() throws BuildException {
    if (wsdl == null) {
      throw new BuildException("Required 'wsdl' attribute is missing!");
    }

    if (packageName == null) {
      throw new BuildException("Required 'packageName' attribute is missing!");
    }

    if (jar == null) {
      throw new BuildException("Required 'jar' attribute is missing!");
    }

    // getClasspath stays null until createClasspath has run for a nested classpath element.
    Path classpath = commandline.getClasspath();

    if (classpath == null) {
      throw new BuildException("You must specify a nested <classpath/> element", location);
    }

    // A nested classpath that is present but resolves to no entries is also rejected, for example
    // one whose only fileset matches nothing.
    if (commandline.getClasspath().list().length == 0) {
      throw new BuildException("The nested <classpath/> element must contain any elements", location);
    }

    // Main class of the forked JVM; the arguments added below are its program arguments, not JVM
    // options.
    commandline.setClassname("com.sap.engine.services.webservices.server.ant.GenerateProxy");

    commandline.createArgument().setValue("wsdl=" + wsdl);
    commandline.createArgument().setValue("packageName=" + packageName);
    // The File is concatenated through its toString, so the path is passed as given rather than
    // made absolute.
    commandline.createArgument().setValue("jar=" + jar);
    if (standalone) {
      commandline.createArgument().setValue("standalone");
    }
    if (rpcStyleMethods) {
      commandline.createArgument().setValue("rpcStyleMethods");
    }
    if (rpcInterfaces) {
      commandline.createArgument().setValue("rpcInterfaces");
    }

    // The forked process's standard output is logged at INFO and its error stream at WARN.
    Execute execute = new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN));

    execute.setCommandline(commandline.getCommandline());
    execute.setAntRun(project);

    // -1 is only a placeholder; if execute() throws, the catch below rethrows before the value is
    // read.
    int retVal = -1;

    try {
      retVal = execute.execute();
    }
    catch (IOException e) {
      throw new BuildException("Process fork failed.", e, location);
    }

    // Any non-zero exit code fails the build, negative codes included.
    if (retVal != 0) {
      throw new BuildException("[generateProxy] Generate Proxy failed", location);
    }
  }

  //Attributes accessor

  public void setWsdl(String wsdl) {
    this.wsdl = wsdl;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setJar(File jar) {
    this.jar = jar;
  }

  public void setStandalone(boolean standalone) {
    this.standalone = standalone;
  }

  public void setRpcStyleMethods(boolean rpcStyleMethods) {
    this.rpcStyleMethods = rpcStyleMethods;
  }

  public void setRpcInterfaces(boolean rpcInterfaces) {
    this.rpcInterfaces = rpcInterfaces;
  }

  //Nested element accessor
  public Path createClasspath() {
    // The first call creates the single classpath inside commandline, which lets execute pass its
    // null check. Each further nested classpath element adds another sub-path to it.
    return commandline.createClasspath(project).createPath();
  }

}
