package com.sap.hcm.ls.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * providing support to access files as class resources<P>
 */
public class FileResource {

	private Class resourceClass;

	private String filename;

	private String encoding;

	/**
     * constructor for file resource<P>
	 * 
	 * @param base
	 *            class to determine the reference package
	 * @param path
	 *            file path relative to the class package
	 * @param encoding
	 *            default encoding used when reading the file as string
     */
	public FileResource(Class base, String path, String encoding) {
		this.resourceClass = base;
		this.filename = path;
		this.encoding = encoding;
	}

	/**
     * get the file path (as provided at the constructor)<P>
	 * 
	 * @return the file path
     */
	public String getPath() {
		return filename;
	}

	/**
     * get an input stream for the file (through class resource access)<P>
	 * 
	 * @return an input stream providing the file data
     */
	public InputStream getInputStream() throws FileNotFoundException {
		// Class resource lookup resolves a relative path against the package of the base class; a
		// path with a leading slash is taken from the classpath root.
		InputStream is = resourceClass.getResourceAsStream(filename);
		if (is == null)
			throw (new FileNotFoundException("failed to get help resource: " + filename));
		return is;
	}

	/**
     * get a URL of the file (through class resource access)<P>
	 * 
	 * @return an URL for the file
     */
	public URL getURL() throws FileNotFoundException, MalformedURLException {
		URL url = null;

		// A null or empty path yields a null URL rather than an exception.
		if (filename != null && filename.length() > 0) {
			int inx = filename.indexOf('#');
			// With a fragment, only the part before '#' is looked up as a resource; that URL then
			// serves as the base for the fragment part, so the fragment stays on the result.
			if (inx >= 0) {
				url = resourceClass.getResource(filename.substring(0, inx));
				url = new URL(url, filename.substring(inx));
			} else {
				url = resourceClass.getResource(filename);
			}
			if (url == null)
				throw (new FileNotFoundException("failed to get help resource: " + filename));
		}

		return url;
	}

	/**
     * get all the data from the file as byte array<P>
	 * 
	 * @return the byte array providing the file data
     */
	public byte[] getData() throws FileNotFoundException, IOException {
		byte[] buf = new byte[2048];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		InputStream is = getInputStream();
		int len;
		while ((len = is.read(buf)) != -1) {
			if (len > 0) {
				baos.write(buf, 0, len);
			}
		}
		is.close();

		return baos.toByteArray();
	}

	/**
     * get all the data from the file as string<P>
	 * 
	 * @return the string providing the file data
     */
	public String getString() throws FileNotFoundException, IOException {
		return getString(null);
	}

	/**
     * get all the data from the file as string, defining the specific encoding<P>
	 * 
	 * @return the string providing the file data
     */
	public String getString(String enc) throws FileNotFoundException, IOException {
		// A null argument falls back to the constructor's encoding; if that is also null or empty,
		// the platform default charset is used.
		if (enc == null)
			enc = encoding;

		byte[] data = getData();
		if (enc != null && enc.length() > 0) {
			return new String(data, enc);
		} else {
			return new String(data);
		}
	}
}
