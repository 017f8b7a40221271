/*
 * Adapts ILogger to java.util.logging: getLogger wraps the named logger, and the warning and debug
 * checks map to the levels WARNING and FINE.
 */
package com.torberel.portal.transport;

import java.util.logging.Level;

/**
 * ILogger that hands on to java.util.logging.
 */
public class Logger implements ILogger
{
	private java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger aLogger)
	{
		this.logger = aLogger;
	}

	public static ILogger getLogger(String aName)
	{
		// Each call makes a new wrapper around the named logger.
		return new Logger(java.util.logging.Logger.getLogger(aName));
	}

	public boolean isWarning()
	{
		return this.logger.isLoggable(Level.WARNING);
	}

	public void warning(String aMessage, Throwable aThrowable)
	{
		this.logger.log(Level.WARNING, aMessage, aThrowable);
	}

	public boolean isDebug()
	{
		// Debug output corresponds to the FINE level.
		return this.logger.isLoggable(Level.FINE);
	}

	public void fine(String aMessage)
	{
		this.logger.fine(aMessage);
	}
}
