package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.DOMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// this loads the contents of Z (help file) type SLIMElements from
// external files on the disk - the name of which is given by the SLIMElement value
class HelpFileLoader implements ZElementLoader {
    private File    xmlFile;
    
    HelpFileLoader( File xmlFile ) {
        // Keeps the XML file's directory; help file names are resolved relative to it, as
        // HelpFileWriter produces them.
        this.xmlFile = xmlFile.getParentFile();
    }
    
    public byte[] getData( SLIMElement zel, String lang )
        throws IOException {

        if ( !SLIMTypes.isZType(zel.getType()) )
            throw new IOException( "the SLIMElement is not a Z type" );
        
        // for this loader the name of the help file is the value
        String file = zel.getValue( lang );
        // A null or empty value means no help file and yields null. A named file that is absent
        // throws FileNotFoundException, an IOException.
        if ( file != null && file.length() > 0 )
            return DOMReader.getAsByteArray(new FileInputStream(new File(xmlFile,file)));
        else
            // this means no help file
            return null;
    }
}
