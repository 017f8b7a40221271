package com.torberel.portal.transport;

/**
 * Describes the object a transport file carries: its URL, its type and the handler that imports it.
 */
public interface IObjectDescriptor
{
	public String getObjectURL();

	public String getObjectType();

	public String getImportHandler();
}
