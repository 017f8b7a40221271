/*
 * An Ant task that joins the files matched by its nested filesets, in scan order, into one archive
 * file. It can also pass each file's text through a small state machine that collapses whitespace
 * and drops comments. Ant calls the setters and addFileset before execute(). execute() checks the
 * archive attribute, recreates the archive empty and then streams every included file into it.
 * stripSource keeps its state only within one call, so each file is stripped on its own.
 */
package com.sap.tools.ant.taskdefs.wdrun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class jsTar extends Task
{
	private File jsArchive = null;
	/**
	 * Defaults to true, so files are stripped unless the attribute is set to false.
	 */
	private boolean stripWhiteSpace = true;
	private Vector filesets = new Vector();

	public void execute() throws BuildException
	{
		log("---[jsTar] Begin of the task");
		if (jsArchive == null)
			throw new BuildException("a jsArchive attribute is required", location);
		if (jsArchive.isDirectory())
			throw new BuildException("Unable to create the archive. A folder with the same name already exists.");
		try
		{
			// createNewFile returns false when the file already exists; it is then deleted and
			// recreated so the archive starts empty.
			if (!jsArchive.createNewFile())
			{
				jsArchive.delete();
				jsArchive.createNewFile();
			}
		} catch (Exception e)
		{
			throw new BuildException("Unable to create the archive. Unable to overite the existent file. ");
		}
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(jsArchive);
		} catch (Exception e)
		{
			throw new BuildException("Unable to write to the jsArchive file.");
		}
		try
		{
			for (int i = 0; i < filesets.size(); i++)
			{
				FileSet fs = (FileSet) filesets.elementAt(i);
				DirectoryScanner ds = fs.getDirectoryScanner(project);
				File fromDir = fs.getDir(project);
				String[] srcFiles = ds.getIncludedFiles();
				for (int j = 0; j < srcFiles.length; j++)
				{
					log("---[jsTar] Files:  " + srcFiles[j]);
					inputStream = new FileInputStream(fromDir + "/" + srcFiles[j]);
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					if (stripWhiteSpace)
					{
						// The bytes are decoded and re-encoded with the platform default charset.
						String bufferstr = new String(buffer);
						buffer = stripSource(bufferstr).getBytes();
					}
					outputStream.write(buffer);
					inputStream.close();
				}
			}
			outputStream.close();
		} catch (Exception e)
		{
			// On any failure both streams are closed, close errors are ignored, and one generic
			// BuildException replaces the original exception.
			try
			{
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ignored)
			{
			}
			try
			{
				outputStream.close();
			} catch (Exception ignored)
			{
			}
			throw new BuildException("Unable to read from the source files.");
		}
		log("---[jsTar] End of the task");
	}

	public void setJsArchive(File argJSArchive)
	{
		this.jsArchive = argJSArchive;
	}

	public void setStripWhiteSpace(boolean stripWhiteSpace)
	{
		this.stripWhiteSpace = stripWhiteSpace;
	}

	public void addFileset(FileSet set)
	{
		filesets.addElement(set);
	}

	/**
	 * Walks the text one char at a time, keeping the previous and next char, while state tracks
	 * whether it is inside a string, a regex or a comment.
	 */
	private String stripSource(String buffer)
	{
		int state = NORMAL;
		char curchar = '\0'; // Char at i
		char charbefore = '\0'; // Char at i-1
		char charafter = buffer.length() > 0 ? buffer.charAt(0) : '\0'; // Char at i+1
		boolean whitespace = false;
		boolean escaped = false;
		StringBuffer retstr = new StringBuffer(); // For char results
		for (int i = 0; i < buffer.length(); i++)
		{
			// look ahead one character
			if (i > 0)
				charbefore = curchar;
			curchar = charafter; // Current char for processing
			if (i < buffer.length() - 1)
				charafter = buffer.charAt(i + 1);
			switch (state)
			{
				case NORMAL :
					switch (curchar)
					{
						case ' ' :
						case '\t' :
						case '\r' :
						case '\n' :
							// A run of whitespace becomes one space, because the flag stays true
							// until a char that is neither whitespace nor an operator appears.
							if (!whitespace)
							{
								whitespace = true;
								retstr.append(' ');
							}
							continue;
						case '-' :
						case '+' :
						case '!' :
						case '&' :
						case '(' :
						case ')' :
						case '{' :
						case '}' :
						case '<' :
						case '>' :
						case '?' :
						case ';' :
						case ':' :
						case '[' :
						case ']' :
						case '|' :
						case '*' :
						case '=' :
						case ',' :
							// An operator overwrites a preceding space and sets the flag so later
							// spaces are dropped. For "x = 1": 'x' is kept, the space is appended,
							// '=' replaces it, the next space is skipped, and the result is "x=1".
							whitespace = true;
							if (retstr.length() > 0 && retstr.charAt(retstr.length() - 1) == ' ')
							{
								retstr.setCharAt(retstr.length() - 1, curchar);
								continue;
							}
							retstr.append(curchar);
							continue;
						case '\'' :
							whitespace = true;
							state = APO;
							retstr.append(curchar);
							continue;
						case '"' :
							whitespace = true;
							state = QUOTE;
							retstr.append(curchar);
							continue;
						case '/' :
							whitespace = false;
							// A slash not followed by '/' or '*' enters REGEXP, so the text after
							// it is copied verbatim until the next slash or line end.
							if (charafter == '/')
							{
								state = LINECOMMENT;
								continue;
							}
							if (charafter == '*')
							{
								state = COMMENT;
								continue;
							}
							state = REGEXP;
							retstr.append(curchar);
							continue;
						default :
							whitespace = false;
							retstr.append(curchar);
							continue;

					}
				case APO :
					// Inside literals every char is copied; a backslash marks the next char as
					// escaped, so an escaped quote does not end the literal.
					if (escaped)
					{
						escaped = false;
					} else if (curchar == '\'')
					{
						state = NORMAL;
					} else if (curchar == '\\')
					{
						escaped = true;
					}
					retstr.append(curchar);
					break;
				case QUOTE :
					if (escaped)
					{
						escaped = false;
					} else if (curchar == '"')
					{
						state = NORMAL;
					} else if (curchar == '\\')
					{
						escaped = true;
					}
					retstr.append(curchar);
					break;
				case REGEXP :
					if (escaped)
					{
						escaped = false;
					} else if (curchar == '/' || charafter == '\n' || charafter == '\r')
					{
						state = NORMAL;
					} else if (curchar == '\\')
					{
						escaped = true;
					}
					retstr.append(curchar);
					break;
				case COMMENT :
					// Comment chars are dropped; the comment ends when the previous char was '*'
					// and the current one is '/'.
					if (charbefore == '*' && curchar == '/')
					{
						state = NORMAL;
						whitespace = true;
						if (retstr.length() > 0 && retstr.charAt(retstr.length() - 1) != ' ')
							retstr.append(' ');
					}
					break;
				case LINECOMMENT :
					// The line break that ends the comment is dropped and becomes one space,
					// unless the output already ends with a space.
					if (curchar == '\n' || curchar == '\r')
					{
						state = NORMAL;
						whitespace = true;
						if (retstr.length() > 0 && retstr.charAt(retstr.length() - 1) != ' ')
							retstr.append(' ');
					}
					break;
			}
		}
		// Ends each stripped file with a newline so that consecutive files do not run together in
		// the archive.
		retstr.append("\n");
		return retstr.toString();
	}

	private static final int NORMAL = 0;
	private static final int APO = 1;
	private static final int QUOTE = 2;
	private static final int REGEXP = 3;
	private static final int COMMENT = 4;
	private static final int LINECOMMENT = 5;
}
