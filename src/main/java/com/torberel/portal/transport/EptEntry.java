package com.torberel.portal.transport;

import java.util.zip.ZipEntry;

/**
 * A data entry of an EPT file: the archive entry and the qualifier the catalog gives it.
 */
public class EptEntry extends TransportDataEntry
{
	private ZipEntry zipEntry;
	private String qualifier;

	public EptEntry(ZipEntry aZipEntry)
	{
		super(aZipEntry.getName());
		this.zipEntry = aZipEntry;
	}

	public ZipEntry getZipEntry()
	{
		return this.zipEntry;
	}

	public void setQualifier(String aQualifier)
	{
		this.qualifier = aQualifier;
	}
}
