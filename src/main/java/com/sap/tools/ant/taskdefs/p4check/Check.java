package com.sap.tools.ant.taskdefs.p4check;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.SendEmail;

/**
 *  The p4Check task checks Perforce for new changelists since last 
 *  invocation, mails a report on them and copies the new changes to the
 *  specified client workspace if desired.
 *
 *  <p>
 *  <b>Known issues:</b>
 *  <ul>
 *     <li>When specifying a p4ViewsFile the views have to be
 *  	   absolute (//depot/project/...).
 *  </ul>
 *  <p>
 *  <b>Function:</b>
 *  <ul>
 *    <li>After a sync an info file is created under the client workspace
 *        root containing data on the last sync.
 *  </ul>
 *
 *  <p>
 * <b>Parameters:</b></p>
 *
 * <p><table cellspacing="4" cellpadding="4" border="1">
 *   <tr>
 *     <th align="center" valign="top"><b>Name</b></td>
 *     <th align="center" valign="top"><b>Type</b></td>
 *     <th align="center" valign="top"><b>Description</b></td>
 *     <th align="center" valign="top"><b>Req.</b></td>
 *     <th align="center" valign="top"><b>Def.</b></td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">p4Port</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The host and port of an P4 server.
 *                                   See the Perforce documentation.</td>
 *     <td align="center" valign="top">yes</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">p4View</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">A P4 view. All new checkins which satisfy
 *                                   this view will be returned. See the 
 *                                   Perforce documentation for allowed views.</td>
 *     <td align="center" valign="top">yes</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">p4ViewsFile</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">A file containing a list of P4 views,
 *                                  one per line. Blank lines and lines
 *                                  starting with # are ignored. Each view
 *                                  will be checked for new checkins.</td>
 *     <td align="center" valign="top">yes (if p4View not </br>specified)</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 * 	<tr>
 *     <td align="left" valign="top">from</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The mail sender.</td>
 *     <td align="center" valign="top">yes</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">mailhost</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The host of the mail server.</td>
 *     <td align="center" valign="top">no</td>
 *     <td align="center" valign="top"><i>mailhost.example</i></td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">subject</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The maill subject.</td>
 *     <td align="center" valign="top">no</td>
 *     <td align="center" valign="top"><i>P4 check&nbsp;</i></td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">toList</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The mail recipient's list.</td>
 *     <td align="center" valign="top">yes</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">file</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The filename that will store 
 *                                   the latest check data.</td>
 *     <td align="center" valign="top">yes</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">p4User</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The user to sync the data.</td>
 *     <td align="center" valign="top">no</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>  
 *   <tr>
 *     <td align="left" valign="top">p4Client</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">The client specification used to synch</td>
 *     <td align="center" valign="top">yes (if sync is set)</td>
 *     <td valign="top">&nbsp;</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">maxClsToCheck</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top"> The max number of changes to check.</td>
 *     <td align="center" valign="top">no</td>
 *     <td align="center" valign="top">50</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">verbose</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top"> Print additional status output.</td>
 *     <td align="center" valign="top">no</td>
 *     <td align="center" valign="top">false</td>
 *   </tr>
 *   <tr>
 *     <td align="left" valign="top">sync</td>
 *     <td align="left" valign="top">String</td>
 *     <td align="left" valign="top">Unless &quot;no&quot; or &quot;false&quot;
 *                                                 all new checkins
 *                                                 will be copied(synced) to the
 *                                                 client defined by parameter
 *                                                 p4Client</td>
 *     <td align="center" valign="top">no</td>
 *     <td align="center" valign="top">false</td>
 *   </tr>
 *  </table>
 *  </p>
 *
 *  <p>
 * <b>Examples:</b><br> </p>
 *
 *  <p><table border="1" cellspacing="4" cellpadding="4">
 *  <tr><td valign="top">
 *  <pre>
 * &lt;property file=&quot;ant-build.properties&quot;&gt;
 *
 * &lt;target name=&quot;checkSRC&quot; &gt;
 * 		&lt;p4check p4Port=&quot;${PerforceServer}&quot;
 * 				 p4View=&quot;//depot/JakartaTree/...&quot;
 * 				 p4ViewsFile=&quot;${WornBuildFile}&quot;
 * 			     p4Client=&quot;ant_build&quot;
 * 				 p4User=&quot;ant&quot;
 * 				 file=&quot;${SRCcheckDataFile}&quot;
 *				 maxClsToCheck=&quot;200&quot;
 *				 verbose=&quot;true&quot;
 * 				 mailhost=&quot;${MailHost}&quot;
 * 				 from=&quot;${MailFrom}&quot;
 * 				 toList=&quot;${MailToList}&quot;
 * 				 subject=&quot;new CL submitted&quot;/&gt;
 *	&lt;target&gt;
 *  </pre>
 *                 </td></tr>
 *          </table></p>
 */
public class Check extends Task {
    // Constants
    protected static final String SYNC_INFO_FILE = "syncinfo.txt";
    protected static final String DEF_MAIL_HOST = "mailhost.example";
    protected static final String DEF_MAIL_SUBJECT = "P4 check";
    /**
     * Passed to "p4 changes -m" as text and never parsed here. It also limits how far back a run
     * can look for the last recorded changelist.
     */
    protected static final String DEF_CLS_TO_CHECK = "50";
    protected static final String FILE_HEADER_INFO = "\n#Automatically generated file, please do not delete or edit!\n#";
    protected static final String MAIL_HEADER_INFO = "[info] This mail was generated automatically, please do not respond!\n";
    protected static final String OPTION_NO        = "no";
    protected static final String OPTION_FALSE     = "false";
    
    // Variables
    protected StringBuffer p4info = new StringBuffer(MAIL_HEADER_INFO);  
    /**
     * Newest changelist found by the latest getNewChangesFromP4 call. It is shared across views,
     * and execute only reads it after that call returns true, which always sets it.
     */
    protected String highestCl = "";
    protected String p4Port;
    protected String p4User;
    protected String p4Client;
    protected String p4View;
    protected String p4ViewsFile;
    protected boolean useViewsFile;
    protected boolean sync = false;
    protected String subject;
    protected String toList;
    protected String from;
    protected String mailhost;
    protected String maxClsToCheck;
    protected String file;
    protected boolean verbose;
    /**
     * Set once per task instance, so every report, mail and info file from one run carries the
     * same time.
     */
    protected String timestamp;
    
    /**
     * Filled by getClientInfo from "p4 client -o" output. Both stay empty unless the task
     * syncs.
     */
    protected String p4ClientName;
    protected String p4ClientRoot;

    /**
     *   Constructor Check
     */
    public Check() {

        p4Port = "";
        p4View = "";
        p4ViewsFile = "";
        p4User = "";
        p4Client = "";
        from = "";
        mailhost = DEF_MAIL_HOST;
        subject = DEF_MAIL_SUBJECT;
        toList = "";
        p4ClientName = "";
        p4ClientRoot = "";
        file = "";
        maxClsToCheck = DEF_CLS_TO_CHECK;
        useViewsFile = false;
        verbose = false;
        timestamp = (new Date(System.currentTimeMillis())).toString();
    }
	/**
	 *    Execute
	 *
	 *    @throws BuildException If the configuration is incomplete or a p4 command failed
	 */
	public void execute() {

		// Validate data
		if (file == null || "".equals(file)) {
			throw new BuildException("You must specify the \"file\" parameter");
		}

		// Syncing needs a named client because the files are written under that client's root.
		if (sync) {
			if (p4Client == null || "".equals(p4Client)) {
				throw new BuildException("To sync the data a p4Client must be specified");
			}
			getClientInfo();
			log("Client name: " + p4ClientName);
			log("Client root: " + p4ClientRoot);
			log("");
		}

		// Must run before useViewsFile is read, because validateP4Data sets it. A non-empty p4View
		// always wins over p4ViewsFile.
		if (!validateP4Data()) {
			throw new BuildException(
				"You must specify P4 config data (p4Port, p4View or p4ViewsFile)");
		}

		if (!validateMailData()) {
			throw new BuildException("You must specify mail config data (from, toList)");
		}

		Vector views = null;

		if (useViewsFile) {
			views = getP4Views(new File(p4ViewsFile));
		} else {
			views = new Vector(1);
			views.add(p4View);
		}

		// Reached when the views file holds only blank or comment lines.
		if (views.isEmpty()) {
			throw new BuildException("No P4 view specified");
		}

		Iterator it = views.iterator();
		String view = "";

		// Each view is checked, synced and mailed on its own. A BuildException from one view ends
		// the task before later views are checked.
		while (it.hasNext()) {
            view = (String) it.next();
			log("Checking view: " + view);

			// Returns false on the first check of a view, which only records the newest
			// changelist, so that run neither syncs nor mails.
			if (getNewChangesFromP4(view)) {
				if (sync) {
					log("Sync new changes with CL " + highestCl);
					// Syncs to the newest changelist found, e.g. //depot/a/...@105.
					syncViewToCl(view, highestCl);
					p4info.append("[info] Changes were synced to ").append(p4ClientRoot);
					p4info.append(" using P4 client '").append(p4ClientName).append("'\n");
					p4info.append("[info]\n");
				    p4info.append("[info] Done.\n");
					String viewPath = getPathFromView(view);
					// Example: root /ws and view //depot/a/... give /ws/depot/a/syncinfo.txt. The
					// view path already starts with a separator, so none is added between root and
					// path.
					String infoFilePath = new StringBuffer(p4ClientRoot).append(viewPath).append(File.separator).append(SYNC_INFO_FILE).toString();
					try {
						log("Writing info file: " + infoFilePath);
						writeSyncInfoToFile(infoFilePath, view, highestCl);
					} catch (IOException e) {
						throw new BuildException("Error writing to file: "	+ infoFilePath	+ " (" + e + ")");
					}
				}
				// Mailed only when new changes were found for this view.
				sendMail(p4info.toString());
			}
			// Reset so the next view's mail does not repeat this view's report.
			p4info = new StringBuffer(MAIL_HEADER_INFO);
			log("");
		}
	}
    /**
     *   Send mail
     */
    protected void sendMail(String info) {
        // setProject and init come before the setters, so the nested task is bound to this project
        // before it is configured and run.
        SendEmail mail = new SendEmail();

        mail.setProject(getProject());
        mail.init();

        mail.setTaskName("p4check");
        mail.setFrom(from);

        mail.setToList(toList);

        mail.setMailhost(mailhost);
        mail.setSubject(subject);

        mail.setMessage(p4info.toString());

        mail.execute();
    }
    /**
     *   Validate if P4 options were specified
     *
     *   @return   True if all mandatory p4 config data was defined
     */
    protected boolean validateP4Data() {

        // Check for mandatory P4 options
        if (p4Port == null || "".equals(p4Port)) {
            return false;
        }

        // Side effect: an empty p4View with a given p4ViewsFile switches execute to reading views
        // from that file.
        if (p4View == null || "".equals(p4View)) {
            if (p4ViewsFile == null || "".equals(p4ViewsFile)) {
                return false;
            } else {
                useViewsFile = true;
            }
        }

        return true;
    }
    /**
     *   Validate if mail options were specified
     *
     *   @return   True if all mandatory mail config data was specified
     */
    protected boolean validateMailData() {

        // Check for mail options
        if (from == null || "".equals(from)) {
            return false;
        }

        if (toList == null || "".equals(toList)) {
            return false;
        }

        return true;
    }
    /** 
     *   Write all information on the last check, i.e. the last synced changes
     *
     *   @param file        Path of the info file
     *   @param view        The synced P4 view
     *   @param changelist  The changelist the view was synced to
     *   @throws java.io.IOException  If the file cannot be written
     */
    protected void writeSyncInfoToFile(String file, String view,
    									String changelist) throws IOException {
    	
        // Overwrites any earlier info file. The content is the run timestamp, then "View: ..." and
        // "Synced with changelist: ..." lines.
        File infoFile = new File(file);
        FileWriter fw = new FileWriter(infoFile);
        StringBuffer info = new StringBuffer(timestamp); 
		info.append("\nView: ").append(view);
        info.append("\nSynced with changelist: ").append(changelist);
        info.append("\n");
        
        if (!infoFile.exists()) {
			infoFile.createNewFile();
        }
        
        fw.write(info.toString());
        fw.close();
    }
    /**
     *   Get Path from P4 view. Return path specified by view.
     *
     *   @param view String defining a P4 view. Must not be relative!
     *   @return   Path defined by the view in a filesystem.
     */
    protected String getPathFromView(String view) {
		// Examples: "//depot/a/..." gives "/depot/a". "//depot/a/b.c" falls back to its directory
		// "//depot/a", which also gives "/depot/a".
		StringBuffer path = new StringBuffer(getNormalizedView(view));
		
		if (!view.endsWith("...")) {
			int index = view.lastIndexOf("/");
			path = new StringBuffer(view.substring(0, index));			
		}

		// drop the first of the two leading slashes of the depot path
		path.deleteCharAt(0);		
		// Converts to platform separators so the result can be appended to the client root as a
		// file path.
		return path.toString().replace('/', File.separatorChar);
    }
    /**
     *   Obtain client name and client root
     */
    protected void getClientInfo() {
    	Vector output = null;
        StringTokenizer tk = null;
        String cmdOpts = "-o";
        String line = "";
        
        P4Client p4client = new P4Client();
        p4client.setP4Client(p4Client);
        p4client.setP4Port(p4Port);
        p4client.setP4User(p4User);
        // "p4 client -o" prints the client spec, and the comma-separated filter keeps only the
        // Root: and Client: lines.
        p4client.execute(cmdOpts, "^\\s*Root:\\s+,^\\s*Client:\\s+"); // regex Root: , Client:
        log(p4client.getStdErr(),"\t\t");
        output = p4client.getStdOut();
        if (output != null && !output.isEmpty()) {
            Iterator it = output.iterator();
            while (it.hasNext()) {
                line = ((String)it.next()).trim();
                tk = new StringTokenizer(line);
                // Drops the "Root:" or "Client:" label; the next token is the value.
                tk.nextToken();

                // The filter guarantees each line starts with one of the two labels, so the first
                // letter is enough to tell them apart.
                if (line.startsWith("R") || line.startsWith("r")) { // Root
                    p4ClientRoot = tk.nextToken();
                } else if (line.startsWith("C") || line.startsWith("c")) { // Client
					p4ClientName = tk.nextToken(); 
                }
            }
        }
    }
    /**
     *   Sync all P4View to a Perforce changelist
     *
     *   @param view String defining the P4 view
     *   @param changelist String defining a changelist
     */
    protected void syncViewToCl(String view, String changelist) {
    	
    	String cmdOpts = new StringBuffer(view).append("@").append(changelist).toString();
    	
		P4Sync p4sync = new P4Sync();
		p4sync.setP4Client(p4Client);
		p4sync.setP4Port(p4Port);
		p4sync.setP4User(p4User);
		p4sync.setVerbose(verbose);
		p4sync.execute(cmdOpts, null);
    	
        if (verbose) {
			log(p4sync.getStdOut(),"\t\t");
        	log(p4sync.getStdErr(),"\t\t");
        }
    }
    /**
     *   Get the new changes registered in Perforce for given view
     *
     *   @return     True if new changes were found
     *   @throws     BuildException  If the check data file cannot be accessed or P4 returns no changes
     */
    protected boolean getNewChangesFromP4(String view) throws BuildException {
    	
        Vector vecChanges = new Vector();
        Vector vecChangeDesc = new Vector();
        boolean foundNewChanges = false;
        File tmpFile = null;
        Properties lastChanges = new Properties();
        // -1 means no earlier check is recorded for this view.
        int lastCL = -1;

        //Header of info email and console output
        p4info.append("[info]\n");

        // Try to read in file with data of last p4 check
        tmpFile = new File(file);

        // A missing data file is created empty, which makes this an initial check for the view.
        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                throw new BuildException("Error creating file "
                        + tmpFile.getAbsolutePath());
            }
        } else {
            try {
                FileInputStream in = new FileInputStream(tmpFile);
                try {
                    lastChanges.load(in);
                } finally {
                    in.close();
                }

                //get the changelist of the last check
                String cl = 
                    lastChanges.getProperty(
                        new StringBuffer(p4Port).append(":").append(getNormalizedView(view)).toString());

                lastCL = cl != null ? Integer.parseInt(cl) : lastCL;
            } catch (Exception e) {
                throw new BuildException("Error reading file "
                        + tmpFile.getAbsolutePath() + "(" + e + ")");
            }
        }

        // Prepare information for mail and output
        p4info.append("[info] Date         : ").append(timestamp);
        p4info.append("\n");
        p4info.append("[info] Perforce port: ").append(p4Port);
        p4info.append("\n");
        p4info.append("[info] Perforce view: ").append(view);
        p4info.append("\n[info]\n");

        // Start checking
        // Format of P4 changes cmd: p4 changes [ -m max ] [ -l ] [-s] [file]...
        
        String cmdOpts = new StringBuffer("-m ").append(maxClsToCheck).append(" ").append(view).toString();
        
		// Runs e.g. "p4 changes -m 50 //depot/a/...". p4 lists the newest changelist first, and
		// the code below relies on that order.
		P4Changes p4Changes = new P4Changes();
		p4Changes.setP4Client(p4Client);
		p4Changes.setP4Port(p4Port);
		p4Changes.setP4User(p4User);
		p4Changes.setVerbose(verbose);
		p4Changes.execute(cmdOpts, null);

        vecChanges =  p4Changes.getStdOut();

        // Even a view with no submitted changes ends the task here.
        if (vecChanges.isEmpty()) {
			log(p4Changes.getStdErr(),"\t\t");
            throw new BuildException("No changes available from P4");
        }

        // If lastCl is set compare found changes with last check and take only the new ones
        if (lastCL != -1) {
            int cl = 0;
            int clIndex = -1;
            int size = vecChanges.size();
            boolean found = false;

            // Scans from newest down to the recorded changelist. Example: lines 105, 104, 103, 100
            // with lastCL 103 stop at clIndex 2, so the first two lines are new. If lastCL is the
            // newest, clIndex stays 0 and nothing is new.
            do {
                clIndex++;
                cl = Integer.parseInt(getClFromLine((String) vecChanges
                        .elementAt(clIndex)));
                found = (cl == lastCL);
            } while ((clIndex < (size-1)) && !found);

            // check if last scanned cl is more than the oldest one found 
            // but found only newer ones
            if (!found && (cl > lastCL)) { 
                // Every listed change is newer than the recorded one, so all lines count as new.
                // Further new changes may lie beyond maxClsToCheck, hence the warning.
                clIndex = size;
                found = true;
                p4info.append("[warning] More then ").append(maxClsToCheck);
                p4info.append("(maxClsToCheck) changes have been submitted since last check.\n[info]\n");
            }

            // update highestCl-info and information for mail and log
            if (found && clIndex > 0) {
                p4info.append("[info] New change(s) since change ");
                p4info.append(lastCL);
                p4info.append(" was checked in:\n[info]\n");

                String strCl = "";
                String curLine = "";

                // Each new changelist is described separately, newest first.
                for (int i = 0; i < clIndex; i++) {
                    curLine = (String) vecChanges.elementAt(i);
                    strCl = getClFromLine(curLine);
                    
					P4Describe p4Describe = new P4Describe();
					p4Describe.setP4Client(p4Client);
					p4Describe.setP4Port(p4Port);
					p4Describe.setP4User(p4User);
					p4Describe.setVerbose(verbose);
					// Keeps only the file lines of the describe output.
					p4Describe.execute(strCl,"^\\.\\.\\. //"); // find files starting with ... //
					
                    vecChangeDesc = p4Describe.getStdOut();

                    p4info.append("[info] ").append(curLine).append(":\n");

                    if (!vecChangeDesc.isEmpty()) {
						ListIterator it = vecChangeDesc.listIterator();
                        while(it.hasNext()) {
							p4info.append("[info] \t").append(it.next()).append("\n");
						}
                    } else {
                        p4info.append("[waring] \t No description available for this changelist!");
                    }
                    p4info.append("[info]\n");
                }

                // The first line is the newest changelist. It becomes both the stored value and
                // the sync target.
                highestCl = getClFromLine((String) vecChanges.firstElement());

                // add newest checkin CL no. to properties list
                lastChanges.setProperty(
                    new StringBuffer(p4Port).append(":").append(getNormalizedView(view)).toString(), highestCl);
                p4info.append("[info]\n");
                foundNewChanges = true;
            } else {
                // Also reached when the recorded changelist is absent and older changes are
                // listed. The stored value is then left unchanged.
                p4info.append("[info] No new changes found");
                log("No new Changes found (last change " + lastCL + ")");
            }
        } else { // lastCL == -1 so no check has been performed before
            // First run for this view: it only records the newest changelist and returns false, so
            // nothing is reported or synced.
            highestCl = getClFromLine((String) vecChanges.firstElement());
            lastChanges.setProperty(
                new StringBuffer(p4Port).append(":").append(getNormalizedView(view)).toString(), highestCl);
            log("Initial check. Highest cl: " + highestCl);
        }

        //writting new Changelist values Overwriting old file
        try {
            // Rewrites the whole file from all loaded entries plus this view's update, so other
            // views' entries survive.
            FileOutputStream out = new FileOutputStream(tmpFile);
            try {
                lastChanges.store(out, FILE_HEADER_INFO);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new BuildException("Error writing to file "
                    + tmpFile.getAbsolutePath());
        }

        return foundNewChanges;
    }
    /**
     *  Get views defined in specified file
     *
     *   @param file The file containing the P4 views, one per line
     *   @return     Returns Vector containing views
     */
    protected Vector getP4Views(File file) {

        Vector vecViews = new Vector();
        Perl5Util perlUtil = new Perl5Util();
        String line = "";
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();
            while (line != null) {
            	
                /* ignore comments or blank lines */
                if (!perlUtil.match("/^\\s*#/", line) && !perlUtil.match("/^\\s*$/", line)) {
                    vecViews.add(line.trim());
                }
                line = reader.readLine();
            }
        } catch (Exception ex) {
            throw new BuildException("Error reading file: "
                    + file.getAbsolutePath() + " (" + ex + ")");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        return vecViews;
    }
    /**
     *   Removes the trailing ... and / from a view.
     *
     *   @param name String the P4 view
     *   @return A P4 view with removed "..."
     */
    protected String getNormalizedView(String name) {
        
        // Removes at most one trailing "..." and then one trailing "/": "//depot/a/..." and
        // "//depot/a/" both become "//depot/a".
        StringBuffer normalized = new StringBuffer(name);
        
        if (normalized.toString().endsWith("...")) {
        	int length = normalized.length();
            normalized = normalized.delete(length-3, length);
        }
        if (normalized.toString().endsWith("/")) {
        	int length = normalized.length();
        	normalized = normalized.deleteCharAt(length-1);
        }
        return normalized.toString();
    }
    /**
     *   Parse the changelist no. out of the line returned from Perforce.
     *   Assumed format: Change 1111 ...
	 *
     *   @param line  One line returned from p4 cmd
     *   @return      changelist no. or null if not available
     */
    protected String getClFromLine(String line) {

        // Example: "Change 105 on ..." yields "105". A line with fewer than two tokens gives null.
        StringTokenizer st = new StringTokenizer(line);

        if (st.countTokens() < 2) {
            return null;
        }

        st.nextToken(); //Change

        return st.nextToken(); //get changelist no.
    }
    /**
     *   Log regular output
     *
     *   @param vec     Vector containing Strings to log
     *   @param indent  Prefix for each logged line
     */
	protected void log(Vector vec, String indent) {
		if (!vec.isEmpty()) {
			ListIterator it = vec.listIterator();
			
			while(it.hasNext()) {
				log(indent + it.next());
			}
		}
    }    
    /*
     *   Setter Methods
     */
    public void setMaxClsToCheck(String maxClsToCheck) {
        this.maxClsToCheck = maxClsToCheck;
    }
    public void setP4Client(String p4Client) {
        this.p4Client = p4Client;
    }
    public void setP4Port(String p4Port) {
        this.p4Port = p4Port;
    }
    public void setFrom(String mailFrom) {
        this.from = mailFrom;
    }
    public void setMailhost(String mailhost) {
        this.mailhost = mailhost;
    }
    public void setSubject(String mailSubject) {
        this.subject = mailSubject;
    }
    public void setToList(String mailToList) {
        this.toList = mailToList;
    }
    public void setFile(String file) {
        this.file = file;
    }
    public void setP4User(String p4User) {
        this.p4User = p4User;
    }
    public void setP4View(String p4View) {
        this.p4View = p4View;
    }
    public void setP4ViewsFile(String p4ViewsFile) {
        this.p4ViewsFile = p4ViewsFile;
    }
    public void setSync(String sync) {
        // Any value other than "no" or "false" (case ignored) turns sync on, including "off" or
        // "0".
        if ((sync.compareToIgnoreCase(OPTION_NO) == 0) || (sync.compareToIgnoreCase(OPTION_FALSE) == 0)) {
            this.sync = false;
        } else {
            this.sync = true;
        }
    }    
    public void setVerbose(String verbose) {
        if ((verbose.compareToIgnoreCase(OPTION_NO) == 0) || (verbose.compareToIgnoreCase(OPTION_FALSE) == 0)) {
            this.verbose = false;
        } else {
            this.verbose = true;
        }
    }    
}
