package com.sap.hcm.ls.shared.util.i18n;

import com.sap.hcm.ls.shared.util.taxonomy.DataType;
import com.sap.hcm.ls.shared.util.taxonomy.DataValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 *  SLIM data types and content type values.<br>
 *  XTOL: Tooltip <br>
 *  ZF1H: Text with Reference to F1 Help <br>
 *  NERV: Ignore Validation and Length Restriction <br>
 *  Note: the data type constants must be defined in the file SLIMTypes.xml!
 */
public class SLIMTypes {
    public static DataType CONTENTTYPE;
    public static DataType LANGUAGE;
    public static DataType DOMAIN;

    public static DataValue TOOLTIP_TYPE;
    public static DataValue F1HELP_TYPE;
    public static DataValue IGNORE_TYPE;

    public static String LANG = "en";
    private static final String XMLFILE = "SLIMTypes.xml";
    private static final String LANGTAG = "LANG";
    private static final String LANGPROP = "user.language";

    static {
        getLanguageProperty();
        getDataTypes(LANG);

        TOOLTIP_TYPE = CONTENTTYPE.findValue("XTOL");
        F1HELP_TYPE  = CONTENTTYPE.findValue("ZF1H");
        IGNORE_TYPE  = CONTENTTYPE.findValue("NERV");

        checkFields();
    }

    public static boolean isZType(DataValue dv) {
        // Checks whether the token starts with 'Z': "ZF1H" gives true, "XTOL" false. An empty
        // token throws StringIndexOutOfBoundsException.
        return dv.getToken().charAt(0) == 'Z';
    }

    private static void getLanguageProperty() {
        try {
            String txt = System.getProperty(LANGPROP, LANG);
            // An empty user.language keeps the default "en".
            if (txt != null && txt.length()>0) LANG = txt.toLowerCase();
        }
        catch (Exception re) {
        }
    }

    private static void getDataTypes(String lang) {
        try {
            DataType[] dts = com.sap.hcm.ls.shared.util.taxonomy.xml.DataType.getDataTypes(SLIMTypes.class, XMLFILE, lang);
            setDataTypes(dts,lang);
        }
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            // Any loading failure makes the class initialization fail.
            throw new IllegalStateException(e);
        }
    }

    // assigns each loaded data type to the public field named by its token
    private static void setDataTypes(DataType[] dts, String lang) {
        if (dts == null) return;
        for (int i=0; i<dts.length; i++) {
            try {
                Field field = SLIMTypes.class.getField(dts[i].getToken());
                field.set(null,dts[i]);
            }
            catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    private static void checkFields() {
        try {
            Field[] field = SLIMTypes.class.getFields();
            for (int i=0; i<field.length; i++) {
                // Every public static field must be non-null after loading, including values that
                // findValue did not find. A null makes the class initialization fail.
                if ((field[i].getModifiers() & Modifier.STATIC) != 0 && field[i].get(null)==null) {
                    throw new Exception("static field SLIMTypes." + field [i].getName() +
                                        " is not initialized");
                }
            }
        }
        catch (Exception e) {
            System.out.println(e);
            throw new IllegalStateException(e);
        }
    }
}
