package com.sap.tools.ant.taskdefs.p4check;

/**
 *  Runs the "p4 changes" command.
 *
 */
public class P4Changes extends P4Cmd{
	
	/**
	 *	Executes a p4 changes command.
	 *	
	 *	@param cmdOpts 	command options as string
	 *	@param regex	comma separated regexps filtering the output, or null
	 */
	public void execute(String cmdOpts, String regex) {
		// Appended after the global -c/-p/-u options, so the setters must run first.
		p4CmdString.append(" changes ").append(cmdOpts);
		super.execute(regex);		
	}
}
