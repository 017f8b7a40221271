package com.torberel.portal.transport;

/**
 * Logger of the transport classes.
 */
public interface ILogger
{
	public boolean isWarning();

	public void warning(String aMessage, Throwable aThrowable);

	public boolean isDebug();

	public void fine(String aMessage);
}
