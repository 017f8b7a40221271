package com.sap.hcm.ls.shared.util.i18n.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Stream that creates a MultiPart-Stream from an OutputStream.
 * <p>
 * Written data will be put in the stream in the following order:<br>
 * multipartHeader {multipartData}* multipartEnd<br>
 * it may happen that the end of the stream and the end of the last multipart
 * is the same.<br>
 */
public class MultiPartOutputStream extends OutputStream {
    private static final String DEFAULT_BOUNDARY = "::bOuNdArY::";
    private static final String DEFAULT_HEADER = "Content-type: text/html; charset=utf-8";
    private static final String MULTIPART_TYPE = "multipart/form-data; boundary=";

    /**
     * the boundary
     */
    private String boundary;
    /**
     * the boundary-data to be put in the stream
     */
    private byte[] boundaryData;
    /**
     * the stream where to put the multpart data to
     */
    private OutputStream origStream;
    /**
     * Indicating if a created part is still open.<br>
     * I.e., has been created using openMultipart(), but has not been closed
     * yet using closeMultipart().
     */
    private boolean partOpen = false;

    /////////////////////////////////////////////////////////////////////

    public MultiPartOutputStream(OutputStream os) throws IOException {
        this(os, DEFAULT_BOUNDARY);
    }

    /**
     * Writes a leading newline and the first boundary at once, so every part opened later already
     * has a boundary before it. Closing with no parts gives "\n--bound--\n".
     */
    public MultiPartOutputStream(OutputStream os, String bound) throws IOException {
        origStream = os;
        boundary = bound;
        // Uses the platform default charset. The parser builds its boundary bytes the same way, so
        // both sides must agree on it.
        boundaryData = new String("--" + boundary).getBytes();

        // stream will be closed with the boundary too --> we don't need one at the end
        origStream.write('\n');
        origStream.write(boundaryData);
    }

    /////////////////////////////////////////////////////////////////////

    public static String getDefaultBoundary() {
        return DEFAULT_BOUNDARY;
    }

    public String getBoundary() {
        return boundary;
    }

    /////////////////////////////////////////////////////////////////////

    public static String getContentType(String bound) {
        // The boundary is quoted, e.g. "x" gives multipart/form-data; boundary="x".
        // MultiPartParser.getBoundaryFromContentType strips the quotes again.
        return (MULTIPART_TYPE + '"' + bound + '"');
    }

    public static String getDefaultContentType() {
        return getContentType(DEFAULT_BOUNDARY);
    }

    public String getContentType() {
        return getContentType(boundary);
    }

    /////////////////////////////////////////////////////////////////////

    private void checkPart() throws IOException {
        if (!partOpen)
            throw new IOException("no multipart is opened");
    }

    /////////////////////////////////////////////////////////////////////

    /**
     * open a new multipart.
     */
    public void openMultipart() throws IOException {
        openMultipart(DEFAULT_HEADER);
    }

    public void openMultipart(String header) throws IOException {
        if (partOpen)
            throw new IOException("another multipart is already opened");

        // The newline ends the boundary line. The header follows, then an empty line ("\n\n"),
        // which is the header end the parser searches for first.
        origStream.write('\n');
        origStream.write(header.getBytes());
        origStream.write('\n');
        origStream.write('\n');
        partOpen = true;
    }

    /**
     * close a multipart.
     */
    public void closeMultipart() throws IOException {
        if (!partOpen)
            throw new IOException("no part is opened");

        // The parser strips the newline before a boundary from the data. Part data needs no
        // trailing newline of its own.
        origStream.write('\n');
        origStream.write(boundaryData);

        partOpen = false;
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    public void write(int b) throws IOException {
        // Bytes may only be written between openMultipart and closeMultipart; otherwise an
        // IOException is thrown.
        checkPart();
        origStream.write(b);
    }

    public void write(byte b[]) throws IOException {
        checkPart();
        origStream.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException {
        checkPart();
        origStream.write(b, off, len);
    }

    public void flush() throws IOException {
        origStream.flush();
    }

    public void close() throws IOException {
        // An open part is closed first, so the final "--" lands right after a boundary and forms
        // the end marker "--bound--".
        if (partOpen)
            closeMultipart();

        // append '--' to boundary for last one
        origStream.write(new byte[]{'-', '-', '\n'}); // stream will close with multipart: +"--\n"

        origStream.close();
        // The stream cannot be used again: a later open, flush or close dereferences null.
        origStream = null;
    }
}
