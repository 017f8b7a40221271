/*
 * Stand-in for SAP's SLIM translation server, the peer of SLIMTransport, which can't be had here.
 * It listens on loopback, keeps what is uploaded per object name and content language (in
 * memory) and serves it back; it translates nothing. Requests (any path):
 *   GET  ?objname=O&translations=X&.htm      201 with the languages as reason phrase ("201 DE,FR")
 *   GET  ?objname=O&language=DE&.htm         200 with the stored SLIM (or multipart) body
 *   PUT  ?objname=O&.htm                     stores the body under the document's contentLc
 *   GET  ?objname_old=O1&objname_new=O2[&overwrite=X][&collection=C]&.htm   copies O1 to O2, naming O2
 *        in each document's contentName
 * Run: java com.sap.slim.SLIMServer port   (tests: SLIMServer.start(0), getURL(), stop()).
 */
package com.sap.slim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SLIMServer implements Runnable {

    private static final Pattern CONTENT_LC = Pattern.compile("<contentLc>\\s*([^<\\s]*)\\s*</contentLc>");

    private final ServerSocket serverSocket;
    /** object name -> (language -> {content type, body}) */
    private final Map store = new HashMap();

    public SLIMServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on the port (0: a free one) in a background thread. */
    public static SLIMServer start(int port) throws IOException {
        SLIMServer server = new SLIMServer(port);
        Thread t = new Thread(server, "SLIMServer-" + server.getPort());
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The URL to give the tools as transport URL. */
    public String getURL() {
        return "http://127.0.0.1:" + getPort() + "/sap/bc/mlt/slim/pcx_plus/translate.htm";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException {
        SLIMServer server = new SLIMServer(Integer.parseInt(args[0]));
        System.out.println("SLIM server stand-in at " + server.getURL());
        server.run();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                try {
                    handle(s.getInputStream(), s.getOutputStream());
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] request = readLine(in).split(" ");
        Map headers = new HashMap();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int i = line.indexOf(':');
            if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
        }
        byte[] body = readBody(in, headers);
        Map params = new HashMap();
        String target = request.length > 1 ? request[1] : "";
        int q = target.indexOf('?');
        if (q >= 0) {
            String[] pairs = target.substring(q + 1).split("&");
            for (int i = 0; i < pairs.length; i++) {
                int e = pairs[i].indexOf('=');
                if (e > 0) params.put(pairs[i].substring(0, e), pairs[i].substring(e + 1));
            }
        }
        synchronized (store) {
            answer(out, request[0], params, headers, body);
        }
    }

    private void answer(OutputStream out, String method, Map params, Map headers, byte[] body) throws IOException {
        String objName = (String) params.get("objname");
        Map langs = objName == null ? null : (Map) store.get(objName);
        if ("PUT".equals(method) && objName != null) {
            Matcher m = CONTENT_LC.matcher(new String(body, "UTF-8"));
            if (!m.find()) {
                respond(out, 400, "no contentLc in document", null, null);
                return;
            }
            if (langs == null) store.put(objName, langs = new TreeMap());
            langs.put(m.group(1).toUpperCase(), new Object[] {headers.get("content-type"), body});
            respond(out, 200, "OK", null, null);
        } else if (params.containsKey("translations") && objName != null) {
            if (langs == null || langs.isEmpty()) {
                respond(out, 404, "no translations", null, null);
            } else {
                respond(out, 201, String.join(",", langs.keySet()), null, null);
            }
        } else if (params.containsKey("language") && objName != null) {
            Object[] doc = langs == null ? null : (Object[]) langs.get(((String) params.get("language")).toUpperCase());
            if (doc == null) {
                respond(out, 404, "not found", null, null);
            } else {
                respond(out, 200, "OK", doc[0] == null ? "text/xml; charset=utf-8" : (String) doc[0], (byte[]) doc[1]);
            }
        } else if (params.containsKey("objname_old") && params.containsKey("objname_new")) {
            Map src = (Map) store.get(params.get("objname_old"));
            if (src == null) {
                respond(out, 404, "source not found", null, null);
            } else if (store.containsKey(params.get("objname_new")) && !"X".equals(params.get("overwrite"))) {
                respond(out, 409, "target exists", null, null);
            } else {
                // each copied document names the new object in its contentName
                Map copy = new TreeMap();
                for (Iterator it = src.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    Object[] doc = (Object[]) e.getValue();
                    String text = new String((byte[]) doc[1], "ISO-8859-1").replace(
                        "<contentName>" + params.get("objname_old") + "</contentName>",
                        "<contentName>" + params.get("objname_new") + "</contentName>");
                    copy.put(e.getKey(), new Object[] {doc[0], text.getBytes("ISO-8859-1")});
                }
                store.put(params.get("objname_new"), copy);
                respond(out, 200, "OK", null, null);
            }
        } else {
            respond(out, 400, "bad request", null, null);
        }
    }

    private static void respond(OutputStream out, int code, String reason, String contentType, byte[] body) throws IOException {
        if (body == null) body = new byte[0];
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        if (contentType != null) sb.append("Content-Type: ").append(contentType).append("\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map headers) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase((String) headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                    n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, bos, n);
                readLine(in);
            }
            while (readLine(in).length() > 0) ;
        } else if (headers.get("content-length") != null) {
            copy(in, bos, Integer.parseInt((String) headers.get("content-length")));
        }
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buf = new byte[4096];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(n, buf.length));
            if (r < 0) throw new IOException("unexpected end of request");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}
