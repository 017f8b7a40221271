package com.sap.tools.ant.taskdefs.wdrun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.ManifestException;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Updates the Java manifest file with information about the current build.
 * The following information can be added to the manifest:
 * <ul>
 *   <li>Implementation-Vendor-Id (string rather than Url);</li>
 *   <li>Implementation-Vendor (string rather than Url);</li>
 *   <li>Implementation-Version.</li>
 * </ul>
 * 
 * The preferred way to be used within Ant scripts is to set the properties
 * <ul>
 *   <li>Implementation-Vendor-Id</li>
 *   <li>Implementation-Vendor</li>
 *   <li>Implementation-Version</li>
 * </ul>
 * before using WDManifest. Only the first two properties cannot be found
 * anywhere else; the Implementation-Version property is composed of all
 * the known build system properties (if these are available). The
 * properties that are available are only used.
 */
public class WDManifest extends Task {
    
    
    /**
     * Path of the manifest file to write. execute() fails if it is not set.
     */
    private String manifestName;
    
    /**
     * @return the manifest
     */
    public String getManifest() {
        return manifestName;
    }

    /**
     * @param manifest the manifest to set
     */
    public void setManifest(String manifest) {
        this.manifestName = manifest;
    }
    
    /**
     * Holds the Mode attribute for the modes of running this task.
     *  
     *
     */
    public static class Mode extends EnumeratedAttribute {
        /**
         * The array order fixes the ordinals newInstance uses: 0 is replace and 1 is update.
         */
        private static final String[] _VALUES = {
            "replace",
            "update"
        };

        public String[] getValues() {
            return _VALUES;
        }
        
        /*
         *  hashCode() and equals() compare by value, so that the mode
         *  constants defined below can be compared with parsed modes.
         */

        public int hashCode() {
            return value == null ? 0 : value.hashCode();
        }

        public boolean equals(Object o) {
            if (o instanceof Mode) {
                String otherValue = ((Mode) o).getValue();
                return (value == null && otherValue == null)
                    || (value != null && value.equals(otherValue));
            }
            return false;
        }
        
        private static Mode newInstance(int ordinal) {
            Mode m = new Mode();
            m.setValue(_VALUES[ordinal]);
            return m;
        }

        /**
         * Built from _VALUES so the constants match what getValues() accepts.
         */
        public static Mode REPLACE = newInstance( 0 );
        public static Mode UPDATE   = newInstance( 1 );
    }
    /**
     * The mode this programs is run in. Standard mode is
     * {@link Mode#REPLACE}, other possibility is
     * {@link Mode#UPDATE}).
     */
    private Mode mode = Mode.REPLACE;

    /** Manifest attribute : manifest version. */
    private static final String ATTRIBUTE_MANIFEST_VERSION = "Manifest-Version";
    /** Manifest attribute : created-by information. */
    private static final String ATTRIBUTE_CREATED_BY = "Created-By";
    /** Manifest attribute : implementation-vendor-id information. */
    private static final String ATTRIBUTE_IMPLEMENTATION_VENDOR_ID = "Implementation-Vendor-Id";
    /** Manifest attribute : implementation-vendor information. */
    private static final String ATTRIBUTE_IMPLEMENTATION_VENDOR = "Implementation-Vendor";
    /** Manifest attribute : implementation-version information. */
    private static final String ATTRIBUTE_IMPLEMENTATION_VERSION = "Implementation-Version";
    /**
     * Gets the mode of the program.
     * @return the mode.
     */
    public Mode getMode() {
        return mode;
    }
    
    /**
     * Sets the mode of the program.
     * @param mode the new mode.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }
    
    
    /**
     * Obtains the default manifest. This consists of the standard plus some additional
     * build information.
     * 
     * @return The default manifest
     * 
     * @throws ManifestException if an attribute cannot be added to the manifest.
     */
    protected Manifest getDefaultManifest() throws ManifestException
    {
        final Manifest sapManifest = new Manifest();
        // Built in insertion order: version, Created-By, then the optional vendor attributes and
        // the composed version.
        sapManifest.addConfiguredAttribute( new Manifest.Attribute(ATTRIBUTE_MANIFEST_VERSION, "1.0") );

        // handle special attributes
        sapManifest.addConfiguredAttribute
            ( new Manifest.Attribute(ATTRIBUTE_CREATED_BY, "WDManifest Task $Revision: #2 $") );
        String value;
  
        // Implementation-Vendor-Id (this is not an URL)
        value = getProject().getProperty(ATTRIBUTE_IMPLEMENTATION_VENDOR_ID);
        if( null != value ) {
            sapManifest.addConfiguredAttribute
                ( new Manifest.Attribute(ATTRIBUTE_IMPLEMENTATION_VENDOR_ID, value) );
        }
          
        // Implementation-Vendor (this is not an URL)
        value = getProject().getProperty(ATTRIBUTE_IMPLEMENTATION_VENDOR);
        if( null != value ) {
            sapManifest.addConfiguredAttribute
                ( new Manifest.Attribute(ATTRIBUTE_IMPLEMENTATION_VENDOR, value) );
        }
          
        // Implementation-Version
        final StringBuffer versionInfo = new StringBuffer();
        
        // The result has the form "<version> (release=..., buildtime=..., changelist=...,
        // host=...)". For example, version "7.0", make.rel "630" and host "bld1" give "7.0
        // (release=630, buildtime=<time>, host=bld1)". With no properties set, it is
        // "(buildtime=<time>, host=<local name>)".
        value = getProject().getProperty(ATTRIBUTE_IMPLEMENTATION_VERSION);
        if( null != value ) {
            versionInfo.append(value).append(" ");
        }
         
        versionInfo.append("(");

        // make.rel takes precedence over RELEASE.
        value = getProject().getProperty("make.rel");
        if (null == value) {
            value = getProject().getProperty("RELEASE");
        }
        if (null != value) {
            // A comma is added only when something already follows "(". This keeps the list free
            // of a leading separator.
            if(versionInfo.charAt(versionInfo.length()-1) != '(') {
                versionInfo.append(", ");
            }
            versionInfo.append("release=").append(value);
        }
        
        // The time is always in UTC, so the zone part prints as "[UTC]" whatever the build
        // machine's zone is.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss[zzz]");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // buildtime is always written, so every later part gets a separator.
        if(versionInfo.charAt(versionInfo.length()-1) != '(') {
            versionInfo.append(", ");
        }
        versionInfo.append("buildtime=").append(formatter.format(new Date()));
        
        value = getProject().getProperty("changelistnumber");
        if (null != value) {
            if(versionInfo.charAt(versionInfo.length()-1) != '(') {
                versionInfo.append(", ");
            }
            versionInfo.append("changelist=").append(value);
        }

        // make.server takes precedence. Otherwise the local host name is used, and if that lookup
        // fails the host part is left out.
        value = getProject().getProperty("make.server");
        if (null == value) {
            try {
                final InetAddress localhost = InetAddress.getLocalHost();
                value = localhost.getHostName();
            } catch (final UnknownHostException e) {
                // ignore
            }
        }
        if (null != value) {
            if(versionInfo.charAt(versionInfo.length()-1) != '(') {
                versionInfo.append(", ");
            }
            versionInfo.append("host=").append(value);
        }
        versionInfo.append(")");
        
        sapManifest.addConfiguredAttribute
            (new Manifest.Attribute(ATTRIBUTE_IMPLEMENTATION_VERSION, versionInfo.toString() ));
        return sapManifest;
    }

    public void execute() throws BuildException {
        if (null == manifestName) {
            throw new BuildException("You must specify the manifest file to create!");
        }
        
        if (mode == null ) {
            throw new BuildException ("mode must not be null!");
        }        
        
        try {
            final File manifestFile = new File(manifestName);
        
            Manifest m = getDefaultManifest();
            // The existing file is merged only in UPDATE mode and only when it is readable.
            // Otherwise the file is replaced by the default manifest alone.
            if ( Mode.UPDATE.equals(mode) && manifestFile.canRead() ) {
                final Reader in = new FileReader(manifestFile);
                final Manifest oldManifest;
                try {
                    oldManifest = new Manifest(in);
                } finally {
                    in.close();
                }
                // Attributes from m override equal-named ones in the old manifest. Old attributes
                // that are not in m are kept.
                oldManifest.merge(m); // new has precedences
                m = oldManifest;
                log("existing manifest file has been updated with new version info", Project.MSG_INFO);
            }
            // Opening the stream truncates the file, which is why the old manifest is read first.
            final FileOutputStream manifestF = new FileOutputStream(manifestFile);
            final PrintWriter pw = new PrintWriter(manifestF);
            m.write(pw);
            pw.flush();
            pw.close();
            log("manifest written to "+manifestName, Project.MSG_INFO);
        } catch (final ManifestException e) {
            log ("Manifest is invalid: " + e.getMessage(), Project.MSG_ERR);
            throw new BuildException("Invalid Manifest" , e, getLocation());
        } catch (final IOException e) {
            log ("Failed to read/write manifest: " + e.getMessage(), Project.MSG_ERR);
            throw new BuildException("Failed to read/write manifest" , e, getLocation());
        }
    }
}
