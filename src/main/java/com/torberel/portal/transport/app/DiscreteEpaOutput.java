package com.torberel.portal.transport.app;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes an EPA package into a directory: one file per entry and, on close, the package
 * descriptor at the place it has in an EPA file.
 */
public class DiscreteEpaOutput implements IEpaOutput {
  private File dir;
  private OutputStream currentOs;
  private PackageDescriptorHandler descriptor = new PackageDescriptorHandler();

  public DiscreteEpaOutput(File aDir) {
    this.dir = aDir;
  }

  /**
   * Closes the previous entry's file and opens the file of this one.
   */
  public OutputStream putNextEntry(IPackageEntry anEntry) throws IOException {
    closeCurrent();
    this.currentOs = open(anEntry.getFileName());
    this.descriptor.addEntry(anEntry);
    return this.currentOs;
  }

  public void setPackageProperties(Properties pProperties) {
    this.descriptor.setPackageProperties(pProperties);
  }

  public void close() throws IOException {
    closeCurrent();
    this.currentOs = open(EpaOutputStream.PACKAGE_DESCRIPTOR);
    try {
      this.descriptor.write(this.currentOs);
    } finally {
      closeCurrent();
    }
  }

  private OutputStream open(String aFileName) throws IOException {
    File file = new File(this.dir, aFileName);
    FileUtils.createIntermediateFolders(file);
    return new BufferedOutputStream(new FileOutputStream(file));
  }

  private void closeCurrent() throws IOException {
    if (this.currentOs != null) {
      OutputStream os = this.currentOs;
      this.currentOs = null;
      os.close();
    }
  }
}
