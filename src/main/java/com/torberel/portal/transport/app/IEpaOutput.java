package com.torberel.portal.transport.app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Target of an EPA package: takes one file per transport object and, on close, the package
 * descriptor.
 */
public interface IEpaOutput {
  /**
   * @return the stream of the entry's file; the output closes it
   */
  public OutputStream putNextEntry(IPackageEntry anEntry) throws IOException;

  public void setPackageProperties(Properties pProperties);

  public void close() throws IOException;
}
