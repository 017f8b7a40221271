package com.torberel.portal.transport.app;

/**
 * One transport object of a package: its URL, type, import handler factory and the file that
 * holds it, relative to the package.
 */
public interface IPackageEntry {
  public String getObjectUrl();

  public String getObjectType();

  public String getImportHandlerFactoryName();

  public String getFileName();
}
