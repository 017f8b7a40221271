/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): the one test provider of the JVM,
 * set up from JLin's configuration file, whose root holds the <testDescription> elements.
 */
package com.sap.tc.jtools.jlint.extension;

import com.sap.tc.jtools.jlint.TestDescriptionSet;
import com.sap.tc.jtools.jtci.exceptions.BadTreeException;
import com.sap.tc.jtools.util.xml.XMLParseException;
import com.sap.tc.jtools.util.xml.XMLTool;

import java.io.File;
import java.io.IOException;

public class TestProvider implements TestProviderInterface {

    private static TestProvider instance;

    private TestDescriptionSet descriptions;

    private TestProvider(TestDescriptionSet descriptions) {
        this.descriptions = descriptions;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static TestProviderInterface getTestProvider() {
        return instance;
    }

    public static TestProviderInterface initialize(File configFile)
            throws BadTreeException, IOException, XMLParseException {
        instance = new TestProvider(new TestDescriptionSet(XMLTool.parseFile(configFile)));
        return instance;
    }

    public TestDescriptionSet getTestDescriptionSet() {
        return descriptions;
    }
}
