/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): merges the JLResults_n.xml files of a
 * folder into one <index files="..."> holding all their <result> elements; its attributes are the
 * properties set and the number of files the matching JLRequest_n.xml files name.
 */
package com.sap.tc.jtools.jlint;

import com.sap.tc.jtools.jlint.extension.TestProvider;
import com.sap.tc.jtools.jlint.java.JavaFileArrayTestObject;
import com.sap.tc.jtools.jtci.Dispatcher;
import com.sap.tc.jtools.jtci.PerformRequest;
import com.sap.tc.jtools.jtci.PerformResponse;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.jtci.interfaces.ResultInterface;
import com.sap.tc.jtools.util.structures.Header;
import com.sap.tc.jtools.util.structures.StructureTree;
import com.sap.tc.jtools.util.xml.XMLParseException;
import com.sap.tc.jtools.util.xml.XMLTool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;

public class CollectResults {

    public static final String INDEX_FILENAME = "index.xml";

    private Dispatcher dispatcher;
    private Properties properties = new Properties();

    /** Sets up the test provider from jlinHome/config/config.xml unless it is set up already. */
    public CollectResults(String jlinHome) throws BadTreeException, IOException, XMLParseException {
        dispatcher = new Dispatcher(TestProvider.isInitialized() ? TestProvider.getTestProvider()
                : TestProvider.initialize(new File(jlinHome, "config/config.xml")));
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /** As execute(String, File, boolean), into dir/index.xml. */
    public void execute(String dir, boolean flag) {
        try {
            execute(dir, new File(dir, INDEX_FILENAME), flag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The project always passes false for flag; the stand-in has no other mode. */
    public void execute(String dir, File mergedFile, boolean flag) throws IOException {
        Header header = new Header("index");
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            header.setParameter(name, properties.getProperty(name));
        }
        StructureTree index = new StructureTree(header);
        int fileCount = 0;
        File[] files = new File(dir).listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (!name.matches("JLResults_\\d+\\.xml")) {
                    continue;
                }
                ResultInterface[] results = new PerformResponse(XMLTool.parseFile(files[i])).getResults();
                for (int r = 0; r < results.length; r++) {
                    index.addNewChild(results[r].toStructureTree());
                }
                File request = new File(dir, name.replace("JLResults_", "JLRequest_"));
                if (request.isFile()) {
                    JavaFileArrayTestObject[] sources = new PerformRequest(XMLTool.parseFile(request)).getSources();
                    for (int s = 0; s < sources.length; s++) {
                        fileCount += sources[s].getFileNames().length;
                    }
                }
            }
        } catch (XMLParseException e) {
            throw new IOException(e);
        } catch (BadTreeException e) {
            throw new IOException(e);
        }
        header.setParameter("files", String.valueOf(fileCount));
        Writer writer = new FileWriter(mergedFile);
        try {
            XMLTool.writeDocument(index, writer);
        } finally {
            writer.close();
        }
    }
}
