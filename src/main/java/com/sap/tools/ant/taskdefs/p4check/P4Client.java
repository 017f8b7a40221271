package com.sap.tools.ant.taskdefs.p4check;

/**
 *  Runs the "p4 client" command.
 *
 */
public class P4Client extends P4Cmd{
	
	/**
	 *	Executes a p4 client command.
	 *	
	 *	@param cmdOpts 	command options as string
	 *	@param regex	comma separated regexps filtering the output, or null
	 */
	public void execute(String cmdOpts, String regex) {
		// With "-o" the client spec is printed, and the regex keeps only wanted lines.
		p4CmdString.append(" client ").append(cmdOpts);
		super.execute(regex);
	}
}
