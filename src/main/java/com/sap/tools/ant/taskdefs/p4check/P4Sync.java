package com.sap.tools.ant.taskdefs.p4check;

/**
 *  Runs the "p4 sync" command.
 *
 */
public class P4Sync extends P4Cmd{
	
	/**
	 *	Executes a p4 sync command.
	 *	
	 *	@param cmdOpts 	command options as string
	 *	@param regex	comma separated regexps filtering the output, or null
	 */
	public void execute(String cmdOpts, String regex) {
		// cmdOpts is a file spec with revision, e.g. //depot/a/...@105.
		p4CmdString.append(" sync ").append(cmdOpts);
		super.execute(regex);
	}
}
