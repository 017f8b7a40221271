package com.sap.tools.ant.copyx;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Represents a <target> element in the Xml metafile
 */
public class Target {
    /**
     * A Target built from an element has its name and destdir resolved. One built from a string
     * keeps both verbatim.
     */
    private Element element= null;
    private String targetName= null;
    private String destdir= null;
    private final Properties props;

    /**
     * Constructs a Target object from a Xml Element.
     * 
     * @param pDestDir Default destdir
     * @param pProps Properties
     * @param pElement Xml element
     * 
     * @throws CopyxException Error constructing target object
     */
    Target(
        final Element pElement,
        final String pDestDir,
        final Properties pProps)
        throws CopyxException {

        element= pElement;
        destdir= pDestDir;
        props= pProps;

        // An absent or empty name throws. FileEntry skips such targets.
        targetName= element.getAttribute("name");
        if (targetName.equals("")) {
            throw new CopyxException("Name attr missing.");
        }
        load();
    }

    /**
     * Constructs a target object from a filename string and a default
     * destdir.
     * 
     * @param pProps Properties
     * @param pDestDir Default destdir
     * @param pTargetName Name of target
     * 
     */
    Target(
        final String pTargetName,
        final String pDestDir,
        final Properties pProps) {
        targetName= pTargetName;
        destdir= pDestDir;
        props= pProps;
    }

    private void load() {

        // Only element-built targets are resolved. String-built ones keep their values as given.
        if (element == null) {
            return;
        }

        // A target's own destdir overrides the entry's default and is resolved against props.
        if (element.hasAttribute("destdir")) {
            destdir= element.getAttribute("destdir");
            destdir= Util.resolveValue(destdir, props);
        }

        targetName= Util.resolveValue(targetName, props);
        // Releases the element, so load() has no effect a second time.
        element= null;
    }

    /**
     * Returns the destdir attribute for this target entry.
     * 
     * @return The destdir attribute.
     */
    public String getDestdir() {
        return destdir;
    }

    /**
     * Returns the target name for this target entry.
     * 
     * @return The name of the target file.
     */
    public String getTargetName() {
        return targetName;
    }
}
