/*
 * Runs StringTableUpdater in a separate JVM and checks that a table keeps only the languages named
 * with -l. In the first test, the kept languages are refreshed from a local SLIMServer, every
 * other label is dropped, and the old table is saved as .bak. With -n the filter alone decides
 * what stays. The second test checks that the labels with no LANG attribute in a DATATYPES table
 * survive the filter.
 */
package com.sap.hcm.ls.shared.util.i18n;

import static com.sap.hcm.ls.shared.util.i18n.SLIMFixture.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.slim.SLIMServer;

class StringTableUpdaterTest {

    private static final String UPDATER = StringTableUpdater.class.getName();

    @TempDir
    File dir;

    @Test
    void downloadsAndKeepsOnlyTheGivenLanguages() throws Exception {
        SLIMServer server = SLIMServer.start(0);
        try {
            // The empty release uploads HELLO in EN, DE and FR, so the server has more languages
            // than the updater is asked for.
            upload(table(dir, "T.xml", "TXT1", string("HELLO", "Hello", "de", "Hallo", "fr", "Bonjour")), server, "", "EN", "DE", "FR");

            table(dir, "U.xml", "TXT1", string("HELLO", "Hi", "fr", "Salut", "it", "Ciao"));
            // U.xml's own English Hi is replaced by the server's Hello. Its French and Italian
            // labels are dropped even though the server has French, because only de and en are
            // requested.
            java(dir, UPDATER, "-q", "-t", server.getURL(), "-l", "de", "-l", "en", "U.xml");
            String updated = read(dir, "U.xml");
            assertTrue(updated.contains(">Hallo<") && updated.contains(">Hello<"), updated);
            assertTrue(!updated.contains("Salut") && !updated.contains("Ciao") && !updated.contains("Bonjour"), updated);
            assertTrue(read(dir, "U.xml.bak").contains("Ciao"));
        } finally {
            server.stop();
        }
        // -n: no server is asked, the table keeps only the -l languages
        table(dir, "V.xml", "TXT1", string("HELLO", "Hello", "de", "Hallo", "fr", "Bonjour"));
        // -t is still given, but with -n the result is decided by the -l filter alone: fr is kept,
        // and German and English go.
        java(dir, UPDATER, "-q", "-n", "-t", "http://127.0.0.1:1/none.htm", "-l", "fr", "V.xml");
        String kept = read(dir, "V.xml");
        assertTrue(kept.contains(">Bonjour<") && !kept.contains("Hallo") && !kept.contains("Hello"), kept);
    }

    @Test
    void keepsTheLanguageNeutralLabelsOfADataTypeTable() throws Exception {
        table(dir, "D.xml", "DATATYPES", "TXT3", "  <DATATYPE TOKEN='COLOR'><LABEL>Colour</LABEL><LABEL LANG='de'>Farbe</LABEL><LABEL LANG='fr'>Couleur</LABEL>\n"
            + "    <VALUE TOKEN='RED'><LABEL>Red</LABEL><LABEL LANG='fr'>Rouge</LABEL></VALUE></DATATYPE>\n");
        // Colour and Red carry no LANG and stay, and German Farbe is kept because de is requested;
        // only the French labels are removed.
        java(dir, UPDATER, "-q", "-n", "-l", "de", "D.xml");
        String kept = read(dir, "D.xml");
        assertTrue(kept.contains(">Colour<") && kept.contains(">Farbe<") && kept.contains(">Red<"), kept);
        assertTrue(!kept.contains("Couleur") && !kept.contains("Rouge"), kept);
    }
}
