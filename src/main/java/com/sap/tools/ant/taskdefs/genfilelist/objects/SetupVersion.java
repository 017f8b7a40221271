/*
 * Holds the version and minimum compliant version that CdVariant.save stamps on an install
 * component, both "1" by default, and formats build IDs from the current time.
 */
package com.sap.tools.ant.taskdefs.genfilelist.objects;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SetupVersion
{
  private static final String DEFAULT_VERSION = "1";
  private static final String DEFAULT_MIN_COMPLIANT_VERSION = "1";
  
  private String version = DEFAULT_VERSION;
  private String min_compliant_version = DEFAULT_MIN_COMPLIANT_VERSION;

  public SetupVersion()
  {
    this(DEFAULT_VERSION, DEFAULT_MIN_COMPLIANT_VERSION);
  }

  public SetupVersion(String version, String min_compliant_version)
  {
    setVersion(version);
    setMinCompliantVersion(min_compliant_version);
  }
  
  /**
   * A null or empty value is ignored and the previous one kept, so new SetupVersion("", null)
   * still reports "1" for both.
   */
  public void setVersion(String version)
  {
    if (version != null && !version.equals(""))
      this.version = version;
  }
  
  public void setMinCompliantVersion(String min_compliant_version)
  {
    if (min_compliant_version != null && !min_compliant_version.equals(""))
      this.min_compliant_version = min_compliant_version;
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public String getMinCompliantVersion()
  {
    return this.min_compliant_version;
  }
  
  /**
   * Formats the current time with SimpleDateFormat pattern syntax, so "yyyyMMdd" gives an
   * eight-digit date; an invalid pattern throws IllegalArgumentException.
   */
  public String getBuildID(String pattern)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
    return dateFormat.format(new Date());
  }
}
