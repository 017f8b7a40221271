package com.sap.me.tools.build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Extends File with methods that read a whole text file, taking its encoding from a UTF-16 byte
 * order mark, and methods that overwrite the file with a string in either the platform encoding or
 * Java's "Unicode" charset.
 */
public class TextFile extends File {
    public TextFile(File filename) {
        super(filename.toString());
    }
    public TextFile(String filename) {
        super(filename);
    }

    // Detects a UTF-16 byte order mark, otherwise falls back to the platform encoding.
    private static String determineFileEncoding(String path) throws IOException
    {
        FileInputStream fis = new FileInputStream(path);
        // For an empty or one-byte file, read returns -1, which matches neither mark, so the
        // platform encoding is used.
        int i = fis.read();
        int j = fis.read();
        fis.close();
        if (i == 0xFF && j == 0xFE)
            return "Unicode";
        if (i == 0xFE && j == 0xFF)
            return "Unicode";

        return System.getProperty("file.encoding");
    }

    public String getText() throws IOException
    {
        String lineEnd = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();

        InputStreamReader isr = getReaderForFile();
        String encoding = isr.getEncoding();
        System.out.println(encoding);

        BufferedReader br = new BufferedReader(isr);

        try {
            // The non-null start value lets the first read happen; the loop ends when readLine
            // returns null at end of file.
            String line = "NOTNULL";
            while (line != null) {
                line = br.readLine();
                // Each line is ended with the platform separator, so CRLF and LF endings both
                // become that separator and the last line always gains one.
                if (line != null)
                    sb.append(line).append(lineEnd);
            }
        } finally {
            br.close();
        }

        return sb.toString();
    }

    public void setUnicodeText(String body) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(this.getAbsolutePath());
        OutputStreamWriter osw;

        osw = new OutputStreamWriter(fos, "Unicode");
        System.out.println("out : " + osw.getEncoding());

        BufferedWriter bw = new BufferedWriter(osw);
        bw.write(body);
        bw.close();
        fos.close();
    }

    public void setText(String body) throws IOException
    {
        // FileWriter truncates any existing content and writes in the platform default encoding.
        FileWriter writer = new FileWriter(this);
        writer.write(body);
        writer.close();
    }

    private InputStreamReader getReaderForFile() throws IOException
    {
        String encoding = determineFileEncoding(this.getAbsolutePath());
        FileInputStream fis = new FileInputStream(this.getAbsolutePath());
        return new InputStreamReader(fis, encoding);
    }

}
