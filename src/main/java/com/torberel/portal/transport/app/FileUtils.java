package com.torberel.portal.transport.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Collection of file utility methods.
 * 
 */
public class FileUtils {
  public static final int DEFAULT_BUF_SIZE = 4096;
  /**
   * 24576 bytes is the largest buffer the copy helpers will allocate.
   */
  public static final int MAX_BUF_SIZE = 6 * DEFAULT_BUF_SIZE;

  /**
   * Each of these characters is written as '%' plus its hex code by encodeForFileName.
   */
  public static final String FILENAME_UNALLOWED_CHARS = "*/\\&|:?<>\"';\u00b4`";
    
  private FileUtils() {
  }

  /**
   * Zip the contents of a directory into a zip file.
   * 
   * @param sourceDir
   *            directory to archive
   * @param destFile
   *            the target zip file
   * @throws IOException
   *             thrown if there was a lower level I/O error or if the
   *             sourceDir is not a directory
   */
  public static void zipDirectory(File sourceDir, File destFile) throws IOException, ZipException {
    if (!sourceDir.exists())
      throw new FileNotFoundException(sourceDir.toString());

    if (!sourceDir.isDirectory())
      throw new IOException(sourceDir.toString() + " must be a directory");
    
    // The parent of the zip file must exist before FileOutputStream can open it.
    createIntermediateFolders(destFile);

    ZipOutputStream zipOs = null;
    try {
      zipOs = new ZipOutputStream(new FileOutputStream(destFile));
      StringBuffer sb = new StringBuffer(500);
      addToZip(sb, sourceDir, zipOs, false);
      zipOs.close();
    } finally {
      try {
        zipOs.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Only the parent of aFile is created. getAbsoluteFile gives a bare file name a parent
   * directory. Nothing happens when that parent already exists.
   */
  public static void createIntermediateFolders(File aFile) throws IOException {
    // create the intermediate folders for the targetFile
    File parentDir = aFile.getAbsoluteFile().getParentFile();
    if (!parentDir.exists()) {
      if (!parentDir.mkdirs()) {
        throw new IOException("FileUtils: failed to create intermediate folders for file " + aFile.getAbsolutePath());
      }
    }
  }

  public static void extractZipFile(File sourceFile, File destDir) throws IOException, ZipException {
    // Only the parent of destDir is created here. destDir itself comes into being when the first
    // entry's parent is created, so an empty zip leaves no destDir behind.
    FileUtils.createIntermediateFolders(destDir);
    
    if (destDir.exists())
      if (!destDir.isDirectory())
        throw new IOException(destDir.toString() + " must be a directory");

    // This is canonical so the prefix test on each entry compares like with like even when destDir
    // holds ".." or symbolic links.
    String destPath = destDir.getCanonicalPath();

    ZipFile zipFile = null;
    try {
      // create a ZipFile from the file
      zipFile = new ZipFile(sourceFile);

      Enumeration enumeration = zipFile.entries();
      // loop through each entry, extract it, create output streams and copy the contents
      while (enumeration.hasMoreElements()) {
        // Entry names are trimmed and '/' is mapped to the platform separator before the path is
        // built.
        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();

        // the destFile
        File targetFile = new File(destDir, zipEntry.getName().trim().replace('/', File.separatorChar));

        // reject entries that would be extracted outside of destDir
        String targetPath = targetFile.getCanonicalPath();
        // The canonical target path must equal destPath or start with destPath plus a separator,
        // which rejects entries whose ".." or absolute names resolve outside destDir. Adding the
        // separator keeps a sibling such as "/out2" from passing as a child of "/out". An exact
        // match is allowed for an entry that names destDir itself, such as "./".
        if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
          throw new IOException("FileUtils: zip entry " + zipEntry.getName() + " is outside of " + destDir.toString());
        }

        if (!targetFile.getParentFile().exists()) {
          targetFile.getParentFile().mkdirs();
        }

        if (zipEntry.isDirectory()) {
          if (!targetFile.exists()) {
            targetFile.mkdir();
          }
        } else {
          // unpack the file
          InputStream is = null;
          OutputStream os = null;
          try {
            is = zipFile.getInputStream(zipEntry);
            os = new FileOutputStream(targetFile);

            // use smaller buffer for files which are not too big
            FileUtils.copyStream(is, os, (int) Math.min(zipEntry.getSize(), (long) MAX_BUF_SIZE));
          } finally {
			if (is != null)
			  { 
				try {
				  is.close();
				} catch (IOException ex) {
				}
			  }
			if (os != null)
			  {
				try {
				  os.close();
				} catch (IOException ex) {
				}
			  }
          } // end finally
        }
      }
    } finally {
      if (zipFile != null)
        try {
          zipFile.close();
        } catch (IOException ex) {
        }
    }
  }
  
  /**
	 * Recursively deletes a complete directory
	 * 
	 * @param file
	 *            the file to delete
	 */
  public static void delTree(File file) {
    // Children are deleted first, since a non-empty directory cannot be deleted. listFiles returns
    // null for an unreadable directory. Failed deletes are ignored.
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          FileUtils.delTree(files[i]);
        }
      }
    }
    file.delete();
  }

  /**
	 * Reentrant recursive addToZip method, every recursive call creates its own
	 * ZipEntryObject but share the same zip output stream. The recursion
	 * handles directories that are empty and are not added to the zip ouput
	 * stream
	 * 
	 * @param zipEntryPrefixBuffer
	 *            the current prefix that should be pre-pended to the zip entry
	 *            name
	 * @param file
	 *            the file to add
	 * @param appendDirName
	 *            whether to append the dirname to the prefix name or not
	 * @param zipOs
	 *            the zip output stream
	 */
  private static void addToZip(StringBuffer zipEntryPrefixBuffer, File file, ZipOutputStream zipOs,
      boolean appendDirName) throws IOException {
    // The prefix buffer is shared by the whole recursion. Every call restores it to this length
    // before returning, so sibling entries never inherit each other's names.
    int lastLen = zipEntryPrefixBuffer.length();

    if (file.isDirectory()) {
      File[] files = file.listFiles();

      // listFiles() returns null if the directory could not be read
      if (files != null) {

        // The top-level call passes false, so entry names are relative to sourceDir and leave out
        // its own name. Empty or unreadable directories produce no entry, because only files
        // become entries.
        if (appendDirName) {
          zipEntryPrefixBuffer.append(file.getName()).append('/');
        }
        for (int i = 0; i < files.length; i++) {
          addToZip(zipEntryPrefixBuffer, files[i], zipOs, true);
        }
        zipEntryPrefixBuffer.setLength(lastLen);
      }
    } else {
      zipEntryPrefixBuffer.append(file.getName());
      ZipEntry zipEntry = new ZipEntry(zipEntryPrefixBuffer.toString());
      // The size is taken from the file length before the content is copied.
      zipEntry.setSize(file.length());
      zipOs.putNextEntry(zipEntry);
      // The prefix is reset as soon as the entry is created, before the copy can fail.
      zipEntryPrefixBuffer.setLength(lastLen);

      InputStream is = null;
      try {
        is = new FileInputStream(file);

        // use the min buffer length or the files length if its shorter than the buffer length
        FileUtils.copyStream(is, zipOs, (int) Math.min(file.length(), (long) MAX_BUF_SIZE));
      } finally {
        try {
          is.close();
        } catch (Exception e) {
        }
        // close zip entry
        try {
          zipOs.closeEntry();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Copy the final present content of an InputStream to an OutputStream. The
   * DEFAULT_BUF_SIZE for optimization is used.
   */
  public static void copyStream(InputStream aInputStream, OutputStream aOutputStream) throws IOException {
    copyStream(aInputStream, aOutputStream, DEFAULT_BUF_SIZE);
  }

  /**
   * Copy the final present content of an InputStream to an OutputStream with a
   * specific buffer size for optimization.
   * 
   * @param aBufferSize
   *            the size of the buffer to use. If this parameter is > 0 this
   *            size will be used, otherwise the default (DEFAULT_BUF_SIZE)
   */
  public static void copyStream(InputStream aInputStream, OutputStream aOutputStream, int aBufferSize)
      throws IOException {
    byte[] buffer = null;
    // A size of zero or less selects DEFAULT_BUF_SIZE, so callers may pass a file length that is 0
    // or unknown.
    if (aBufferSize <= 0) {
      buffer = new byte[DEFAULT_BUF_SIZE];
    } else {
      buffer = new byte[aBufferSize];
    }

    int readBytesCount = 0;
    // Copying runs until read returns -1. Neither stream is closed here; the caller owns both.
    while ((readBytesCount = aInputStream.read(buffer)) >= 0) {
      aOutputStream.write(buffer, 0, readBytesCount);
    }
  }

  /**
   * Copy a file to a specific location.
   * 
   * @param aSrcFile
   *            the source file
   * @param aTargetFile
   *            the target file
   */
  public static void copy(File aSrcFile, File aTargetFile) throws IOException {
    if (!aSrcFile.exists())
      throw new FileNotFoundException("FileUtils.copy(): file " + aSrcFile.getAbsolutePath() + " does not exist.");

    if (!aSrcFile.isFile())
      throw new IOException("FileUtils.copy(): cannot copy directory " + aSrcFile.getAbsolutePath());

    // The target's parent folders are created, and an existing target is overwritten.
    FileUtils.createIntermediateFolders(aTargetFile);

    InputStream is = null;
    OutputStream os = null;
    try {
      is = new FileInputStream(aSrcFile);
      os = new FileOutputStream(aTargetFile);
      // use the min buffer length or the files length if its shorter than the buffer length
      FileUtils.copyStream(is, os, (int) Math.min(aSrcFile.length(), (long) MAX_BUF_SIZE));
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }

      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Move a file to a specific location.
   * 
   * @param aSrcFile
   *            the source file
   * @param aDestination
   *            the target destination file or directory. If the destination is
   *            a directory the source file name will be used for the new file
   *            name. If the destination is a file, the existing file will be
   *            deleted
   */
  public static void move(File aSrcFile, File aDestination) throws IOException {
    if (!aSrcFile.exists())
      throw new FileNotFoundException("FileUtils.move(): file " + aSrcFile.getAbsolutePath() + " does not exist.");

    // check whether the destination is a file or a directory
    File targetFile = null;
    // An existing directory receives the file under the source's name. Any other destination is
    // treated as the target file path.
    if (aDestination.exists() && aDestination.isDirectory()) {
      // use the srcFile name for the new name
      targetFile = new File(aDestination, aSrcFile.getName());
    } else { // the destination is a file (new or existing)
      targetFile = aDestination;
    }

    // nothing to do if the target is the source itself
    if (targetFile.getCanonicalFile().equals(aSrcFile.getCanonicalFile())) {
      return;
    }

    // check if the target exists and if yes delete it
    if (targetFile.exists()) {
      targetFile.delete();
    } else {
      // create the intermediate folders for the targetFile
      FileUtils.createIntermediateFolders(targetFile);
    }

    // try to rename (move) the srcFile
    if (!aSrcFile.renameTo(targetFile)) {
      // perhaps the rename failed because we are on a different partition.
      // As fallback we have to copy the file.
      copy(aSrcFile, targetFile);
      aSrcFile.delete();
    }
  }

  /**
	 * Returns a new String, that can be used as a filename. A character in the
	 * aStringToEncode, that is not allowed in a file name will be encoded
	 * through a '%' and the hex representation of the character.
	 */
  public static String encodeForFileName(String aStringToEncode) {
    StringBuffer sb = new StringBuffer(aStringToEncode.length() + 20);
    encodeForFileName(aStringToEncode, sb);
    return sb.toString();
  }

  /**
	 * A character in the aStringToEncode, that is not allowed in a file name
	 * will be encoded through a '%' and the hex representation of the character
	 * into the specified aOutputBuffer.
	 */
  public static void encodeForFileName(String aStringToEncode, StringBuffer aOutputBuffer) {
    for (int i = 0; i < aStringToEncode.length(); i++) {
      char currentChar = aStringToEncode.charAt(i);
      if (FileUtils.FILENAME_UNALLOWED_CHARS.indexOf(currentChar) == -1) {
        aOutputBuffer.append(currentChar);
      } else {
        aOutputBuffer.append("%");
        // The hex is not zero-padded, so '*' becomes "%2a". '%' is not in the set and is copied as
        // is.
        aOutputBuffer.append(Integer.toHexString((int) currentChar));
      }
    }  
  }

  public static void main(String[] args)  {
	   
    if(args.length<2) {
      printUsage();
      return;
    }

    String mode = args[0];;
    String src  = args[1];;
    String dest = null;;
    File srcFile = new File(src);
    File destFile = null;
    if(args.length>2) {
      dest = args[2];
      destFile = new File(dest);
    }
    
    // A fourth argument that is not a number is ignored, leaving one iteration.
    int iterations = 1;
    
    if(args.length>3) {
      try {
        iterations = Integer.parseInt(args[3]);
      } catch(NumberFormatException ex) {}
    }

    if("-c".equals(mode)) {
      if(dest==null) {
        printUsage();
        return;
      }
      long totalDuration = 0;
      for(int i=0;i<iterations;i++) {
		  System.out.println("Copying "+src+" to "+dest);
		  try {
		    long startTs = System.currentTimeMillis();
		    FileUtils.copy(srcFile, destFile);
		    long duration = System.currentTimeMillis() - startTs;
		    totalDuration += duration;
		    System.out.println("Duration: "+duration+"ms. Filesize: "+srcFile.length());
		  } catch (Exception ex){
		    System.err.println("Copy failed:");
		    ex.printStackTrace();
		  }
      }
      // The total is divided by all iterations, so failed copies count with a duration of 0.
      System.out.println("Average duration: "+(iterations > 0 ? totalDuration/iterations : 0));
    } else if("-m".equals(mode)) {
      if(dest==null) {
        printUsage();
        return;
      }
      System.out.println("Moving "+src+" to "+dest);
      try {
		  // The size is read before the move, because the source is gone afterwards.
		  long fileSize = srcFile.length();
		  long startTs = System.currentTimeMillis();
          FileUtils.move(srcFile, destFile);
          long duration = System.currentTimeMillis() - startTs;
          System.out.println("Duration: "+duration+"ms. Filesize: "+fileSize);
      } catch(Exception ex) {
        System.err.println("Move failed:");
        ex.printStackTrace();
      }
    } else if("-e".equals(mode)) {
      if(dest==null) {
        printUsage();
        return;
      }
      System.out.println("Extracting zipfile "+src+" to "+dest);
      try {
        long startTs = System.currentTimeMillis();
        FileUtils.extractZipFile(srcFile, destFile);
        long duration = System.currentTimeMillis() - startTs;
        System.out.println("Duration: "+duration+"ms. Filesize: "+srcFile.length());
      } catch(Exception ex) {
        System.err.println("Unzip failed:");
        ex.printStackTrace();
      }
    } else if("-z".equals(mode)) {
      if(dest==null) {
        printUsage();
        return;
      }
      System.out.println("Zipping "+src+" to "+dest);
      try {
        long startTs = System.currentTimeMillis();
        FileUtils.zipDirectory(srcFile, destFile);
        long duration = System.currentTimeMillis() - startTs;
        System.out.println("Duration: "+duration+"ms. Filesize: "+destFile.length());
      } catch(Exception ex) {
        System.err.println("Zip failed:");
        ex.printStackTrace();
      }
    } else if("-d".equals(mode)) {
      System.out.println("Deleting directory "+src);
      try {
        long startTs = System.currentTimeMillis();
        FileUtils.delTree(srcFile);
        long duration = System.currentTimeMillis() - startTs;
        System.out.println("Duration: "+duration+"ms.");
      } catch(Exception ex) {
        System.err.println("DelTree failed:");
        ex.printStackTrace();
      }
    }
  }
  private static void printUsage() {
    System.err.println("Usage: -c srcFile destFile | -m srcFile destFile | -e srcZip destDir | -z srcDir destFile | -d delDir");
  }
}
