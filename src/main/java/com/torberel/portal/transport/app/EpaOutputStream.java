package com.torberel.portal.transport.app;

import com.torberel.portal.transport.EntryOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Writes an EPA file: the manifest, one entry per file and, on close, the package descriptor.
 */
public class EpaOutputStream implements IEpaOutput {
  public static final String PACKAGE_DESCRIPTOR = "META-INF/PackageDescriptor.xml";

  private JarOutputStream jarOs;
  private PackageDescriptorHandler descriptor = new PackageDescriptorHandler();

  public EpaOutputStream(OutputStream anOutputStream, EpaManifest aManifest) throws IOException {
    this.jarOs = new JarOutputStream(anOutputStream, aManifest);
  }

  public OutputStream putNextEntry(IPackageEntry anEntry) throws IOException {
    this.jarOs.putNextEntry(new ZipEntry(anEntry.getFileName()));
    this.descriptor.addEntry(anEntry);
    return new EntryOutputStream(this.jarOs);
  }

  public void setPackageProperties(Properties pProperties) {
    this.descriptor.setPackageProperties(pProperties);
  }

  /**
   * Writes the package descriptor, completes the archive and closes the stream it was given.
   */
  public void close() throws IOException {
    try {
      this.jarOs.putNextEntry(new ZipEntry(PACKAGE_DESCRIPTOR));
      this.descriptor.write(new EntryOutputStream(this.jarOs));
    } finally {
      this.jarOs.close();
    }
  }
}
