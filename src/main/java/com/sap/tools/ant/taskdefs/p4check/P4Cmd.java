package com.sap.tools.ant.taskdefs.p4check;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.perl.MalformedPerl5PatternException;
import org.apache.oro.text.perl.Perl5Util;
import org.apache.tools.ant.BuildException;

/**
 *  Base class that executes a Perforce command.
 *
 */
public class P4Cmd {
	// Constants
	protected static final String CMD_NAME = "p4";
			
	// Variables
	protected Vector stdOut = new Vector();
	protected Vector stdErr = new Vector();
	/**
	 * One command line per instance. Setters append global options and a subclass's execute
	 * appends the subcommand, so setters go first and execute runs once.
	 */
	protected StringBuffer p4CmdString = new StringBuffer(CMD_NAME);
	protected boolean verbose = false;

	/**
	 *	Executes a command.
	 *	
	 *	@param regexps	Regular expressions: a comma separated list of 
	 *				Perl5 regular expressions as defined in
	 *				org.apache.oro.text.regex.Perl5Matcher.
	 * 				The command's output will be returned only on 
	 *				lines matching a regex. If no match results 
	 *				then output is empty. 
	 */
	public void execute(String regexps) throws BuildException {
		Process process = null;
		BufferedReader isIn;
		BufferedReader isErr;
		String line = "";
		StringBuffer error;

		try {
			if (verbose) System.out.println("\t" + p4CmdString.toString());
			// Runtime.exec(String) splits the command on whitespace, so a view, client or path
			// containing spaces becomes separate arguments.
			process = Runtime.getRuntime().exec(p4CmdString.toString());
			isIn = new BufferedReader(new InputStreamReader(process.getInputStream()));
			isErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			error = new StringBuffer("Problems executing "	+ CMD_NAME	+ " command: " + p4CmdString.toString() + "\n");

			// Standard error is read on its own thread while standard output is read.
			final BufferedReader errReader = isErr;
			final StringBuffer errText = error;
			Thread errThread = new Thread() {
				public void run() {
					try {
						String errLine = readLine(errReader, null);
						while (errLine != null) {
							errText.append(errLine).append("\n");
							stdErr.addElement(errLine);
							errLine = readLine(errReader, null);
						}
					} catch (IOException e) {
						// Nothing to do.
					}
				}
			};
			errThread.start();

			line = readLine(isIn, regexps);
			while (line != null) {
				stdOut.addElement(line);
				line = readLine(isIn, regexps);
			}

			try {
				errThread.join();
				process.waitFor();
			} catch (InterruptedException e) {
				// Nothing to do.
			}

			// A non-zero exit turns the collected error lines into the exception message.
			if (process.exitValue() != 0) {
				throw new BuildException(error.toString());
			}

		} catch (IOException e) {
			throw new BuildException("Problems executing " + CMD_NAME	+ " command: " + p4CmdString.toString() + "\n        (" + e + ")");
		} finally {
			if (process != null) {
				try {
					process.getOutputStream().close();
					process.getInputStream().close();
					process.getErrorStream().close();
				} catch (IOException e) {
					// Nothing to do.
				}
				process.destroy();
			}
		}
	}
	/**
	 *	Reads a line and verifies if it matches the regexps.
	 *	
	 *	@return A line or null if no line is available or no match can be found
	 */
	protected String readLine(BufferedReader reader, String regexps)	throws IOException, BuildException {

		boolean match = false;
		Perl5Util pu = new Perl5Util();
		String line = reader.readLine();

		// With null regexps every line is returned as read.
		if (regexps != null) {
			try {
				while (line != null && !match) {

					// Patterns are split on commas, so none may contain a comma. Each is wrapped
					// in slashes for Perl5Util, and the first match returns the line.
					StringTokenizer st = new StringTokenizer(regexps, ",");

					while (st.hasMoreTokens() && !match) {
						match = pu.match("/" + st.nextToken() + "/", line);
					}
					// if not a match skip to the next line
					line = match ? line : reader.readLine();
				}
			} catch (MalformedPerl5PatternException e) {
				throw new BuildException("[warning] Error processing regexp on line: " + line);
			}
		}
		return line;
	}
	/**
	 *	Return errors from command as a vector.
	 *	
	 *	@return A vector containing errors from command.
	 */	
	public Vector getStdErr() {
		return stdErr;
	}
	/**
	 *	Return output from command as a vector.
	 *	
	 *	@return A vector containing output from command.
	 */	
	public Vector getStdOut() {
		return stdOut;
	}
	/*
	 *   	Set Methods
	 */
	public void setP4Port(String p4Port) {
		// A null or empty value leaves the option out of the command.
		if (p4Port == null || "".equals(p4Port)) {
		} else {
			p4CmdString.append(" -p ").append(p4Port);
		}
	}
	public void setP4User(String p4User) {
		if (p4User == null || "".equals(p4User)) {
		} else {
			p4CmdString.append(" -u ").append(p4User);
		}
	}
	public void setP4Client(String p4Client) {
		if (p4Client == null || "".equals(p4Client)) {
		} else {
			p4CmdString.append(" -c ").append(p4Client);
		}
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}    	
}
