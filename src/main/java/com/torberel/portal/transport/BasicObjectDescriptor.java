package com.torberel.portal.transport;

import java.util.jar.Manifest;

/**
 * Object descriptor held in memory, filled through its setters.
 */
public class BasicObjectDescriptor implements IObjectDescriptor
{
	private String objectURL;
	private String objectType;
	private String importHandler;
	// the manifest of the transport file, if it has one
	private Manifest manifest;

	public String getObjectURL()
	{
		return this.objectURL;
	}

	public void setObjectURL(String aObjectURL)
	{
		this.objectURL = aObjectURL;
	}

	public String getObjectType()
	{
		return this.objectType;
	}

	public void setObjectType(String aObjectType)
	{
		this.objectType = aObjectType;
	}

	public String getImportHandler()
	{
		return this.importHandler;
	}

	public void setImportHandler(String aImportHandler)
	{
		this.importHandler = aImportHandler;
	}

	public void setManifest(Manifest aManifest)
	{
		this.manifest = aManifest;
	}
}
