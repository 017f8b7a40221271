package com.torberel.portal.transport.app;

/**
 * A package descriptor is malformed.
 */
public class PackageDescriptorParseException extends EpaException {
  public PackageDescriptorParseException(String aMessage) {
    super(aMessage);
  }
}
