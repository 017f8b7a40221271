package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.i18n.transport.SLIMTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Small test program for <code>SLIM_StringTable</code>.<br>
 * The program reads a list of StringTable XML files and executes the specified action.<br>
 * Options:<br>
 * -q: quiet - no debug output<br>
 * -u: upload a SLIM file to the translation server<br>
 * -d: download a SLIM file from the translation server and integrate into StringTable<br>
 * -ds: like -d but seperates the stingtalbes into one file per downloaded language<br>
 * -c: download a SLIM file and check for missing translations<br>
 * -cs: like -c but reads a SLIM file instead of a StringTable<br>
 * -e: extract a StringTable XML file for the provided classes<br>
 * -ex: extract a StringTable XML file in extended format for the provided classes<br>
 * -s: save SLIM file<br>
 * -i: integrate the existing slim file into stringtable<br>
 * -m: perform reverse slim mapping with the existing slim file<br>
 * -l lang: the language to up/download (if omitted all languages are downloaded)<br>
 * -t transportURL: the URL to access the translation server<br>
 * -r release: the release parameter for up /downloading
 **/
public class SLIMTool {

    private static String transportURL = "http://slim-server.example:1080/sap/bc/mlt/slim/pcx_plus/translate.htm";
    private static String release = "";
    private static boolean debug = true;

    /**
     * Options must come before file names. Every argument from the first one not starting with "-"
     * is a file, and each file is processed on its own. An exception for one file is printed, and
     * the loop goes on with the next file.
     */
    public static void main(String[] args) {
        String lang = null;
        boolean split = false;
        boolean extended = false;
        boolean isSLIM = false;
        int i;
        char op = 0;

        // scan command line for options and filenames
        for (i=0; i<args.length; i++) {
            if (!args[i].startsWith("-")) break;
            if (args[i].equals("-q")) {
                debug = false;
            } else if (args[i].equals("-u")) {
                // Only one operation is accepted. A second one prints the usage, which ends the
                // program.
                if (op != 0) printUsage();
                op = 'u';
            } else if (args[i].equals("-d")) {
                if (op != 0) printUsage();
                op = 'd';
            } else if (args[i].equals("-ds")) {
                if (op != 0) printUsage();
                op = 'd';
                split = true;
            } else if (args[i].equals("-c")) {
                if (op != 0) printUsage();
                op = 'c';
            } else if (args[i].equals("-cs")) {
                if (op != 0) printUsage();
                isSLIM = true;
                op = 'c';
            } else if (args[i].equals("-e")) {
                if (op != 0) printUsage();
                op = 'e';
            } else if (args[i].equals("-ex")) {
                if (op != 0) printUsage();
                op = 'e';
                extended = true;
            } else if (args[i].equals("-s")) {
                if (op != 0) printUsage();
                op = 's';
            } else if (args[i].equals("-i")) {
                if (op != 0) printUsage();
                op = 'i';
            } else if (args[i].equals("-m")) {
                if (op != 0) printUsage();
                op = 'm';
            } else if (args[i].equals("-l")) {
                // This option uses the next argument as its value. If it is the last argument,
                // args[++i] throws ArrayIndexOutOfBoundsException.
                lang = args[++i];
            } else if (args[i].equals("-t")) {
                transportURL = args[++i];
            } else if (args[i].equals("-r")) {
                release = args[++i];
            } else {
                printUsage();
            }
        }
        // At least one file name and one operation are required. Otherwise the usage is printed
        // and the program exits.
        if (i >= args.length || op == 0) printUsage();

        SLIMTransport.enableDebug(debug);
        // The language is upper-cased here. File names get it lower-cased again.
        if (lang != null) lang = lang.toUpperCase();
        for (; i<args.length; i++) {
            System.out.println("SLIMTool: "+args[i]);
            try {
                if (op == 'e') {
                    // extract string table for SLIMable text
                    if (debug) System.out.println("STRINGTABLE EXTRACT");
                    SLIM_StringTable slimST = SLIM_StringTable.extractStringTable(args[i], lang, extended);
                    // Output goes to the argument plus ".xml", e.g. "Foo" gives "Foo.xml".
                    saveStringTable(args[i]+".xml", slimST, null);
                } else {
                    SLIM_StringTable slimST;
                    SLIM_Document slimDoc;

                    if (op == 'm' || op == 'i') {
                        // load string table
                        if (debug) System.out.println("STRINGTABLE LOAD");
                        slimST = SLIM_StringTable.parseStringTable(args[i], false);

                        // load slim file
                        if (debug) System.out.println("SLIM LOAD");
                        // -m and -i read the .slim file next to the string table. Both then
                        // overwrite the table, keeping a .bak copy.
                        slimDoc = SLIM_Document.parse(new FileInputStream(getSLIMName(args[i])));

                        if (op == 'm') {
                            reverseMapSLIM(slimST, slimDoc, lang);
                        } else {
                            SLIMTransport.integrateSLIM(slimST, SLIM_StringTable.createHelpFileWriter(new File(args[i])), release, slimDoc, false, false);
                        }
                        saveStringTable(args[i], slimST, null);
                    } else if (op=='c' && isSLIM) {
                        // load slim file
                        if (debug) System.out.println("SLIM LOAD");
                        slimDoc = SLIM_Document.parse(new FileInputStream(args[i]));

                        checkSLIM_Document(slimDoc, lang);
                    } else {
                        // load string table
                        if (debug) System.out.println("STRINGTABLE LOAD");
                        slimST = SLIM_StringTable.parseStringTable(args[i], op == 's');
                        // Later steps read the original language and UId from the general element.
                        if (slimST.getGeneral() == null) throw new Exception("general element is missing in string table - please create one!");

                        if (op == 'u') {
                            uploadSLIM(slimST, new File(args[i]), lang);
                        } else if (op == 's') {
                            // create slim file
                            if (debug) System.out.println("SLIM SAVE");
                            slimST.writeSLIM(new FileOutputStream(getSLIMName(args[i])), release, lang);
                        } else if (op == 'd') {
                            downloadSLIM(args[i], slimST, lang, split);
                        } else if (op=='c') {
                            checkSLIM_StringTable(slimST, lang);
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("ERROR processing: "+args[i]+"\n  "+e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the last extension with ".slim", so "Texts.xml" gives "Texts.slim". The dot is
     * searched in the whole path. A name with no dot after its first character keeps its full
     * text, e.g. ".x" gives ".x.slim".
     */
    private static String getSLIMName(String filename) {
        int inx = filename.lastIndexOf('.');
        if (inx > 0) filename = filename.substring(0, inx);
        return filename+".slim";
    }

    /**
     * Always ends the JVM with status 0, also after a wrong command line, so callers never
     * continue after it.
     */
    private static void printUsage() {
        System.out.println("Usage: java "+SLIMTool.class.getName()+" [-q] {-u|-d[s]|-cs|-e[x]|-s|-i|-m} [-l lang] [-t transportURL] [-r release] stringtable ...");
        System.out.println("  -q: quiet, no debug output ");
        System.out.println("  -u: upload a SLIM file to translation server");
        System.out.println("  -d: download a SLIM file from translation server and integrate into stringtable");
        System.out.println("  -ds: like -d but seperates the stingtalbes into one file per downloaded language");
        System.out.println("  -c: download a SLIM file and check for missing translations");
        System.out.println("  -e: extract a StringTable XML file for the provided classes");
        System.out.println("  -ex: extract a StringTable XML file in extended format for the provided classes");
        System.out.println("  -s: save SLIM file");
        System.out.println("  -i: integrate the existing slim file into stringtable");
        System.out.println("  -m: perform reverse slim mapping with the existing slim file");
        System.out.println("  -l lang: the language to up/download (if omitted all languages are downloaded)");
        System.out.println("  -t transportURL: the URL to access the translation server");
        System.out.println("  -r release: the release to up/download");
        System.exit(0);
    }

    private static void uploadSLIM(SLIM_StringTable slimST, File xmlFile, String lang) throws Exception {
        if (debug) System.out.println("SLIM UPLOAD");
        // Without -l, the table's original language is used.
        if (lang == null) lang = slimST.getGeneral().getOrigLang().getToken();
        SLIMTransport.uploadSLIM(slimST, SLIM_StringTable.createHelpFileLoader(xmlFile), release, transportURL, lang);
    }

    private static void downloadSLIM(String fileName, SLIM_StringTable slimST, String lang, boolean split) throws Exception {
        String[] langs = null;

        if (lang != null) langs = new String[] {lang};

        // download slims for specified language(s)
        if (debug) System.out.println("SLIM DOWNLOAD");
        SLIM_Document[] slimDocs = SLIMTransport.downloadSLIM(slimST, release, transportURL, langs);

        // integrate the slim
        if (debug) System.out.println("SLIM INTEGRATE");
        // All downloaded documents are merged into the same table before anything is saved. So
        // with split, each per-language file is written from a table that holds every language,
        // limited by the langs argument to writeXML.
        for (int i=0; i<slimDocs.length; i++) {
            SLIMTransport.integrateSLIM(slimST, SLIM_StringTable.createHelpFileWriter(new File(fileName)), release, slimDocs[i], true, true);
        }

        // save stringtable(s)
        if (debug) System.out.println("STRINGTABLE SAVE");
        if (split) {
            for (int i=0; i<slimDocs.length; i++) {
                // Each file is named by the content language of its document. For example,
                // "Texts.xml" and "DE" give "Texts_de.xml".
                String lg = slimDocs[i].getGeneral().getContentLang().getToken();
                String lgFileName = getFilename4Lang(fileName, lg);
                saveStringTable(lgFileName, slimST, new String[] {lg});
            }
        } else {
            saveStringTable(fileName, slimST, null);
        }
    }

    private static void checkSLIM_StringTable(SLIM_StringTable slimST, String lang) throws Exception {
        // Maps each name that needs translating to itself. Where the table has a loaded element,
        // that element replaces the name. checkSLIMs tells the two cases apart with instanceof.
        Hashtable slimSet = new Hashtable();
        String[] langs = null;

        if (lang != null) {
            langs = new String[] {lang};
        } else {
            // get all available languages for the provided StringTable
            langs = SLIMTransport.getSLIMLanguages(slimST, release, transportURL);
        }

        // download available languages for the provided StringTable
        if (debug) System.out.println("SLIM DOWNLOAD");
        SLIM_Document[] slimDocs = SLIMTransport.downloadSLIM(slimST, release, transportURL, langs);

        // create dummy document to get the representing SLIMs from the StringTable
        SLIM_Document slimDoc = slimST.createDocument(release, slimST.getGeneral().getOrigLang().getToken());
        SLIMElement[] slims = slimDoc.getSLIMElements();

        // find all SLIMs which have to be translated
        for (int i=0; i<slims.length; i++) slimSet.put(slims[i].getName(),slims[i].getName());

        // find all loaded SLIMs from the provided StringTable
        slims = slimST.getSLIMElements();
        // Only names already in the set are replaced. Table elements not in the document are not
        // added.
        for (int i=0; i<slims.length; i++) {
            if (slimSet.get(slims[i].getName())!=null) slimSet.put(slims[i].getName(), slims[i]);
        }

        System.out.println("\nchecking: "+slimST.getGeneral().getUId());
        checkSLIMs(slimSet, slimDocs, langs);
    }

    private static void checkSLIM_Document(SLIM_Document slimDoc, String lang) throws Exception {
        Hashtable slimSet = new Hashtable();
        String[] langs = null;

        // get all available languages for the provided slim document
        if (lang != null) {
            langs = new String[] {lang};
        } else {
            langs = SLIMTransport.getSLIMLanguages(slimDoc, release, transportURL);
        }

        // download available languages for the provided slim document
        if (debug) System.out.println("SLIM DOWNLOAD");
        SLIM_Document[] slimDocs = SLIMTransport.downloadSLIM(slimDoc, release, transportURL, langs);

        // find all SLIMs which have to be translated
        SLIMElement[] slims = slimDoc.getSLIMElements();
        for (int i=0; i<slims.length; i++) slimSet.put(slims[i].getName(),slims[i].getName());

        System.out.println("\nchecking: "+slimDoc.getGeneral().getUId());
        checkSLIMs(slimSet, slimDocs, langs);
    }

    /**
     * slimDocs[i] and slimHashs[i] belong together by index. The language reported comes from each
     * document's content language.
     */
    private static void checkSLIMs(Hashtable slimSet, SLIM_Document[] slimDocs, String[] langs) {
        // create hashs from slims
        if (debug) System.out.println("SLIM JOIN");
        Hashtable[] slimHashs = new Hashtable[slimDocs.length];
        for (int i=0; i<slimDocs.length; i++) {
            slimHashs[i] = new Hashtable();
            SLIMElement[] slims = slimDocs[i].getSLIMElements();
            for (int j=0; j<slims.length; j++) slimHashs[i].put(slims[j].getName(), slims[j]);
        }

        // check from each slim if all translations are available
        if (debug) System.out.println("SLIM CHECK");
        Enumeration en = slimSet.keys();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            String missing = "";
            String txt = "";
            for (int i=0; i<slimHashs.length; i++) {
                String lg = slimDocs[i].getGeneral().getContentLang().getToken();
                // An element missing from a downloaded document counts as untranslated in that
                // language, so the list reads e.g. " DE FR".
                if (slimHashs[i].get(name) == null) {
                    missing += " "+lg;
                    if (debug) {
                        // entries without a loaded element only hold the name
                        Object slim = slimSet.get(name);
                        if (slim instanceof SLIMElement) {
                            String s = ((SLIMElement)slim).getValue(lg);
                            if (s != null) txt += "    "+lg+": "+s+"\n";
                        }
                    }
                } else if (debug) {
                    String s = ((SLIMElement)slimHashs[i].get(name)).getValue(lg);
                    txt += "    "+lg+": "+s+"\n";
                }
            }
            // Names present in every document print nothing. With no documents, nothing is
            // reported.
            if (missing.length()>0) {
                System.out.println("  missing "+name+" in "+missing);
                if (debug) System.out.println(txt);
            }
        }
    }

    /**
     * updates the string table elements with the information from the slim document
     **/
    private static void reverseMapSLIM(SLIM_StringTable slimST, SLIM_Document slimDoc, String lang) throws Exception {
        Hashtable revTab = new Hashtable();
        SLIMElement[] elems = slimST.getSLIMElements();

        // check for duplicates
        for (int i=0; i<elems.length; i++) {
            String val = elems[i].getValue(lang);
            // Empty and null texts are skipped on both sides, so they never match.
            if (val != null && val.length() > 0) {
                SLIMElement sEl = (SLIMElement) revTab.get(val);
                if (sEl != null) {
                    System.out.println("MAPPING: duplicate mapping for: "+sEl.getFullName()+" and "+elems[i].getFullName());
                }
                // If two elements share a text, the later one replaces the earlier one, so the
                // last one wins the mapping.
                revTab.put(val, elems[i]);
            }
        }

        // reverse map...
        elems = slimDoc.getSLIMElements();
        for (int i=0; i<elems.length; i++) {
            String val = elems[i].getValue(lang);
            if (val != null && val.length() > 0) {
                SLIMElement sEl = (SLIMElement) revTab.get(val);
                if (sEl != null) {
                    sEl.setMaxLength(elems[i].getMaxLength());
                    sEl.setType(elems[i].getType());
                } else {
                    System.out.println("MAPPING: no reverse mapping for: "+elems[i].getFullName()+" type="+elems[i].getType().getToken());
                }
            }
        }
    }

    /**
     * An existing "_xx" suffix before the extension is replaced, so "Texts_en.xml" and "DE" give
     * "Texts_de.xml". Any base ending in "_" plus two characters is cut this way, e.g. "my_ab"
     * becomes "my". A name with no dot after its first character gives just "_de".
     */
    private static String getFilename4Lang(String origname, String lang) {
        String base = "";
        String ext = "";

        int i = origname.lastIndexOf('.');
        if (i > 0) {
            base = origname.substring(0,i);
            ext = origname.substring(i);
            if ((base.length()>2 && base.charAt(base.length()-3) == '_')) base = base.substring(0, base.length()-3);
        }
        return base+"_"+lang.toLowerCase()+ext;
    }

    /**
     * The existing file is renamed to "<name>.bak", and an older .bak is deleted first so the
     * rename has a free target. Failures while making the backup are ignored and the save still
     * happens. If writing fails, the previous content remains only in the .bak file.
     */
    private static void saveStringTable(String fileName, SLIM_StringTable slimST, String[] langs) throws Exception {
        // make a backup of the original file
        try {
            File origFile = new File(fileName);
            if (origFile.exists()) {
                File bakFile = new File(fileName+".bak");
                if (bakFile.exists()) bakFile.delete();
                origFile.renameTo(bakFile);
                if (debug) System.out.println("SAVE: created backup of original file");
            }
        } catch (Exception excp) {}

        FileOutputStream fos = new FileOutputStream(fileName);
        slimST.writeXML(fos, langs);
        fos.close();
        if (debug) System.out.println("SAVE: COMPLETED!");
    }
}
