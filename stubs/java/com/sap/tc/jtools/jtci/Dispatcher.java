/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): runs the tests of a request over its
 * Java files. The stand-in has one check, whatever the test is named: lines longer than the
 * test's maxLength attribute (default 100), read in the request's "Source encoding".
 */
package com.sap.tc.jtools.jtci;

import com.sap.tc.jtools.jlint.Result;
import com.sap.tc.jtools.jlint.extension.TestProviderInterface;
import com.sap.tc.jtools.jlint.java.JavaFileArrayTestObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

public class Dispatcher {

    private TestProviderInterface testProvider;

    public Dispatcher(TestProviderInterface testProvider) {
        this.testProvider = testProvider;
    }

    public TestProviderInterface getTestProvider() {
        return testProvider;
    }

    public PerformResponse processRequest(PerformRequest request) {
        PerformResponse response = new PerformResponse(request.getName());
        String encoding = (String) request.getParameterValue("Source encoding");
        Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        Test[] tests = request.getTests();
        JavaFileArrayTestObject[] sources = request.getSources();
        for (int t = 0; t < tests.length; t++) {
            String max = tests[t].getParameter("maxLength");
            int maxLength = max == null ? 100 : Integer.parseInt(max);
            for (int s = 0; s < sources.length; s++) {
                String[] files = sources[s].getFileNames();
                for (int f = 0; f < files.length; f++) {
                    String file = sources[s].getBaseDir() + "/" + files[f];
                    try {
                        List lines = Files.readAllLines(new File(file).toPath(), charset);
                        for (int l = 0; l < lines.size(); l++) {
                            int length = ((String) lines.get(l)).length();
                            if (length > maxLength) {
                                response.addResult(new Result(tests[t].getName(), "Java file", file, String.valueOf(l + 1),
                                        2, "line has " + length + " characters, more than " + maxLength, new Properties()));
                            }
                        }
                    } catch (IOException e) {
                        response.addResult(new Result(tests[t].getName(), "Java file", file, null, 0,
                                "can't read the file: " + e, new Properties()));
                    }
                }
            }
        }
        return response;
    }
}
