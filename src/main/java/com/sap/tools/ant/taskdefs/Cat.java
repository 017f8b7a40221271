/*
 * Concatenates a list of files from one source directory into a single destination file, copying
 * them line by line. The setters collect the attributes, and execute validates them before writing
 * each file in the order it was listed.
 */
package com.sap.tools.ant.taskdefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * This task is an Ant Replacement for the UNIX Shell Command for concatenating files "cat"
 * Syntax is 
 * <cat srcdir="[directory]" destfile="[output file]" appendfile="[file1],[file2]...">
 */

public class Cat extends MatchingTask {

    /**
     * If this stays null, new File(null, destFile) resolves destFile on its own, relative to the
     * working directory.
     */
    protected File destDir = null;    
    protected String destFile = null;
    protected File srcDir = null;
    protected int verbosity = Project.MSG_VERBOSE;
    /**
     * Holds the file names in the order they were given, duplicates included, so a name listed
     * twice is copied twice.
     */
    protected Vector appendList = new Vector();
    
    /**
     * Sets directory attribute. ("dest")
     */
    public void setDestdir(File dest) {
        destDir = dest;
    }

    /**
     * Sets destination file attribute. ("dest")
     */
    public void setDestfile(String dest) {
        destFile = dest;
    }

    /**
     * Sets Srcdir attribute. ("source")
     */
    public void setSrcdir(File srcDir) {
        this.srcDir = srcDir;
    }

    /**
     * Sets appendfile attribute('file1,file2,file3')
     * @param appends file attribute.
     */
    public void setAppendfile(String appends) {
        if (appends == null || appends.length() <= 0) {
            throw new BuildException("Specify at least one Appendfile: appendFile attribute must be set!.");
        }
        else {
            // Both comma and space are delimiters and empty tokens are dropped, so "a.txt,
            // b.txt,,c.txt" yields three names. Each call adds to the list built by earlier calls.
            StringTokenizer tok = new StringTokenizer(appends, ", ", false);
            while (tok.hasMoreTokens()) {
                appendList.addElement(tok.nextToken());
            }
        }
    }

    
    /**
     * verbose attribute affects the verbosity (debug) level Ant uses to print messages.
     */
    public void setVerbose(boolean verbose) {
        if (verbose) {
            verbosity = Project.MSG_INFO;
        }
        else {
            verbosity = Project.MSG_VERBOSE;
        }
    }
    /**
     * @see Task#execute()
     */
    public void execute() throws BuildException {
        PrintWriter out = new PrintWriter(System.out, true);
        BufferedWriter myWriter = null;
        // Throws before any file is touched, so a bad srcdir or missing destfile leaves the
        // destination unchanged.
        validateAttributes();
        
        try {
            File target = new File(destDir, destFile);
            // FileWriter truncates or creates the target here, before any append file has been
            // checked.
            myWriter = new BufferedWriter(new FileWriter(target));
            for (int i=0; i < appendList.size(); i++) {
                String sAppName = (String) appendList.get(i);
                File myFile = new File(srcDir, sAppName);
                // Each file is checked just before it is copied, so a missing third file aborts
                // after the first two are already written to the target.
                if(!myFile.exists() || !myFile.canRead()) {
                    throw new BuildException("Append file: " + myFile.getName() + " does not exist or cannot be accessed");
                }
                BufferedReader rin = new BufferedReader(new FileReader(myFile));
                String line = "";
                // readLine strips each line terminator and newLine writes the platform separator.
                // As a result, a last line without a terminator gains one, and CRLF input becomes
                // LF on Unix.
                while (null != (line = rin.readLine())) {
                    myWriter.write(line);
                    myWriter.newLine();
                }
                rin.close();
            }
            myWriter.flush();
            myWriter.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            out.println("FileNotFoundException occured");
            throw new BuildException("Error while creating source/de file does not exist or cannot be accessed");
        }
        catch (IOException e) {
            e.printStackTrace();
            out.println("IOException occured");
            throw new BuildException("Read/Write operation failed");
        }
        finally {
            // Runs after the normal close as well; closing an already closed BufferedWriter has no
            // effect, so this only matters on the exception paths.
            if (myWriter != null) {
                try {
                    myWriter.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes sure we don't have an null in critical places
     */
    protected void validateAttributes() throws BuildException {

        if (srcDir == null) {
            throw new BuildException("Specify at least one source file: source attribute must be set!.");
        }
        if (destFile == null) {
            throw new BuildException("Specify at least one destination file: dest attribute must be set!.");
        }
        // Only the source directory is checked here; each append file is checked later, inside
        // execute.
        if (!srcDir.exists() || !srcDir.canRead()) {
            throw new BuildException("Source file does not exist or cannot be accessed");
        }
    }

}
