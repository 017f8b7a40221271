package com.torberel.portal.transport;

/**
 * A named data entry of a transport file.
 */
public class TransportDataEntry
{
	private String name;

	public TransportDataEntry(String aName)
	{
		this.name = aName;
	}

	public String getName()
	{
		return this.name;
	}
}
