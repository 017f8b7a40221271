package com.torberel.portal.transport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Class to handle an application portal transport file (EPT) for import.
 * It provides a Map and a List view on the contained files. This class is NOT
 * thread safe.
 */
public class EptFile implements ITransportDataInput, IEptFileConstants
{
	// the ept file
	private File file;
	// status flags
	private boolean isClosed;
	/**
	 * The jar is opened and indexed lazily by init on the first ensureOpen, not in the
	 * constructor.
	 */
	private boolean isInitialized;
	// the jar file
	private JarFile jarFile;
	// list of EptEntries - for iteration over entries
	private List entryList;
	// map of EptEntries - for random access to entries by name
	private Map entryMap;
	// the object descriptor
	private BasicObjectDescriptor objectDescriptor;

	/**
	 * Creates a new ept file instance to work with an existing and readable ept
	 * file.
	 *
	 * @param aEptFile the ept file
	 * @exception IOException if an I/O error occurs
	 */
	public EptFile(File aEptFile) throws IOException
	{
		// Existence and readability are checked here so a bad path fails at construction. A
		// SecurityException from these checks is rethrown as SystemAccessControlException.
		try
		{
			if (!aEptFile.exists())
				throw new FileNotFoundException(CLASSNAME + "<init>: transport file not found: " + aEptFile);
			if (!aEptFile.canRead())
				throw new TransportFileException(CLASSNAME + "<init>: cannot read file: " + aEptFile);
		} catch (SecurityException sEx)
		{
			throw new SystemAccessControlException(CLASSNAME + "<init>: access to transport file " + aEptFile + " denied by security manager.", sEx);
		}
		this.file = aEptFile;
		this.isClosed = false;
		this.isInitialized = false;
		this.entryList = null;
		this.entryMap = null;
		this.objectDescriptor = null;
	}

	/**
	 * Default Constructor.
	 */
	private EptFile()
	{
	}

	/**
	 * Gets the data entry with the given name.
	 *
	 * @param aEntryName the name of the data entry to lookup
	 * @return TransportDataEntry if the entry exists, null otherwise
	 * @exception IOException if an I/O error occurs
	 */
	public TransportDataEntry getEntry(String aEntryName)
		throws IOException
	{
		ensureOpen();
		// Returns null for names under META-INF or TRANSPORT-INF, because init never puts those in
		// the map.
		return (TransportDataEntry) this.entryMap.get(aEntryName);
	}

	/**
	 * Gets the list of files contained in the ept file.
	 *
	 * @return List of all archive entries
	 * @exception IOException if an I/O error occurs
	 */
	public List getEntryList()
		throws IOException
	{
		ensureOpen();
		// Returns the internal list itself, not a copy.
		return this.entryList;
	}

	/**
	 * Gets an input stream for reading the contents of the specified data entry.
	 *
	 * @param aDataEntry the data entry
	 * @return InputStream for reading the contents of the data entry
	 * @exception IOException if an I/O error occurs
	 */
	public InputStream getInputStream(TransportDataEntry aDataEntry)
		throws IOException
	{
		ensureOpen();
		EptEntry eptEntry = null;
		// Entries created by this file are used directly. Any other entry is looked up by name and
		// must exist here.
		if (aDataEntry instanceof EptEntry)
		{
			eptEntry = (EptEntry) aDataEntry;
		} else
		{
			eptEntry = getEptEntry(aDataEntry.getName());
			if (eptEntry == null)
				throw new TransportFileException(CLASSNAME + "getInputStream(): data entry not found: " + aDataEntry.getName());
		}
		return this.jarFile.getInputStream(eptEntry.getZipEntry());
	}

	/**
	 * Gets the name of the ept file.
	 *
	 * @return transport file name
	 */
	public String getName()
	{
		return this.file.getName();
	}

	/**
	 * Gets the absolute path name of the ept file.
	 *
	 * @return absolute transport file path
	 */
	public String getAbsolutePath()
	{
		return this.file.getAbsolutePath();
	}

	/**
	 * Closes the archive.
	 *
	 * @exception IOException if an I/O error has occurred
	 */
	public void close()
		throws IOException
	{
		// Repeated calls do nothing. After closing, every method that calls ensureOpen throws, but
		// getName and getAbsolutePath still work.
		if (!this.isClosed)
		{
			this.isClosed = true;
			this.entryList = null;
			this.entryMap = null;
			this.objectDescriptor = null;
			if (this.jarFile != null)
			{
				this.jarFile.close();
				this.jarFile = null;
			}
		}
	}

	/**
	 * Ensures that the system resources are allocated.
	 *
	 * @exception IOException if an I/O error occurs
	 */
	private void ensureOpen()
		throws IOException
	{
		// The closed check comes before the init check, so a closed file is never reopened.
		if (this.isClosed)
			throw new TransportFileException("Transport file " + getAbsolutePath() + " is already closed.");
		if (!this.isInitialized)
			init();
	}

	/**
	 * Initializes the EPT file.
	 *
	 * @exception IOException if an I/O error occurs
	 */
	private void init()
		throws IOException
	{
		// create a JarFile on the ept file
		try
		{
			if (this.jarFile != null)
				this.jarFile.close();
			// The second argument false disables signature verification of the jar entries.
			this.jarFile = new JarFile(this.file, false);
		} catch (SecurityException sEx)
		{
			throw new SystemAccessControlException(CLASSNAME + "<init>: access to transport file " + this.file + " denied by security manager.", sEx);
		}
		// read the object descriptor from the ept file
		EptObjectDescriptorHandler ocHandler = new EptObjectDescriptorHandler();
		// The object descriptor entry is mandatory. It must be read before the manifest, because
		// the manifest is attached to the descriptor.
		ZipEntry zipEntry = this.jarFile.getEntry("TRANSPORT-INF/ObjectDescriptor.properties");
		if (zipEntry != null)
		{
			InputStream is = null;
			try
			{
				is = this.jarFile.getInputStream(zipEntry);
				this.objectDescriptor = ocHandler.read(is);
			} finally
			{
				try
				{
					if (is != null)
						is.close();
				} catch (IOException ioEx)
				{
					if (logger.isWarning())
						logger.warning("Failed to close object descriptor entry TRANSPORT-INF/ObjectDescriptor.properties in file " + getAbsolutePath(), ioEx);
				}
			}
		} else
		{
			throw new TransportFileException(CLASSNAME + "init(): object descriptor entry " + "TRANSPORT-INF/ObjectDescriptor.properties" + " missing in transport file: " + getAbsolutePath());
		}

		// if available, add the apps manifest
		Manifest manifest = this.jarFile.getManifest();
		if (manifest != null)
		{
			objectDescriptor.setManifest(manifest);
			if (logger.isDebug())
				logger.fine("init(): got manifest file.");
		}

		// read the catalog from the ept file
		EptCatalogHandler catalogHandler = new EptCatalogHandler();
		// The catalog is mandatory and must be fully read before the loop below, which looks up
		// each entry's qualifier in it.
		zipEntry = this.jarFile.getEntry("TRANSPORT-INF/Catalog");
		if (zipEntry != null)
		{
			InputStream is = null;
			try
			{
				is = this.jarFile.getInputStream(zipEntry);
				catalogHandler.readCatalog(is);
			} finally
			{
				try
				{
					if (is != null)
						is.close();
				} catch (IOException ioEx)
				{
					if (logger.isWarning())
						logger.warning("Failed to close catalog entry TRANSPORT-INF/Catalog in file " + getAbsolutePath(), ioEx);
				}
			}
		} else
		{
			throw new TransportFileException(CLASSNAME + "init(): catalog entry " + "TRANSPORT-INF/Catalog" + " missing in transport file: " + getAbsolutePath());
		}

		// iterate thru the ept file data file entries - skipping meta-inf,
		// transport-inf
		int entrySize = this.jarFile.size();
		this.entryList = new ArrayList(entrySize);
		this.entryMap = new HashMap(entrySize);
		String entryName = null;
		EptEntry eptEntry = null;
		Enumeration enumeration = this.jarFile.entries();
		while (enumeration.hasMoreElements())
		{
			zipEntry = (ZipEntry) enumeration.nextElement();
			entryName = zipEntry.getName();
			// This is a prefix match without a slash, so a name such as "META-INFO/x" is also
			// skipped.
			if (!(entryName.startsWith("META-INF") || entryName.startsWith("TRANSPORT-INF")))
			{
				eptEntry = new EptEntry(zipEntry);
				// get the qualifier from the catalog
				eptEntry.setQualifier(catalogHandler.getQualifier(entryName));
				this.entryList.add(eptEntry);
				this.entryMap.put(entryName, eptEntry);
			}
		}
		// Set only after every step succeeds. If init throws, the next access runs init again.
		this.isInitialized = true;
	}

	/**
	 * Gets the entry with the given name.
	 *
	 * @param aEntryName the name of the data entry to lookup
	 * @return EptEntry if the entry exists, null otherwise
	 * @exception IOException if an I/O error occurs
	 */
	protected EptEntry getEptEntry(String aEntryName)
		throws IOException
	{
		return (EptEntry) this.getEntry(aEntryName);
	}

	/**
	 * Gets the object descriptor for this archive.
	 *
	 * @return the object descriptor
	 * @exception IOException if an I/O error occurs
	 */
	public IObjectDescriptor getObjectDescriptor()
		throws IOException
	{
		ensureOpen();
		return this.objectDescriptor;
	}

	/**
	 * Bracketed class name used as a prefix in exception messages.
	 */
	private static final String CLASSNAME = '[' + EptFile.class.getName() + ']';
	private static ILogger logger = Logger.getLogger(EptFile.class.getName());
}
