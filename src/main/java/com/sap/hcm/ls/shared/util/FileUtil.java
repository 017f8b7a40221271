package com.sap.hcm.ls.shared.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

/**
 * providing some utility methods for file name operations<P>
 */
public class FileUtil {

	// file path suffixes
	public final static String courseFileSuffix = ".crs";

	public final static String subCourseFileSuffix = ".scs";

	public final static String learningUnitFileSuffix = ".ide";

	public final static String trainingTestSuffix = ".tts";

	// file extensions
	public final static String _CRS = ".crs";

	public final static String _SCS = ".scs";

	public final static String _IDE = ".ide";

	public final static String _TTS = ".tts";

	public final static String _EXE = ".exe";

	public final static String _LOM = ".lom";

	public final static String _XML = ".xml";

	public final static String _COL = ".col";

	public final static String _GIF = ".gif";

	public final static String _JPG = ".jpg";

	public final static String _JPEG = ".jpeg";

	public final static String _HTM = ".htm";

	public final static String _HTML = ".html";

	public final static String _IE = ".ie";

	public final static String testMapSuffix = ".map";

	public final static String testSuffix = ".tac";

	public final static String testItemSuffix = ".itm";

	public final static String _MAP = ".map";

	public final static String _TAC = ".tac";

	public static String _ITM = ".itm";

	public static String _LNP = ".lnp";

	// mime types
	public final static String plainTextMimeType = "text/plain";

	public final static String plainXmlMimeType = "text/xml";

	// url protocols
	public final static String urlFileProtocol = "file";

	public final static String urlHttpProtocol = "http";

	/**
     * converts a label to a HTML file name<P>
	 * 
	 * @param label
	 *            the label to be converted
	 * @return the converted HTML file name
     */
	public static String labelToFilename(String label) {
		return labelToFilename(label, true);
	}

	/**
     * converts a label to a file name<P>
	 * 
	 * @param label
	 *            the label to be converted
	 * @return the converted file name
     */
	public static String labelToFilename(String label, boolean toLowerCase) {
		// Whitespace becomes '_', control characters are dropped, umlauts and sharp s become two
		// ASCII letters, and anything else outside a-z, A-Z, 0-9 becomes '-'. Example: "Über Maß"
		// gives "ueber_mass". A null label throws NullPointerException.
		StringBuffer sb;
		if (toLowerCase) {
			sb = new StringBuffer(label.toLowerCase());
		} else {
			sb = new StringBuffer(label);
		}
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (Character.isWhitespace(c))
				sb.setCharAt(i, '_');
			else
				// replace special characters
				if ((c == '\u00df') || (c == '\u00df') || (c == '\u00e1')) { // sharp s, also as DOS code point
					sb.setCharAt(i, 's');
					// The pre-increment moves past the inserted letter so the loop does not
					// examine it again; the buffer grows by one.
					sb.insert(++i, 's');
				} else if ((c == '\u00c4') || (c == '\u00e4') || (c == '\u00c4') || (c == '\u00e4') || (c == '\u008e') || (c == '\u0084')) { // A-umlaut,
					// a-umlaut, also as
					// DOS code points
					sb.setCharAt(i, 'a');
					sb.insert(++i, 'e');
				} else if ((c == '\u00dc') || (c == '\u00fc') || (c == '\u00dc') || (c == '\u00fc') || (c == '\u009a') || (c == '\u0091')) { // U-umlaut,
					// u-umlaut and
					// legacy code points
					sb.setCharAt(i, 'u');
					sb.insert(++i, 'e');
				} else if ((c == '\u00d6') || (c == '\u00f6') || (c == '\u00d6') || (c == '\u00f6') || (c == '\u0099') || (c == '\u0094')) { // O-umlaut,
					// o-umlaut, also as
					// DOS code points
					sb.setCharAt(i, 'o');
					sb.insert(++i, 'e');
				} else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
					// keep
				} else if (Character.isISOControl(c)) {
					// Stepping back after the delete keeps the following character, now moved to
					// position i, from being skipped.
					sb.deleteCharAt(i--);
				} else
					sb.setCharAt(i, '-');
		}
		return sb.toString();
	}

	/**
     * gives the relative path from the given root file or directory<P>
	 * 
	 * @param rootFile
	 *            rootfile
	 * @param file
	 *            file to provide relative path from rootFile
	 * @return relative path for file within rootFile
     */
	public static String getRelativePath(File rootFile, File file) {
		String rootPath = rootFile.getAbsolutePath();
		// A directory root needs a trailing separator. Without it, the last directory name is
		// treated as a file name and the result becomes relative to its parent.
		if (rootFile.isDirectory() && !rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
		rootPath = rootPath.replace(File.separatorChar, '/');

		String relPath = getRelativePath(rootPath, file.getAbsolutePath());

		relPath = relPath.replace('/', File.separatorChar);
		return relPath;
	}

	/**
     * gives the relative path of the given filePath related to the given rootPath (absolute paths)<P>
	 * 
	 * @param rootPath
	 *            root path
	 * @param filePath
	 *            file path to provide relative path from rootPath
	 * @return relative path for filePath within root
     */
	public static String getRelativePath(String rootPath, String filePath) {
		String pathURL = rootPath.replace(File.separatorChar, '/');
		String fileURL = filePath.replace(File.separatorChar, '/');
		String relPath = getRelativeURL(pathURL, fileURL);
		relPath = relPath.replace('/', File.separatorChar);
		return relPath;
	}

	/**
     * gives the relative path of the given fileURL related to the given pathURL<P>
	 * 
	 * @param pathURL
	 *            the reference path
	 * @param fileURL
	 *            the path providing the file URL
	 * @return relative URL for fileURL within pathURL
     */
	public static String getRelativeURL(String pathURL, String fileURL) {
		// Example: pathURL "/a/b/c/" and fileURL "/a/b/d/x.htm" share a prefix of length 5, so the
		// last shared slash is at 4. One more slash in pathURL gives one "../", and the result is
		// "../d/x.htm". Text after the last slash of pathURL counts as a file name, not a
		// directory.
		String relURL = fileURL;

		int inx = getMatchingRegion(pathURL, fileURL);
		// With no common prefix, fileURL is returned unchanged.
		if (inx > 0) {
			inx = pathURL.lastIndexOf('/', inx); // move back to the last slash
			int inx2 = pathURL.lastIndexOf(':');
			// If a colon, such as a scheme or drive separator, comes after the last shared slash,
			// no relative form is built and fileURL is returned as is.
			if (inx2 < inx) {
				String newFile = "";
				inx2 = inx;
				do {
					inx2 = pathURL.indexOf('/', inx2 + 1);
					if (inx2 >= 0) {
						newFile += "../";
					} else {
						newFile += fileURL.substring(inx + 1);
						break;
					}
				} while (true);
				relURL = newFile;
			}
		}
		return relURL;
	}

	/**
     * aux method to calculate the length of the common prefix<P>
	 * 
	 * @param s1
	 *            string 1 (path)
	 * @param s2
	 *            string 2 (fileURL)
	 * @return maximum index of matching string
     */
	private static int getMatchingRegion(String s1, String s2) {
		// Returns the number of equal leading characters, which is also the index of the first
		// differing one. Null input gives 0, so getRelativeURL then returns fileURL unchanged.
		if (s1 == null || s2 == null)
			return 0;

		char[] sa1 = s1.toCharArray();
		char[] sa2 = s2.toCharArray();
		int inx = 0;
		while (inx < sa1.length && inx < sa2.length) {
			if (sa1[inx] == sa2[inx]) {
				inx++;
			} else {
				break;
			}
		}
		return inx;
	}

	private static final FileNameMap mimeTable = URLConnection.getFileNameMap();

	private static final String applicationOctetStreamMimeType = "application/octet-stream";

	/**
     * Guesses the MIME content type of an entry by using the default mime table.<BR>
	 * Will return application/octet-stream when the content type cannot be <BR>
     * determined.<P>
	 * 
	 * @param fileName
	 *            the entry name
	 * @return a MIME type
     */
	public static String guessMimeType(String fileName) {
		String mimeType = null;

		// Course files are reported as XML before the platform mime table is consulted, so their
		// suffixes need no table entry.
		if (isCourseFileSuffix(fileName)) {
			mimeType = plainXmlMimeType;
		} else {
			mimeType = mimeTable.getContentTypeFor(fileName);
			if (mimeType == null) {
				mimeType = applicationOctetStreamMimeType;
			}
		}

		return mimeType;
	}

	public static String guessMimeType(File file) {
		String mimeType = null;

		String fileName = file.getName();
		if (isCourseFileSuffix(fileName)) {
			mimeType = plainXmlMimeType;
		} else {
			mimeType = mimeTable.getContentTypeFor(fileName);
			// When the name gives no type, the file content is inspected instead. A read failure
			// leaves the type unknown, and the octet-stream default applies.
			if (mimeType == null) {
				try {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);
					mimeType = URLConnection.guessContentTypeFromStream(bis);
					bis.close();
					fis.close();
				} catch (IOException ioe) { /* mime type remains unknown */
				}
			}
			if (mimeType == null) {
				mimeType = applicationOctetStreamMimeType;
			}
		}

		return mimeType;
	}

	/**
     * verifies whether filename suffix matches the known test file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a test file suffix
     */
	public static boolean isTestFileSuffix(String entry) {
		if (entry == null)
			return false;

		// Lowercasing makes the suffix test case-insensitive, so "TEST.MAP" matches; a bare suffix
		// such as ".tac" matches as well.
		entry = entry.toLowerCase();

		return entry.endsWith(testMapSuffix) || entry.endsWith(testSuffix) || entry.endsWith(_ITM);

	}

	/**
     * verifies whether filename suffix matches the known LearnNet file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a LearnNet file suffix
     */
	public static boolean isLearnNetSuffix(String entry) {
		if (entry == null)
			return false;

		entry = entry.toLowerCase();

		return entry.endsWith(_CRS) || entry.endsWith(_SCS);

	}

	/**
     * verifies whether filename suffix matches one of the known course file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a course file type
     */
	public static boolean isCourseFileSuffix(String entry) {
		if (entry == null)
			return false;

		entry = entry.toLowerCase();

		return entry.endsWith(_CRS) || entry.endsWith(_SCS) || entry.endsWith(_IDE);

	}

	/**
     * verifies whether filename suffix matches one of the known training test file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a training test file type
     */
	public static boolean isTrainingTestFileSuffix(String entry) {
		if (entry == null)
			return false;

		entry = entry.toLowerCase();

		return entry.endsWith(_TTS);

	}

	/**
     * verifies whether filename suffix matches the known training file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a training file type
     */
	public static boolean isTrainingFileSuffix(String entry) {

		return isCourseFileSuffix(entry) || isTrainingTestFileSuffix(entry);
	}

	/**
     * verifies whether filename suffix matches the known LearnNet or trainingtest file types<P>
	 * 
	 * @param entry
	 *            file name or suffix
	 * @return true if suffix is known as a LearnNet or training test file type
     */
	public static boolean isLearnNetOrTestFileSuffix(String entry) {

		return isLearnNetSuffix(entry) || isTrainingTestFileSuffix(entry);
	}

}
