/*
 * Sets up logging from system properties and then opens the maintenance window. The main method
 * first sets the severity of the root log category, then attaches one log to it, and only then
 * builds a MainFrame with a fresh StringTable and the raw arguments. Loading StringTable sets its
 * static texts, which the frame reads when it starts.
 */
package com.sap.hcm.ls.shared.util.i18n.ui;

import com.sap.hcm.ls.shared.util.LogCategories;
import com.sap.tc.logging.ConsoleLog;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Log;

/**
 * A command line maintenance tool for the StringTable.
 * <br>
 * The system property "log.level" sets the log severity, "log.file" the log file
 * ("-" logs to the console).
 */

public class Maintenance
{
    /**
     * maintenanceClass has no initializer, so it is still null here, and loadClass fills it before
     * the Location is created.
     */
    private static final Location loc = Location.getLocation((Maintenance.maintenanceClass == null) ? (Maintenance.maintenanceClass = loadClass("com.sap.hcm.ls.shared.util.i18n.ui.Maintenance")) : Maintenance.maintenanceClass);
    private static final String LOG_LEVEL_PROP = "log.level";
    private static final String LOG_FILE_PROP = "log.file";
    
	/**
	 * Start-routine.
	 */
    public static void main(String[] args)
    {
        String s = System.getProperty(LOG_LEVEL_PROP);

        // A value that is not a number makes Integer.parseInt throw, and main ends before any
        // window opens; an unset or empty property gives severity 400.
        if(s != null && s.length() > 0)
            LogCategories.LSO_ROOT.setEffectiveSeverity(Integer.parseInt(s));
        else
        	LogCategories.LSO_ROOT.setEffectiveSeverity(400);
        s = System.getProperty(LOG_FILE_PROP);
        if(s != null && s.length() > 0)
        {
            Log log;
            // The value "-" sends log output to the console, and any other value is used as the
            // log file name.
            if(s.equals("-"))
                log = new ConsoleLog();
            else
                log = new FileLog(s);
            LogCategories.LSO_ROOT.addLog(log);
        } else
        {
            LogCategories.LSO_ROOT.addLog(new ConsoleLog());
        }

		new MainFrame(new StringTable(), args);
    }    

    /**
     * This rethrows a ClassNotFoundException as a NoClassDefFoundError, which is unchecked and can
     * therefore be thrown from a static field initializer.
     */
    static Class loadClass(String x)
    {
        try
        {
            return Class.forName(x);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class maintenanceClass;

}
