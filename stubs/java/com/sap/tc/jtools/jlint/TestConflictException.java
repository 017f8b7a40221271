/*
 * Stand-in for SAP's JLin code checker (com.sap.tc.jtools): thrown for
 * two test description sets that describe the same test.
 */
package com.sap.tc.jtools.jlint;

public class TestConflictException extends Exception {

    public TestConflictException(String message) {
        super(message);
    }
}
