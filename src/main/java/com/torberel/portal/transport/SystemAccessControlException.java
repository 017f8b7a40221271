package com.torberel.portal.transport;

import java.io.IOException;

/**
 * The security manager denied access to a transport file.
 */
public class SystemAccessControlException extends IOException
{
	public SystemAccessControlException(String aMessage, Throwable aCause)
	{
		super(aMessage, aCause);
	}
}
