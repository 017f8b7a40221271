package com.torberel.portal.transport.app;

import java.io.IOException;

/**
 * An EPA package cannot be built or read.
 */
public class EpaException extends IOException {
  public EpaException(String aMessage) {
    super(aMessage);
  }

  public EpaException(String aMessage, Throwable aCause) {
    super(aMessage, aCause);
  }
}
