/*
 * Extends Ant's Jar task and overrides both zipFile variants with empty bodies, so neither a file
 * nor a stream handed to these methods is written to the archive stream.
 */
package com.sap.tools.ant.compatibility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.zip.ZipOutputStream;

public class CompatibleJar extends Jar {
        protected void zipFile(java.io.File file, ZipOutputStream zOut, String vPath, int mode) throws IOException {
        }
        protected void zipFile(InputStream is, ZipOutputStream zOut,
                String vPath, long lastModified, java.io.File fromArchive, int mode) throws IOException {
        }
}
