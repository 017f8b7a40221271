package com.torberel.portal.transport.app;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Manifest of an EPA file; it names the context (tool) that created the package.
 */
public class EpaManifest extends Manifest {
  public static final Attributes.Name CREATOR_CONTEXT = new Attributes.Name("Creator-Context");

  public EpaManifest() {
    getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
  }

  public void setCreatorContext(String aContext) {
    getMainAttributes().put(CREATOR_CONTEXT, aContext);
  }
}
