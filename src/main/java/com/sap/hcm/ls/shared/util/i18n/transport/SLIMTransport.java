package com.sap.hcm.ls.shared.util.i18n.transport;

import com.sap.hcm.ls.shared.util.DOMReader;
import com.sap.hcm.ls.shared.util.i18n.SLIMElement;
import com.sap.hcm.ls.shared.util.i18n.SLIMTypes;
import com.sap.hcm.ls.shared.util.i18n.SLIM_Document;
import com.sap.hcm.ls.shared.util.i18n.SLIM_StringTable;
import com.sap.hcm.ls.shared.util.i18n.STE_General;
import com.sap.hcm.ls.shared.util.i18n.ZElementLoader;
import com.sap.hcm.ls.shared.util.i18n.ZElementWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class that is able to execute HTTP-Requests to download, copy
 * or upload SLIM_StringTables.
 */
public final class SLIMTransport {

    /**
     * On by default. It is static, so enableDebug changes the output of all callers.
     */
    private static boolean DEBUG = true;

    // URL-Parameter
    private static final String URL_PARAM_LANGUAGE = "language";
    private static final String URL_PARAM_OBJNAME = "objname";
    private static final String URL_PARAM_SRC_OBJNAME = "objname_old";
    private static final String URL_PARAM_DST_OBJNAME = "objname_new";
    private static final String URL_PARAM_OVERWRITE = "overwrite";
    private static final String URL_PARAM_COLLECTION = "collection";
    private static final String URL_PARAM_OBJTYPE = "objtype";
    private static final String URL_PARAM_TEXTKEY = "textkey";
    private static final String URL_PARAM_TRANSLATIONS = "translations";

    public static void enableDebug(boolean debug) {
        DEBUG = debug;
    }
    /////////////////////////////////////////////////////////////////////
    ////////////////////// ZElement Integration /////////////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * Integrate the data of a SLIM_Document into the given SLIM_StringTable.
     */
    public static void integrateSLIM(SLIM_StringTable slimST, ZElementWriter zwriter, String release, SLIM_Document slimDoc, boolean checkUIDs, boolean checkDescr)
            throws Exception {
        // The document UID must equal the table UID plus release, e.g. "ABC" + "R1" = "ABCR1", the
        // same name used in the URLs.
        if (checkUIDs && !slimDoc.getGeneral().getUId().equals(slimST.getGeneral().getUId() + release))
            throw new Exception("document UIDs don't match");
        if (checkDescr) {
            String descr1 = slimST.getGeneral().getUIdDescription();
            String descr2 = slimDoc.getGeneral().getUIdDescription();
            if (!descr1.equals(descr2))
                throw new Exception("document UID descriptions don't match");
        }

        String lang = slimDoc.getGeneral().getContentLang().getToken();
        SLIMElement slimes[] = slimDoc.getSLIMElements();
        byte[][] zDatas = slimDoc.getZElementDatas();

        SLIMElement slime;
        // Z data is matched by position: the n-th Z-type element gets zDatas[n], and other
        // elements don't consume an entry. This relies on the download order of the parts.
        int zCount = 0;
        for (int i = 0; i < slimes.length; i++) {
            if (SLIMTypes.isZType(slimes[i].getType())) {
                if (zCount >= zDatas.length) {
                    if (DEBUG)
                        System.out.println("INTEGRATE ERROR: not Z data for " + slimes[i].getName());
                    // When Z data runs out, the element is skipped. This is only reported in debug
                    // output, never thrown.
                    continue;
                }
                slime = slimST.integrateSLIM_Z(zwriter, slimes[i], lang, zDatas[zCount]);
                zCount++;
            } else
                slime = slimST.integrateSLIM(slimes[i], lang);
            // Integration failures neither stop the loop nor throw. They show only when DEBUG is
            // set.
            if (slime == null && DEBUG)
                System.out.println("INTEGRATE ERROR: " + slimes[i].getName() + " (not present in StringTable or write for Z-Data failed)");
        }

        if (DEBUG)
            System.out.println("INTEGRATE: COMPLETED!");
    }

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// Functions for Languages //////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * Get the supported languages for a given SLIM_Document.
     *
     * @param   slimDoc      the document to get the languages for
     * @param   release      a release for the query (can be null)
     * @param   url          the URL where to get the languages from
     * @return the list of supported languages
     */
    public static String[] getSLIMLanguages(SLIM_Document slimDoc, String release, String url)
            throws Exception {
        return getSLIMLanguages(slimDoc.getGeneral(), release, url);
    }

    /**
     * Get the supported languages for a given SLIM_StringTable.
     *
     * @param   slimST       the string-table to get the languages for
     * @param   release      a release for the query (can be null)
     * @param   url          the URL where to get the languages from
     * @return the list of supported languages
     */
    public static String[] getSLIMLanguages(SLIM_StringTable slimST, String release, String url)
            throws Exception {
        return getSLIMLanguages(slimST.getGeneral(), release, url);
    }

    /////////////////////////////////////////////////////////////////////

    private static String[] getSLIMLanguages(STE_General general, String release, String url)
            throws Exception {
        Vector vec = new Vector();

        String objName = general.getUId();
        if (release != null)
            objName += release;

        // build URL to query the available translations
        String transURL = url + '?' + URL_PARAM_OBJNAME + '=' + objName + '&' + URL_PARAM_TRANSLATIONS + '=' + "X&.htm";

        if (DEBUG)
            System.out.println("GET: " + transURL);

        HttpURLConnection httpCon = (HttpURLConnection) (new URL(transURL).openConnection());
        httpCon.setRequestMethod("GET");


        // return is something similar too:  "de,en,es,fr,jp"
        int responseCode = httpCon.getResponseCode();
        String responseMsg = httpCon.getResponseMessage().trim();

        if (DEBUG)
            System.out.println("RESPONSE: " + responseCode + "\n" + responseMsg + "\n");

        // check return
        if (responseCode == 201 && !responseMsg.startsWith("HTTP")) {
            // get all languages:
            StringTokenizer st = new StringTokenizer(responseMsg, ",");
            while (st.hasMoreTokens()) {
                String lang = st.nextToken().trim();
                vec.addElement(lang);
            }
        }

        // all done, disconnect
        httpCon.disconnect();

        String[] langs = new String[vec.size()];
        vec.copyInto(langs);
        return langs;
    }

    /////////////////////////////////////////////////////////////////////
    ////////////////////// Functions for Uploading SLIM /////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * Upload a StringTable for a given language to the given URL.
     *
     * @param slimST     the string-table to upload
     * @param zloader    loader to get binary Z-element data
     * @param release    the release to be added to the Name (can be null)
     * @param url        the URL where to upload the data (only the host+path; without parameters!)
     * @param lang       upload for this language
     */
    public static void uploadSLIM(SLIM_StringTable slimST, ZElementLoader zloader, String release, String url, String lang)
            throws Exception {
        // Z data is collected first. Whether any exists decides between a multipart and a plain
        // upload.
        Z_SLIMElement[] zels = Z_SLIMElement.getElements(zloader, slimST.getSLIMElements(), lang);

        // build upload-URL
        String objName = slimST.getGeneral().getUId();
        if (release != null)
            objName += release;

        HttpURLConnection httpCon;
        if (zels != null && zels.length > 0) {
            // multipart if Z data
            String transURL = url
                    + '?' + URL_PARAM_OBJNAME + '=' + objName;
            for (int i = 0; i < zels.length; i++) {
                // Numbered from 1 in the order the Z parts follow the document. With two elements:
                // objtype1, textkey1, objtype2, textkey2.
                transURL += '&' + URL_PARAM_OBJTYPE + Integer.toString(i + 1) + '=' + zels[i].elem.getType().getToken()
                        + '&' + URL_PARAM_TEXTKEY + Integer.toString(i + 1) + '=' + zels[i].elem.getName();
            }
            transURL += "&.htm";

            if (DEBUG)
                System.out.println("PUT: " + transURL);

            // open upload connection
            httpCon = (HttpURLConnection) (new URL(transURL).openConnection());
            // The default boundary here must match the one used by the
            // MultiPartOutputStream(OutputStream) constructor below. Changing one requires
            // changing the other.
            httpCon.setRequestProperty("content-type", MultiPartOutputStream.getDefaultContentType());
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("PUT");
            httpCon.setAllowUserInteraction(true);

            // multipart-stream to write data:
            MultiPartOutputStream mpos = new MultiPartOutputStream(httpCon.getOutputStream());

            // first write Document to upload:
            mpos.openMultipart();
            // The document must be the first part. downloadSLIM parses the first part as the
            // document too.
            slimST.writeSLIM(mpos, release, lang);
            mpos.closeMultipart();

            // then write all zElement-data:
            for (int i = 0; i < zels.length; i++) {
                mpos.openMultipart();
                mpos.write(zels[i].data);
                mpos.closeMultipart();
            }

            // all done write
            mpos.close();
        } else {  // single document
            String transURL = url
                    + '?' + URL_PARAM_OBJNAME + '=' + objName + "&.htm";

            if (DEBUG)
                System.out.println("PUT: " + transURL);

            // open upload connection
            httpCon = (HttpURLConnection) (new URL(transURL).openConnection());
            // No content type is set in this branch; the body is the document alone.
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("PUT");
            httpCon.setAllowUserInteraction(true);

            // stream to write data:
            OutputStream os = httpCon.getOutputStream();

            // first write Document to upload:
            slimST.writeSLIM(os, release, lang);

            // all done write
            os.close();
        }

        // check return
        int responseCode = httpCon.getResponseCode();
        String responseMsg = httpCon.getResponseMessage().trim();

        // all done, disconnect
        httpCon.disconnect();

        if (DEBUG)
            System.out.println("RESPONSE: " + responseCode + "\n" + responseMsg + "\n");

        // Any 2xx code counts as success. The connection is already disconnected when the
        // exception is thrown.
        if (responseCode < 200 || responseCode >= 300)  // in limits -> OK (ignore codes)
            throw new Exception("error uploading SLIM: " + responseCode + "\n" + responseMsg + "\n");
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////// Functions for Downloading SLIM /////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * Download a StringTable in the specified languages from the given URL.
     * If lang is null, download in all possible languages.
     *
     * @param   slimST       the string-table to download
     * @param   release      a release for the query (can be null)
     * @param   url          the URL where to download the data (only the host+path; without parameters!)
     * @param   lang         download for these languages; use null to download for all languages
     * @return                   the downloaded SLIM_Documents, one per language received
     */
    public static SLIM_Document[] downloadSLIM(SLIM_StringTable slimST, String release, String url, String lang[])
            throws Exception {
        return downloadSLIM(slimST.getGeneral(), release, url, lang);
    }

    /**
     * Download the StringTable for the SLIM_Document in the specified languages from the given URL.
     * If lang is null, download in all possible languages.
     *
     * @param   slimDoc      the string-table to download
     * @param   release      a release for the query (can be null)
     * @param   url          the URL where to download from (only the part without parameters!)
     * @param   lang         download for these languages; use null to download for all languages
     * @return                   the downloaded SLIM_Documents, one per language received
     */
    public static SLIM_Document[] downloadSLIM(SLIM_Document slimDoc, String release, String url, String lang[])
            throws Exception {
        return downloadSLIM(slimDoc.getGeneral(), release, url, lang);
    }

    // this method does the downloading work (see above)
    private static SLIM_Document[] downloadSLIM(STE_General general, String release, String url, String lang[])
            throws Exception {
        Vector vec = new Vector();

        // first do a call to get supported languages (if necessary):
        if (lang == null) {
            // A null list costs an extra request. If that returns no languages, the loop is
            // skipped and an empty array is returned.
            lang = getSLIMLanguages(general, release, url);
        }

        // get data for a specific language from the server
        for (int i = 0; i < lang.length; i++) {
            // build downloadURL for download of one language:
            String objName = general.getUId();
            if (release != null)
                objName += release;
            String transURL = url
                    + '?' + URL_PARAM_OBJNAME + '=' + objName
                    + '&' + URL_PARAM_LANGUAGE + '=' + lang[i].toUpperCase()
                    + "&.htm";

            if (DEBUG)
                System.out.println("GET: " + transURL);

            HttpURLConnection httpCon = (HttpURLConnection) (new URL(transURL).openConnection());
            httpCon.setRequestMethod("GET");

            // check return
            int responseCode = httpCon.getResponseCode();
            String responseMsg = httpCon.getResponseMessage().trim();

            if (DEBUG)
                System.out.println("RESPONSE: " + responseCode + "\n" + responseMsg + "\n");

            // Languages answered with another code are skipped silently, so the result may hold
            // fewer documents than requested.
            if (responseCode == 200 || responseCode == 201) {
                // parse input
                InputStream is = httpCon.getInputStream();
                try {

                SLIM_Document sdoc = null;
                // isMultipartContentType accepts a null content type and compares "multipart/"
                // case-sensitively.
                if (MultiPartParser.isMultipartContentType(httpCon.getContentType())) {
                    // parse multipart:
                    String boundary = MultiPartParser.getBoundaryFromContentType(httpCon.getContentType());

                    MultiPartParser mpp = new MultiPartParser(is, boundary);  // boundary is the delimiter of different parts
                    // first part is xml-doc:
                    if (mpp.nextPart())
                        sdoc = SLIM_Document.parse(mpp.getPartStream());
                    // other parts should be Z-data for the elements:
                    while (mpp.nextPart()) {
                        sdoc.addZElementData(DOMReader.getAsByteArray(mpp.getPartStream()));
                    }
                } else {  // only XMLDocument w/o any Z-Data:
                    sdoc = SLIM_Document.parse(is);
                }

                // Null documents are left out of the result.
                if (sdoc != null)
                    vec.addElement(sdoc);
                if (DEBUG)
                    System.out.println("GOT SLIM: " + sdoc);
                } finally {
                    is.close();
                    httpCon.disconnect();
                }
            }

            // all done, disconnect
            httpCon.disconnect();
        }

        SLIM_Document[] slimDoc = new SLIM_Document[vec.size()];
        vec.copyInto(slimDoc);
        return slimDoc;
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////// Functions for Copying SLIM ////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * Copy the StringTable from one release to another (in the same collection).
     * Use the given as source and as destination on the URL.
     *
     * @param   slimST       the string-table to copy
     * @param   srcRel       the source release
     * @param   dstRel       the destination release
     * @param   dstCol       copy into this collection (destination file)
     * @param   url          the URL where to perform the copy operation (at the server), at command-level!
     * @param   overwrite    the switch to enable/disable overwrite (if dst already exists)
     */
    public static void copySLIM(SLIM_StringTable slimST, String srcRel, String dstRel, String dstCol, String url, boolean overwrite)
            throws Exception {
        copySLIM(slimST.getGeneral(), srcRel, dstRel, dstCol, url, overwrite);
    }

    /**
     * Copy the SLIM_Document from one release to another (in the same collection).
     * Use the given as source and as destination on the URL.
     *
     * @param   slimDoc      the string-table to copy
     * @param   srcRel       the source release
     * @param   dstRel       the destination release
     * @param   dstCol       copy into this collection (destination file)
     * @param   url          the URL where to perform the copy operation (at the server), at command-level!
     * @param   overwrite    the switch to enable/disable overwrite (if dst already exists)
     */
    public static void copySLIM(SLIM_Document slimDoc, String srcRel, String dstRel, String dstCol, String url, boolean overwrite)
            throws Exception {
        copySLIM(slimDoc.getGeneral(), srcRel, dstRel, dstCol, url, overwrite);
    }

    // this method do the copying work (see above)
    private static void copySLIM(STE_General general, String srcRel, String dstRel, String dstCol, String url, boolean overwrite)
            throws Exception {
        // Null releases count as empty. Equal releases return without a request and without an
        // error.
        if (srcRel == null) srcRel = "";
        if (dstRel == null) dstRel = "";
        if (srcRel.equals(dstRel))  // srcRel and dstRel cannot be the same
            return;

        String srcObjName = general.getUId() + srcRel;
        String dstObjName = general.getUId() + dstRel;
        String transURL = url
                + '?' + URL_PARAM_SRC_OBJNAME + '=' + srcObjName
                + '&' + URL_PARAM_DST_OBJNAME + '=' + dstObjName;
        if (overwrite)
            transURL += '&' + URL_PARAM_OVERWRITE + "=X";
        // The collection parameter is only sent when dstCol is non-empty.
        if (dstCol != null && dstCol.length() > 0)
            transURL += '&' + URL_PARAM_COLLECTION + '=' + dstCol;
        transURL += "&.htm";

        if (DEBUG)
            System.out.println("COPY: " + transURL);

        HttpURLConnection httpCon;
        httpCon = (HttpURLConnection) (new URL(transURL).openConnection());
        httpCon.setRequestMethod("GET");

        // check return
        int responseCode = httpCon.getResponseCode();
        String responseMsg = httpCon.getResponseMessage().trim();

        // all done, disconnect
        httpCon.disconnect();

        if (DEBUG)
            System.out.println("RESPONSE: " + responseCode + "\n" + responseMsg + "\n");

        // A failure is thrown as an exception; success is only reported in debug output.
        if (responseCode == 200 || responseCode == 201) {
            // OK
            if (DEBUG)
                System.out.println("    COPY executed successfully!");
        } else {
            // problem
            if (DEBUG)
                System.out.println("    COPY failed!");
            throw new Exception("error copying SLIM: " + responseCode + "\n" + responseMsg + "\n");
        }
    }


    /////////////////////////////////////////////////////////////////////
    //////////////////////////// internal classes ///////////////////////
    /////////////////////////////////////////////////////////////////////
    static class Z_SLIMElement {
        SLIMElement elem;
        byte[] data;

        private Z_SLIMElement(SLIMElement el, byte[] data) {
            this.elem = el;
            this.data = data;
        }

        // get all Z-type elements in the given list that have data for the given language
        static Z_SLIMElement[] getElements(ZElementLoader zloader, SLIMElement[] els, String lang)
                throws IOException {
            // Only Z-type elements with non-empty data for the language are kept. An empty result
            // leads uploadSLIM to a plain upload.
            Vector vec = new Vector();
            for (int i = 0; i < els.length; i++) {
                if (SLIMTypes.isZType(els[i].getType())) {
                    byte[] data = zloader.getData(els[i], lang);
                    if (data != null && data.length > 0)
                        vec.addElement(new Z_SLIMElement(els[i], data));
                }
            }

            Z_SLIMElement[] zels = new Z_SLIMElement[vec.size()];
            vec.copyInto(zels);
            return zels;
        }
    }

}
