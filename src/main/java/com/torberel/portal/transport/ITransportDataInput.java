package com.torberel.portal.transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Read access to a transport file: its data entries and its object descriptor.
 */
public interface ITransportDataInput
{
	public TransportDataEntry getEntry(String aEntryName) throws IOException;

	public List getEntryList() throws IOException;

	public InputStream getInputStream(TransportDataEntry aDataEntry) throws IOException;

	public String getName();

	public String getAbsolutePath();

	public void close() throws IOException;

	public IObjectDescriptor getObjectDescriptor() throws IOException;
}
