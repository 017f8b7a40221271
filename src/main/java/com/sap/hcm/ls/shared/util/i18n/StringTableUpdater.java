package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * StringTableUpdator downloads all texts of SLIM_StringTables from the SLIM translation server
 *   and saves the updated string tables.
 */
public class StringTableUpdater
{
  // the URL to access the SLIM translation server
  private static String transportURL = "http://translation-server.example:1080/bc/mlt/slim/pcx_plus/translate.htm";
  
  // the release to up/download
  private static String release = "";
  
  // debug level
  private static boolean debug = true;

  
  public StringTableUpdater()
  {
  }

  /**
   * Method used to update the StringTable
   * Calling parameters are:<PRE>
   * StringTableUpdator [-q] [-n] -l lang [-l ...] [-t transportURL] [-r release] stringtable ...
   *   -q: quiet, no debug output 
   *   -n: no download from the translation server
   *   -l lang: the language to up/download
   *   -t transportURL: the URL to access thr SLIM translation server 
   *   -r release: the release to up/download
   * </PRE>
   * @param args Arguments
   */
  public static void main(String[] args)
  {
    int i;
    Vector langVec = new Vector();
    String[] langs = null;
    
    boolean doDownload = true;
    
    // process calling parameters
    for(i=0; i<args.length && args[i].startsWith("-"); i++)
    {
      // Options end at the first argument that does not start with "-". That argument and all
      // after it are string table files.
      if (args[i].equals("-q"))
      {
        debug = false;
      }
      else if (args[i].equals("-h") || args[i].equals("-?"))
      {
        // printUsage() exits the JVM, so help or an unknown option ends the run before any file is
        // processed.
        printUsage();
      }
      else if (args[i].equals("-l"))
      {
        // ++i takes the next argument as the value, and so does -t and -r. An option given last
        // without its value throws ArrayIndexOutOfBoundsException.
        langVec.addElement(args[++i]);
      }
      else if (args[i].equals("-t"))
      {
        transportURL = args[++i];
      }
      else if (args[i].equals("-r"))
      {
        release = args[++i];
      }
      else if (args[i].equals("-n"))
      {
        // do no download stringtable from translation server
        doDownload = false;
      }
      else
      {
        printUsage();
      }
    }
    langs = new String[langVec.size()];
    langVec.copyInto(langs);
    
    
    // At least one -l and at least one file are required. Here i is the index of the first file.
    if (i>=args.length || langs.length<=0)
    {
      printUsage();
    }
    // Debug is set once, before any file is loaded or downloaded.
    SLIMTransport.enableDebug(debug);
    
    // process all stringtables 
    for(;i<args.length; i++)
    {
      System.out.println("StringTableUpdater: " + args[i]);
      // Each file is handled on its own. An error is printed and processing moves on to the next
      // file.
      try
      {
        // load string table
        if (debug) System.out.println("STRINGTABLE LOAD");
        SLIM_StringTable slimST = SLIM_StringTable.parseStringTable(args[i], false);
        
        // The general element is required before anything is downloaded or saved, so the file is
        // left untouched when it is missing.
        if (slimST.getGeneral()==null)
        {
          throw new Exception("general element is missing in string table - please create one!");
        }
        
        // With -n the table is still saved below, limited to langs. This drops other languages
        // from the file.
        if (doDownload)
        {
          downloadSLIMs(args[i], slimST, langs);
        }

        // create backup and save string table with text updates  
        saveStringTable(args[i], slimST, langs);

      }
      catch(Exception e)
      {
        System.err.println("ERROR processing: " + args[i] + "\n  " + e);
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Returns the name of the slim file for the given stringtable file.
   * @param filename filename
   * @return Name of SLIM file
   */
  private static String getSLIMName(String filename)
  {
    // Only the last extension is replaced, and inx>0 keeps a leading-dot name whole: "a.b.xml"
    // gives "a.b.slim", ".st" gives ".st.slim".
    int inx = filename.lastIndexOf('.');
    if (inx>0)
    {
      filename = filename.substring(0, inx);
    }
    return filename + ".slim";
  }
  
  /**
   * Print simple usage.
   */
  private static void printUsage()
  {
    System.out.println("Usage: java "+StringTableUpdater.class.getName()+" [-q] [-n] -l lang [-l ...] [-t transportURL] [-r release] stringtable ...");
    System.out.println("  -q: quiet, no debug output ");
    System.out.println("  -n: don't download from translation server (useful to remove languages from string table");
    System.out.println("  -l lang: the language to up/download (if omitted all languages are downloaded)");
    System.out.println("  -t transportURL: the URL to access the translation server");
    System.out.println("  -r release: the release to up/download");
    System.exit(0);
  }
  
  /**
   * Downloads all SLIM documents from the translation server and integrates them into the
   * slimST.
   * @param fileName Name of string table file
   * @param slimST The SLIM_StringTable
   * @param langs List of languages to retrieve
   * @throws Exception On any error
   */
  private static void downloadSLIMs(String fileName, SLIM_StringTable slimST, String[] langs) throws Exception
  {
    // download SLIM files
    if (debug)
    {
      System.out.println("SLIM DOWNLOAD");
    }
    SLIM_Document[] slimDocs = SLIMTransport.downloadSLIM(slimST,
                                                          release,
                                                          transportURL,
                                                          langs);

    // integrate SLIM files into string table
    if (debug)
    {
      System.out.println("SLIM INTEGRATE");
    }
    for(int i=0; i<slimDocs.length; i++)
    {
      // A new help file writer is created for each downloaded document, all pointing to the same
      // string table file.
      SLIMTransport.integrateSLIM(slimST, 
                                  SLIM_StringTable.createHelpFileWriter(new File(fileName)),
                                  release,
                                  slimDocs[i], 
                                  true,
                                  true);
    }
  }
  
  /**
   * Saves the SLIM_StringTable into the indicated file name.
   * Makes a copy of the old file with .bak add-on.
   * @param fileName Name of string table file
   * @param slimST The SLIM_StringTable
   * @param langs List of languages to save
   * @throws Exception On any error
   */
  private static void saveStringTable(String fileName, SLIM_StringTable slimST, String[] langs) throws Exception
  {
    // create a backup - delete old backup
    try
    {
      File origFile = new File(fileName);
      // A backup is made only when the original exists. The old .bak is deleted first so the
      // rename has a free target. Any failure here is ignored and the save goes ahead without a
      // backup.
      if (origFile.exists())
      {
        File bakFile = new File(fileName + ".bak");
        if (bakFile.exists())
        {
          bakFile.delete();
        }
        origFile.renameTo(bakFile);
        if (debug)
        {
          System.out.println("SAVE: created backup of original file");
        }
      }
    }
    catch (Exception ignore)
    { 
    }
  
    // save stringTable
    FileOutputStream fos = new FileOutputStream(fileName);
    // Only the languages in langs are written to the new file.
    slimST.writeXML(fos, langs);
    fos.close();
    if (debug)
    {
      System.out.println("SAVE: COMPLETED!");
    }
  }
}
