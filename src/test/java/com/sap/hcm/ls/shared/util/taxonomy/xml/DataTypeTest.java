/*
 * Reads one colour data type from inline XML that is validated against DataType's own DTD. Then
 * checks value lookup, display order, labels per language and parent-child relations.
 */
package com.sap.hcm.ls.shared.util.taxonomy.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DataTypeTest {

    @Test
    void readsATreeOfValuesWhoseChildrenAreTheFirstLevelOnly() throws Exception {
        String xml = "<?xml version='1.0'?>\n<!DOCTYPE DATATYPES [\n" + DataType.getDTD() + "]>\n<DATATYPES>\n"
            + " <DATATYPE TOKEN='COLOUR'><LABEL>Colour</LABEL>\n"
            + "  <VALUE TOKEN='RED'><LABEL>Red</LABEL><LABEL LANG='de'>Rot</LABEL><VALUE TOKEN='PINK'><LABEL>Pink</LABEL></VALUE></VALUE>\n"
            + "  <VALUE TOKEN='BLUE'><LABEL>Blue</LABEL></VALUE>\n"
            + " </DATATYPE>\n</DATATYPES>\n";
        // "en" picks the default label language, and index 0 is the only DATATYPE in the document.
        DataType colour = DataType.readXMLTypes(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "en")[0];
        DataValue red = (DataValue) colour.findValue("RED");
        DataValue pink = (DataValue) colour.findValue("PINK");
        // getAllDataValues lists the tree depth first in document order: Red, then its child Pink
        // indented by four spaces, then Blue.
        assertEquals("Red|    Pink|Blue", colour.getAllDataValues()[0] + "|" + colour.getAllDataValues()[1] + "|" + colour.getAllDataValues()[2]);
        assertEquals("Rot", red.getLabel("de"));
        // isChildValue is true only for direct children: Pink belongs to Red and not to the type,
        // and no value is its own child.
        assertTrue(colour.isChildValue(red));
        assertTrue(red.isChildValue(pink));
        assertFalse(colour.isChildValue(pink));
        assertFalse(red.isChildValue(red));
    }
}
