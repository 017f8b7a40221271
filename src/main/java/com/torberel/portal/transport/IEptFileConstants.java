package com.torberel.portal.transport;

/**
 * Names of the entries an EPT file keeps besides its data.
 */
public interface IEptFileConstants
{
	public static final String OBJECT_DESCRIPTOR_ENTRY = "TRANSPORT-INF/ObjectDescriptor.properties";
	public static final String CATALOG_ENTRY = "TRANSPORT-INF/Catalog";
}
