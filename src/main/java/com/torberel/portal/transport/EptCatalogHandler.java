package com.torberel.portal.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the catalog of an EPT file, a properties file that maps each data entry name
 * to its qualifier.
 */
public class EptCatalogHandler
{
	private Properties catalog = new Properties();

	public void readCatalog(InputStream aInputStream) throws IOException
	{
		this.catalog.load(aInputStream);
	}

	/**
	 * @return the qualifier of the entry, null if the catalog does not list it
	 */
	public String getQualifier(String aEntryName)
	{
		return this.catalog.getProperty(aEntryName);
	}

	public void addEntry(String aEntryName, String aQualifier)
	{
		this.catalog.setProperty(aEntryName, aQualifier);
	}

	/**
	 * Writes the catalog; the stream is left open.
	 */
	public void writeCatalog(OutputStream aOutputStream) throws IOException
	{
		this.catalog.store(aOutputStream, null);
	}
}
