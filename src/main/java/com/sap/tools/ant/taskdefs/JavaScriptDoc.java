/*
 * Generates HTML pages from marked comment lines in script sources. Each file named in jsdocfile
 * is read from srcdir and becomes destdir/<name>.html, and destdir/index.html gets one table row
 * linking to each page. execute opens the index writer first and keeps it open across the per-file
 * loop, so a failure while processing any file closes it and aborts the whole task. Only lines
 * that begin with the command prefix are considered. The prefix followed by " ---" opens or closes
 * a section: the section's first text line becomes a bold heading and its later lines become body
 * text. The stub methods supply the fixed HTML fragments written around this content.
 */
package com.sap.tools.ant.taskdefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.util.FileUtils;

/**
 * The source files that contain structured java script have to be specified within the jsdocfile attribute.<br>
 * Based on this input this task is able to generate html documentation from the <i>structured java script</i> files .<br>
 *
 * <br>REMARKS  :
 * <br><span class=gensmall>References</span>
 * <br><code>
 * Example: <br>
 * <br>&lt;target name="jseldoc" depend="build">
 * <br>  &lt;jseldoc
 * <br>     jsdocfile="<span class="attd">aaa.jsel,bbb.jsel</span>"
 * <br>     destdir="<span class="attd">${output}</span>"
 * <br>     title="JavaScript Function Reference"/>
 * <br>&lt;/target>
 * <br></code>
 *
 * <br><span class=gensmall>Attributes</span>
 * <br><table cellspacing="2" cellpadding="1" border="0" width="0%">
 * <br><tr><th>attribute</th><th>description</th><th>obligate</th></tr>
 * <br><tr><td valign="top">jsdocfile</td><td>file names that should be parsed using java script doc</td><td valign="top">Yes</td></tr>
 * <br><tr><td valign="top">destdir</td><td>directory where the generated files are written to</td><td valign="top">Yes</td></tr>
 * <br><tr><td valign="top">copyright</td><td>copyright message</td><td valign="top">No</td></tr>
 * <br><tr><td valign="top">title</td><td>title of the Function Reference document</td><td valign="top">No</td></tr>
 * <br></table>
 * <br><code>
 * <br></code>
 */
public class JavaScriptDoc extends MatchingTask {

    private static final String DEF_INDEXFILE = "index.html";

    /**
     * Default marker for documentation lines; its length, 5, is the starting value of m_prefixLen.
     */
    private static final String DEF_PREFIX = "//@@#";


    /**
     * @slideshow macros Variables * Prefix: This parameter specifies the prefix string, that
    identifies a javadoc text comment. The default prefix is the string "<code>//@@#</code>".
    */
    protected String m_cmdPrefix = DEF_PREFIX;


    /**
     * Must always equal m_cmdPrefix.length(), because every substring call that strips the marker
     * uses this cached value instead of measuring the prefix again.
     */
    protected int m_prefixLen = DEF_PREFIX.length();

    /**
     * @slideshow macros Variables * Srcdir: The directory holding the source-files.
     */
    protected File m_srcDir;

    /**
     * @slideshow macros Variables * Destdir: The directory holding the destination-files.
     */
    protected File m_destDir;

    protected String m_copyright    = "";
    protected String m_title        = "";

    /**
     * Holds the file names in the order given; duplicates are kept, so a repeated name is
     * processed twice and produces two index rows.
     */
    protected Vector jsDocList = new Vector();



    /**
     * Updates the marker and its cached length together so later substring calls cut exactly the
     * marker; a null prefix throws NullPointerException here.
     */
    public void setPrefix( String prefix ) {
        m_cmdPrefix = prefix;
        m_prefixLen = prefix.length();
    }

    public void setSrcdir( File srcDir ) {
        m_srcDir = srcDir;
    }

    public void setDestdir( File destDir ) {
        m_destDir = destDir;
    }

    public void setCopyright( String copyright ) {
        m_copyright = copyright;
    }

    public void setTitle( String title ) {
        m_title = title;
    }

    public void setJsDocFile( String file ) {

        System.out.println("setDocFile( " + file + ")");
        if( file != null && file.length() > 0 ) {
            // Splits on commas and spaces alike, so "aaa.jsel, bbb.jsel" yields two entries, and
            // adjacent separators produce no empty names.
            StringTokenizer tok = new StringTokenizer( file, ", " );

            while( tok.hasMoreTokens() ) {
                jsDocList.addElement( tok.nextToken() );
            }
        } else {
            // A null or empty attribute fails the build while the task is being configured, rather
            // than producing an empty index.
            throw new BuildException("Specify at least one file: " +
                                       "docFile attribute must be set!.");
        }

    }



    private boolean isDocLine( String str ) {
        return  ( str.startsWith( m_cmdPrefix ) ) ;
    }

    /**
     * Precondition for these helpers: the line must start with the marker, as isDocLine checks,
     * because the marker length is cut off before trimming; a shorter line throws
     * StringIndexOutOfBoundsException.
     */
    private boolean isGroupSepar( String str ) {
        String ls = str.substring(m_prefixLen).trim();
        return ( ls.startsWith(TOK_GSEP)) ;
    }

    private boolean isFunctionSepar( String str ) {
        String ls = str.substring(m_prefixLen).trim();
        return ( ls.startsWith(TOK_FSEP)) ;
    }

    private int getCommand( String str ) {

        String ls = str.substring(m_prefixLen).trim();

        if( ls.startsWith( TOK_FUNCTION ) ) {
            return PC_FUNCTION;
        } else if( ls.startsWith( TOK_USAGE ) ) {
            return PC_USAGE;
        } else if( ls.startsWith( TOK_PARAM ) ) {
            return PC_PARAM;
        } else if( ls.startsWith( TOK_RETURN ) ) {
            return PC_RETURN;
        } else if( ls.startsWith( TOK_PRIVATE ) ) {
            return PC_PRIVATE;
        } else if( ls.startsWith( TOK_GROUP ) ) {
            return PC_GROUP;
        } else if( ls.startsWith( TOK_VERSION ) ) {
            return PC_VERSION;
        } else if( ls.startsWith( TOK_AUTHOR ) ) {
            return PC_AUTHOR;
        } else if( ls.startsWith( TOK_SEE ) ) {
            return PC_SEE;
        }

        return PC_NONE;
    }

    private String getToken( String str, int n ) {
        StringTokenizer strtok = new StringTokenizer(str);

        int idx = 0;
        while( strtok.hasMoreTokens() ) {
            String token = strtok.nextToken();
            if( ++idx == n ) {
                return new String( token );
            }
        }
        return "";
    }

    public void execute() throws BuildException {
        super.execute();

        String  outIndexFile = DEF_INDEXFILE;
        File    xfout = null;
        BufferedWriter   xrout = null;


        // create index document header
        try {

            // The index is created before any source is read and written to incrementally, so
            // destdir must already exist; FileWriter truncates any earlier index.
            xfout = new File( m_destDir, outIndexFile);
            xrout = new BufferedWriter( new FileWriter(xfout));

            xrout.write( stubIdxDocHeader( m_title));
            xrout.write( stubIdxTabHeader());


        }
        catch (Exception ex)
        {
            System.out.println();
            throw new BuildException("cannot open index file " + m_destDir + File.pathSeparator +
                                        outIndexFile, ex);
        }


        // create all documents...
        for (int i = 0; i < jsDocList.size(); i ++) {

            String  inFileName = (String)jsDocList.get(i);
            String  outFileTitle = "",
                    outFileName = "";
            File    fin = null,
                    fout = null;
            LineNumberReader rin = null;
            BufferedWriter   rout = null;
            boolean docMode     = false,    // mark Document Mode
                    titleMode   = false;    // to mark, the requested comming title must be set

            // open input file
            try {

                // Names come straight from the jsdocfile list and are resolved against srcdir.
                fin     = new File( m_srcDir, inFileName );
                rin     = new LineNumberReader( new FileReader( fin ) );

            } catch (Exception ex) {
                FileUtils.close( xrout );
                throw new BuildException("cannot open source file " + m_srcDir +
                        File.separator + inFileName, ex);
            }

            // create output document file
            try {

                // The output name drops everything from the last dot: "aaa.jsel" gives title "aaa"
                // and page "aaa.html". A name without a dot makes substring(0, -1) throw, which
                // the catch below reports as an unopenable target file.
                outFileTitle = inFileName.substring(0,inFileName.lastIndexOf('.'));
                outFileName = outFileTitle + ".html";

                fout = new File(m_destDir, outFileName );
                rout = new BufferedWriter( new FileWriter( fout ) );
                rout.write( stubGenDocHeader( outFileTitle));

            }
            catch (Exception ex)
            {
                System.out.println();
                // Closes every stream opened so far, including the shared index writer, before
                // aborting; FileUtils.close accepts null and swallows close errors.
                FileUtils.close( rin );
                FileUtils.close( rout );
                FileUtils.close( xrout );
                throw new BuildException("cannot open target file " + m_destDir +
                        File.pathSeparator + outFileName, ex);
            }


            // parse input file
            try
            {
                String  line;

                // Section state carries across lines: docMode is true between an opening and a
                // closing separator, and titleMode is true from the opening separator until the
                // first text line is written.
                while (null != (line = rin.readLine()))  {

                    // found a Document relevant Line ?
                    if (line.startsWith(m_cmdPrefix)) {

                        // The separator needs exactly one space after the marker, e.g. "//@@#
                        // ---". This check comes before the text branch, so separator lines are
                        // never emitted as text.
                        if (line.startsWith(m_cmdPrefix + " ---")) {
                            // found new Document Separator
                            if( !docMode) {
                                // start new Document Section
                                docMode = true;
                                titleMode = true;
                                rout.write("<HR><P>");   // Horizontal Line + New Paragraph

                            } else {
                                // close actual Document Section
                                docMode = false;
                                // If titleMode is still true, the section had no text line, so no
                                // DIV was opened and only </P> must be written.
                                if( !titleMode) {
                                    rout.write("</DIV>");   // end description
                                } else {
                                    titleMode = false;
                                }
                                rout.write("</P>");     // end document
                                rout.newLine();
                            }
                        } else {
                            // write document line
                            if( titleMode) {
                                // The first text line after an opening separator becomes the
                                // heading and opens the indented DIV that the closing separator
                                // ends; the marker is cut off, but any leading spaces after it
                                // stay.
                                rout.write("<B>" + line.substring(m_prefixLen) + "</B><BR><DIV style=\"MARGIN-LEFT: 3em;\">");
                                rout.newLine();
                                titleMode = false;
                            } else {
                                // Marked lines outside any section are dropped.
                                if( docMode ) {
                                    rout.write( line.substring(m_prefixLen) + "<BR>");
                                    rout.newLine();
                                }
                            }
                        }

                    }


                }

                // write generated document footer
                rout.write( stubGenDocFooter());

                rin.close();
                rout.close();

                System.out.println("  [JSDoc] creating html doc " + fout.toString() + "from js source ");


                // write index table line
                xrout.write( stubIdxTabLine( outFileName, outFileTitle, ""));

            }
            catch (IOException ex)
            {
                FileUtils.close( rin );
                FileUtils.close( rout );
                FileUtils.close( xrout );
                throw new BuildException("cannot create html doc " + fout.toString() +
                                            " from js source " + fin.toString(), ex );
            }
        }

        // close index table and index document
        try
        {

            // The table and document footers are written only after every file succeeded; an
            // exception earlier leaves the index without them.
            xrout.write( stubIdxTabFooter());

            xrout.write( stubIdxDocFooter());
            xrout.close();
        }
        catch (IOException ex)
        {
            throw new BuildException("cannot create index file" + xfout.toString() , ex );
        }

    }

    private static final String TOK_GSEP     = "===";
    private static final String TOK_FSEP     = "---";
    private static final String TOK_PREFIX   = "@";
    private static final String TOK_GROUP    = TOK_PREFIX + "group";
    private static final String TOK_VERSION  = TOK_PREFIX + "version";
    private static final String TOK_AUTHOR   = TOK_PREFIX + "author";
    private static final String TOK_SEE      = TOK_PREFIX + "see";
    private static final String TOK_FUNCTION = TOK_PREFIX + "function";
    private static final String TOK_USAGE    = TOK_PREFIX + "usage";
    private static final String TOK_PARAM    = TOK_PREFIX + "param";
    private static final String TOK_RETURN   = TOK_PREFIX + "return";
    private static final String TOK_PRIVATE  = TOK_PREFIX + "private";


    private int parseMode;

    private static final int PM_NONE        = 000;
    private static final int PM_GROUP       = 001;
    private static final int PM_FUNCTION    = 002;

    private int parseCommand;

    private static final int PC_NONE        = 000;
    private static final int PC_GROUP       = 101;
    private static final int PC_VERSION     = 102;
    private static final int PC_AUTHOR      = 103;
    private static final int PC_SEE         = 104;

    private static final int PC_FUNCTION    = 201;
    private static final int PC_USAGE       = 202;
    private static final int PC_PARAM       = 203;
    private static final int PC_RETURN      = 205;
    private static final int PC_PRIVATE     = 206;

    private void actionOpenGroup() {
    }

    private void actionCloseGroup () {
    }

    private void actionOpenFunction () {
    }

    private void actionCloseFunction () {
    }

    private void actionCopy() {
    }


    private void actionAuthor() {
    }

    private void actionVersion() {
    }

    private void actionSee() {
    }


    private void actionFunction() {
    }


    private void actionUsage() {
    }

    private void actionParam() {
    }

    private void actionReturn() {
    }

    private void actionPrivate() {
    }

    /**
     *    Stub Definition Block
     */
    private String stubIdxDocHeader( String title  ) {

    // Index page header; the title is inserted as given, so the default empty title gives an empty
    // TITLE element and an empty heading.
    return
      "<HTML><HEAD>"
    + "<TITLE>" + title + "</TITLE>"
    + "</HEAD><BODY>"
    + "<H2><CENTER>" + title + "</CENTER></H2>"
    + "<HR>"
    ;

    }

    private String stubIdxTabHeader() {

    return
      "<TABLE BORDER=1>"
    + "<TR><TH>Function Group</TH><TH>Functionality</TH></TR>\n"
    ;

    }


    /**
     * Builds one index row: the link text is the file title and the target is the generated page
     * name, relative to index.html because both files are written to destdir.
     */
    private String stubIdxTabLine( String href, String name, String desc  ) {

    return
      "<TR><TD><A href=\"" + href + "\">" + name + "</A>"
    + "</TD><TD>"
    + desc
    + "</TD>\n"
    ;

    }


    private String stubIdxTabFooter() {

        return
          "</TABLE>\n"
        ;

    }

    private String stubIdxDocFooter() {

    return
        "<HR>"
    + m_copyright + "<BR>"
    + "</BODY></HTML>"
    ;

    }


    /**
     * Per-file page header, titled with the source name without its extension.
     */
    private String stubGenDocHeader( String title ) {

    return
        "<HTML><HEAD>"
    + "<TITLE>" + title + "</TITLE>"
    + "</HEAD><BODY>"
    + "<H3>Function Group:" + title + "</H3>"
    + "<BR>"
    ;

    }


    private String stubGenTabNavHeader() {

    return
        ""
    ;

    }


    private String stubGenTabNavLine() {

    return
        ""
    ;

    }


    private String stubGenTabNavFooter() {

    return
        ""
    ;

    }

    private String stubGenTabDetHeader() {

    return
        ""
    ;

    }


    private String stubGenTabDetLine() {

    return
        ""
    ;

    }


    private String stubGenTabDetFooter() {

    return
        ""
    ;

    }


    private String stubGenDocFooter() {

    return
        "<HR>"
    + m_copyright
    + "</BODY></HTML>"
    ;

    }


}
