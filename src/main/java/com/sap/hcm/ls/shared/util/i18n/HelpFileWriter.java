package com.sap.hcm.ls.shared.util.i18n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// this just writes the contents of the Z (help file) type SLIMelement to a file
// on the disk and sets the file name of the file as the SLIMElement's contents
//
// it expects the zel.getFullName() method to return a valid, relative path name
class HelpFileWriter implements ZElementWriter {
    private File    xmlFile;
    
    HelpFileWriter( File xmlFile ) {
        this.xmlFile = xmlFile.getParentFile();
    }
    
    public String setData( SLIMElement zel, String lang, byte[] data ) {
        // The path is relative to the XML file's directory, with the language lowercased: for lang
        // "EN", "help/en/" plus the full name. It is returned so it can be stored as the value
        // that HelpFileLoader resolves.
        String path = "help/" + lang.toLowerCase() + "/" + zel.getFullName();
        File outFile = new File(xmlFile,path);
        
        try {
            outFile.getParentFile().mkdirs();
            
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            // On a write error the failure is only printed, and null is returned to mean no help
            // file.
            System.out.println(
                "WRITE ERROR: failed to write "+data.length+" bytes to "+outFile.getAbsolutePath()+
                "\nEXCEPTION="+e);
            // this means no help file
            return null;
        }

        return path;
    }
}
