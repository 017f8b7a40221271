package com.torberel.portal.transport;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream of one archive entry. Closing it leaves the archive stream open, so that the archive
 * can take further entries; the archive closes its entries itself.
 */
public class EntryOutputStream extends FilterOutputStream
{
	public EntryOutputStream(OutputStream aArchiveStream)
	{
		super(aArchiveStream);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		this.out.write(b, off, len);
	}

	public void close() throws IOException
	{
		flush();
	}
}
