package com.torberel.portal.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an EPT file: the object descriptor, the data entries and, on finish, the catalog of the
 * data entries, in the layout EptFile reads.
 */
public class EptOutput implements IEptFileConstants
{
	private ZipOutputStream zipOs;
	private EptCatalogHandler catalog = new EptCatalogHandler();

	/**
	 * Writes the object descriptor to aOutputStream at once.
	 */
	public EptOutput(OutputStream aOutputStream, IObjectDescriptor aDescriptor) throws IOException
	{
		this.zipOs = new ZipOutputStream(aOutputStream);
		this.zipOs.putNextEntry(new ZipEntry(OBJECT_DESCRIPTOR_ENTRY));
		new EptObjectDescriptorHandler().write(this.zipOs, aDescriptor);
		this.zipOs.closeEntry();
	}

	/**
	 * Starts the next data entry.
	 *
	 * @return the stream of the entry; it is complete when the next entry starts or the output
	 *         finishes
	 */
	public OutputStream putNextEntry(TransportDataEntry aDataEntry) throws IOException
	{
		this.zipOs.putNextEntry(new ZipEntry(aDataEntry.getName()));
		this.catalog.addEntry(aDataEntry.getName(), "");
		return new EntryOutputStream(this.zipOs);
	}

	/**
	 * Writes the catalog and completes the archive. The stream given to the constructor stays
	 * open.
	 */
	public void finish() throws IOException
	{
		this.zipOs.putNextEntry(new ZipEntry(CATALOG_ENTRY));
		this.catalog.writeCatalog(this.zipOs);
		this.zipOs.closeEntry();
		this.zipOs.finish();
	}
}
