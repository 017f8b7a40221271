package com.torberel.portal.transport;

import java.io.IOException;

/**
 * A transport file is missing, unreadable, closed or lacks a mandatory entry.
 */
public class TransportFileException extends IOException
{
	public TransportFileException(String aMessage)
	{
		super(aMessage);
	}
}
