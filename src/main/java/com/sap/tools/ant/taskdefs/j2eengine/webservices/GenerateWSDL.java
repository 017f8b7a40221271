/*
 * An Ant task that validates a jar, an output dir and a nested classpath, then forks a Java
 * process running the WSDL generator class with arguments built from its attributes. Optional
 * string attributes are trimmed by their setters and passed only when non-empty. wsURI and
 * wsLocalName must be given together or not at all. Process output goes to the Ant log, and a
 * failed fork or a non-zero exit code fails the build.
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
 * Container for GenerateWSDL tool
 */
public class GenerateWSDL extends Task {

  /** Commandline */
  private CommandlineJava commandline = new CommandlineJava();
  private File jar;
  private File dir;
  /**
   * Empty by default, so no style argument is sent unless the attribute holds non-blank text.
   */
  private String style = "";
  private String hostAddress = "";
  /**
   * Defaults to true, so the bare "sapMode" flag is sent unless the build file disables it.
   */
  private boolean sapMode = true;
  /**
   * Paired with wsLocalName: execute rejects either one when it is set without the other.
   */
  private String wsURI = null;
  private String wsLocalName = null;

  /** Validates the set of arguments */
  private void validate() throws BuildException{
    Path classpath = commandline.getClasspath();
    if (classpath == null) {
      throw new BuildException("You must specify a nested <classpath/> element", location);
    }
    if (commandline.getClasspath().list().length == 0) {
      throw new BuildException("The nested <classpath/> element must contain any elements", location);
    }
    if (jar == null){
      throw new BuildException("Required 'jar' attribute is missing");
    }
    if (dir == null){
      throw new BuildException("Required 'dir' attribute is missing");
    }
  }

  /** Executes GenerateWSDL */
  public void execute() throws BuildException {
    validate();

    commandline.setClassname("com.sap.engine.services.webservices.server.ant.GenerateWSDL");
    // Both paths are made absolute, so the forked process does not resolve them against its own
    // working directory.
    commandline.createArgument().setValue("jar=" + jar.getAbsolutePath());
    commandline.createArgument().setValue("dir=" + dir.getAbsolutePath());
    // setStyle trims its value, so an attribute made only of spaces becomes empty here and is
    // omitted.
    if (style != null && style.length() > 0){
      commandline.createArgument().setValue("style=" + style);
    }
    if (sapMode){
      commandline.createArgument().setValue("sapMode");
    }
    if (hostAddress != null && hostAddress.length() > 0){
      commandline.createArgument().setValue("hostAddress=" + hostAddress);
    }
    // Example: wsURI="urn:a" with no wsLocalName throws; with both set, two arguments are added;
    // with neither set, none are added.
    if (wsURI!=null && wsURI.length()>0) {
      commandline.createArgument().setValue("wsURI=" + wsURI);
      if (wsLocalName!=null && wsLocalName.length()>0) {
        commandline.createArgument().setValue("wsLocalName=" + wsLocalName);
      } else {
        throw new BuildException("wsURI specified without wsLocalName", location);
      }
    } else {
      if (wsLocalName!=null && wsLocalName.length()>0) {
        throw new BuildException("wsLocalName specified without wsURI", location);
      }
    }

    // Standard output is logged at INFO and the error stream at WARN.
    Execute execute = new Execute(new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN));
    execute.setCommandline(commandline.getCommandline());
    execute.setAntRun(project);
    int retVal = -1;
    try {
      retVal = execute.execute();
    } catch(IOException e){
      throw new BuildException("Process fork failed.", e, location);
    }
    // Any non-zero exit code fails the build.
    if (retVal != 0){
      throw new BuildException("[generateWSDL] Generate WSDL failed", location);
    }
  }

  //Attributes accessor

  public void setJar(File jar){
    this.jar = jar;
  }

  public void setStyle(String style){
    // Trimming keeps surrounding whitespace out of the argument and makes blank text count as
    // unset.
    this.style = style.trim();
  }

  public void setSapMode(boolean sapMode){
    this.sapMode = sapMode;
  }

  public void setDir(File dir){
    this.dir = dir;
  }

  public void setHostAddress(String hostAddress){
    this.hostAddress = hostAddress.trim();
  }

  public void setWsURI(String wsURI){
    // Trimmed so that a blank value counts as unset in the pairing check in execute.
    this.wsURI = wsURI.trim();
  }
  
  public void setWsLocalName(String name){
    this.wsLocalName = name.trim();
  }
  //Nested element accessor
  public Path createClasspath(){
    // The first call creates the classpath that validate requires; later nested elements add more
    // sub-paths to it.
    return commandline.createClasspath(project).createPath();
  }

}
