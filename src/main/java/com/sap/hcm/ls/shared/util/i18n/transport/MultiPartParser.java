package com.sap.hcm.ls.shared.util.i18n.transport;

import com.sap.hcm.ls.shared.util.DOMReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Parser for multipart HTTP-responses.
 */
public class MultiPartParser {

    private static final String MULTIPART_TYPE = "multipart/";

    private static final byte HEADER_END_LN[] = new byte[]{'\n', '\n'};
    private static final byte HEADER_END_CR[] = new byte[]{'\r', '\n', '\r', '\n'};

    /**
     * the boundary to separate parts
     */
    private String boundary;
    /**
     * the boundary-data (from boundary) to separate parts
     */
    private byte[] partBoundary;
    /**
     * the boundary-data ("--" appended to boundary) to indicate the end of all parts
     */
    private byte[] endBoundary;

    /**
     * the data of the stream to parse
     */
    private byte[] streamData;
    /**
     * the parts in the stream
     */
    private MultiPart[] multiParts;
    /**
     * the current part (index in multiParts)
     */
    private int currentPart;

    /////////////////////////////////////////////////////////////////////

    public MultiPartParser(InputStream is, String boundary) throws IOException {
        // The whole input is read into memory. Parts are only offsets into this one array.
        streamData = DOMReader.getAsByteArray(is);
        this.boundary = boundary;
        partBoundary = new String("--" + boundary).getBytes();
        // partBoundary is a prefix of endBoundary. A search for partBoundary also finds the end
        // marker, which is told apart by the "--" after it.
        endBoundary = new String("--" + boundary + "--").getBytes();

        findParts();
        // Starts before the first part: nextPart must be called before getPartHeader or
        // getPartStream, or index -1 throws.
        currentPart = -1;
    }

    /////////////////////////////////////////////////////////////////////

    public static boolean isMultipartContentType(String ctype) {
        return (ctype != null && ctype.startsWith(MULTIPART_TYPE));
    }

    public static String getBoundaryFromContentType(String ctype) {
        // Searches a lowercase copy but takes the substring from ctype, so the boundary keeps its
        // case. ctype must not be null.
        String lcType = ctype.toLowerCase();
        String bound = null;
        int ib = lcType.indexOf("boundary=", 0);
        if (ib >= 0) {
            // 9 is the length of "boundary=". Examples: boundary="abc" gives abc, boundary=abc;
            // x=1 gives abc, and an empty quoted value gives null.
            ib += 9;
            if (lcType.charAt(ib) == '"') {
                ib++;
                int i = lcType.indexOf('"', ib);
                if (i > ib) {
                    bound = ctype.substring(ib, i);
                }
            } else {
                int i = lcType.indexOf(';', ib);
                if (i > ib) {
                    bound = ctype.substring(ib, i).trim();
                } else {
                    i = lcType.indexOf('\n', ib);
                    if (i > ib) {
                        bound = ctype.substring(ib, i).trim();
                    } else {
                        bound = ctype.substring(ib).trim();
                    }
                }
            }
        }
        return bound;
    }

    /////////////////////////////////////////////////////////////////////

    public boolean hasMoreParts() {
        return ((currentPart + 1) < multiParts.length);
    }

    public boolean nextPart() {
        currentPart++;
        return (currentPart < multiParts.length);
    }

    public String getPartHeader() {
        return multiParts[currentPart].getHeader();
    }

    public InputStream getPartStream() {
        return multiParts[currentPart].getStream();
    }

    /////////////////////////////////////////////////////////////////////

    /**
     * search for the boundaries in the streamData
     */
    private void findParts()
            throws IOException {
        Vector vec = new Vector();

        try {
            int startH, startD;
            int endD;
            int inx;

            boolean endFound = false;

            // find first boundary:
            inx = findInArray(streamData, 0, partBoundary);   // 0 = offset
            // Bytes before the first boundary are ignored, e.g. the leading newline
            // MultiPartOutputStream writes.
            if (inx < 0)
                throw new IOException("no boundary found");

            // first part offset (should be header)
            int boundIndex = inx + partBoundary.length;

            // skip CR LF or NewLine:
            if (streamData[boundIndex] == '\n')
                boundIndex++;
            else if (streamData[boundIndex] == '\r' && streamData[boundIndex + 1] == '\n') {
                boundIndex += 2;
            } else
                throw new IOException("no newline after boundary found");

            // find all parts:
            while (!endFound) {
                // Loop rule: boundIndex points just past the line break that follows a boundary.
                startH = boundIndex;  // start of header
                // find end of header, i.e. search "\n\n" or "\r\n\r\n"
                inx = findInArray(streamData, startH, HEADER_END_LN);  // startH is offset
                int inxCR = findInArray(streamData, startH, HEADER_END_CR);  // startH is offset
                if (inx < 0 || (inxCR >= 0 && inxCR < inx)) {
                    inx = inxCR;
                    if (inx < 0) {
                        // error
                        if (findInArray(streamData, startH, endBoundary) > 0)
                            break;  // expected end
                        throw new IOException("error in multipart header: no header found");
                    }
                    startD = inx + HEADER_END_CR.length; // start of data
                } else
                    startD = inx + HEADER_END_LN.length; // start of data

                // The header length excludes the empty-line terminator.
                int headerLength = inx - startH;

                // find end of data, i.e. search end-boundary
                inx = findInArray(streamData, startD, partBoundary);  // startD is offset
                if (inx < 0)
                    throw new IOException("error no end boundary found");

                // boundIndex (indicates start for the next next part!) should be after boundary
                boundIndex = inx + partBoundary.length;

                // The '\n' before a boundary belongs to the delimiter, not to the data. A '\r'
                // before it is dropped as well.
                if (streamData[inx - 1] != '\n')  // newline before boundary is stripped from data too
                    throw new IOException("error no end boundary found");
                --inx;
                // if there is \r, stip that too:
                if (streamData[inx - 1] == '\r')
                    --inx;

                // A line break after the boundary means another part follows; "--" means the end
                // marker and stops the loop.
                if (streamData[boundIndex] == '\n')
                    boundIndex++;
                else if (streamData[boundIndex] == '\r' && streamData[boundIndex + 1] == '\n') {
                    boundIndex += 2;
                } else if (streamData[boundIndex] == '-' && streamData[boundIndex + 1] == '-') {
                    // endBoundary found!
                    endFound = true;
                } else
                    throw new IOException("no newline after end boundary found");

                // strip trailing zero bytes from the data
                for (; inx > startD && streamData[inx - 1] == 0; inx--) ;

                endD = inx; // end of data

                // add the part to the part-vector:
                vec.addElement(new MultiPart(startH, headerLength, startD, endD - startD));
            }
            multiParts = new MultiPart[vec.size()];
            vec.copyInto(multiParts);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("error parsing multipart response");
        }
    }

    /**
     * Find a given byte-array in another.
     * Search of "sdata" in "array" is done in "array", starting with "offset".
     * If sdata not in array (or reaches the end of array), -1 is returned.
     * If sdata is null or its length is 0, -1 is also returned.
     *
     * @param array  the array to be searched in
     * @param offset searching starts at this offset
     * @param sdata  byte-array to search
     * @return the starting point of "sdata" in "array" or -1 if "sdata" does not exist in "array"
     */
    private static int findInArray(byte[] array, int offset, byte[] sdata) {
        // A plain scan with an empty pattern returns -1. A partial match running into the array
        // end counts as not found.
        if (sdata == null || sdata.length <= 0)
            return -1;

        for (int i = offset; i < array.length; i++) {
            if (array[i] == sdata[0]) {
                // check next:
                int j = i + 1;
                int k = 1;
                while (j < array.length && k < sdata.length) {
                    if (array[j] != sdata[k])
                        break;
                    j++;
                    k++;
                }
                if (k == sdata.length)
                    return i;
            }
        }
        // not found
        return -1;
    }

    /**
     * Inner Class to represent multi-parts
     */
    private class MultiPart {
        /**
         * All values are offsets into the shared streamData array.
         */
        private int startHeader;
        private int headerLength;
        private int startData;
        private int dataLength;

        MultiPart(int startH, int lenH, int startD, int lenD) {
            startHeader = startH;
            headerLength = lenH;
            startData = startD;
            dataLength = lenD;
        }

        String getHeader() {  // could be slow -> do lazy (also store header-string)
            return new String(streamData, startHeader, headerLength);
        }

        InputStream getStream() {
            // ByteArrayInputStream reads the shared array directly, without copying.
            return new ByteArrayInputStream(streamData, startData, dataLength);
        }
    }
}
