package com.torberel.portal.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the object descriptor of an EPT file, a properties file with the keys
 * objectURL, objectType and importHandler.
 */
public class EptObjectDescriptorHandler
{
	private static final String KEY_OBJECTURL = "objectURL";
	private static final String KEY_OBJECTTYPE = "objectType";
	private static final String KEY_IMPORTHANDLER = "importHandler";

	public BasicObjectDescriptor read(InputStream aInputStream) throws IOException
	{
		Properties props = new Properties();
		props.load(aInputStream);
		BasicObjectDescriptor descriptor = new BasicObjectDescriptor();
		descriptor.setObjectURL(props.getProperty(KEY_OBJECTURL));
		descriptor.setObjectType(props.getProperty(KEY_OBJECTTYPE));
		descriptor.setImportHandler(props.getProperty(KEY_IMPORTHANDLER));
		return descriptor;
	}

	/**
	 * Writes the descriptor; the stream is left open.
	 */
	public void write(OutputStream aOutputStream, IObjectDescriptor aDescriptor) throws IOException
	{
		Properties props = new Properties();
		put(props, KEY_OBJECTURL, aDescriptor.getObjectURL());
		put(props, KEY_OBJECTTYPE, aDescriptor.getObjectType());
		put(props, KEY_IMPORTHANDLER, aDescriptor.getImportHandler());
		props.store(aOutputStream, null);
	}

	private static void put(Properties aProps, String aKey, String aValue)
	{
		if (aValue != null)
			aProps.setProperty(aKey, aValue);
	}
}
