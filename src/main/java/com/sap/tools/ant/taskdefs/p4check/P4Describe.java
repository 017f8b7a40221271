package com.sap.tools.ant.taskdefs.p4check;

/**
 *  Runs the "p4 describe" command.
 *
 */
public class P4Describe extends P4Cmd{
	
	/**
	 *	Executes a p4 describe command.
	 *	
	 *	@param cmdOpts 	command options as string
	 *	@param regex	comma separated regexps filtering the output, or null
	 */
	public void execute(String cmdOpts, String regex) {
		// "-s" leaves out the diffs, printing only the description and file list.
		p4CmdString.append(" describe -s ").append(cmdOpts);
		super.execute(regex);
	}
}
