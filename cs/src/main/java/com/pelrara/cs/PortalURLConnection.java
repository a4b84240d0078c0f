/*
 * Opens an HTTP or HTTPS connection to a URL with the caller's credentials, sent as an
 * Authorization header and a Cookie header, and can post a UTF-8 body. A caller constructs it with
 * a URL, may call setOutputValue, then calls openConnection. connect opens the connection, and
 * attemptToConnect retries once over https when the first attempt fails with a ConnectException or
 * ProtocolException. After a successful open, url holds the final URL after any redirect, and
 * getConnection and getProtocol report the last connection and whether https was reached.
 * checkOutsideDomainToken separately scans a response reader for signs of a login or 401 page.
 */
package com.pelrara.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

class PortalURLConnection {

    /**
     * Kept alongside url because setHttps rewrites the text form and rebuilds url from it.
     */
    private String urlString = null;
    private CSCredentials cred = null;
    private URL url = null;
    /**
     * Starts as http and only ever changes to https, either in setHttps or when a connection's
     * final URL uses https.
     */
    private String protocol = "http";
    private URLConnection connection = null;
    
    private String contentType = null;
    private String postData = null;

    PortalURLConnection(String urlString, CSCredentials cred) throws MalformedURLException {
        this.urlString = urlString;
        this.cred = cred;
        url = new URL(urlString);
    }

    /**
     * A non-null postData makes connect send it as the request body, of the given content type.
     */
    void setOutputValue(String contentType, String postData) {
        this.contentType = contentType;
        this.postData = postData;
    }

    InputStream openConnection() throws IOException {
        return openConnection(false);
    }

    /**
     * With usecache false the connection is told not to use cached responses; the overload without
     * arguments passes false.
     */
    InputStream openConnection(boolean usecache) throws IOException {
        InputStream in = null;
        try {
            in = attemptToConnect(usecache);
        } catch (IOException ioe) {
            throw ioe;
        }
        return in;
    }

    String getProtocol() {
        return protocol;
    }

    URLConnection getConnection() {
        return connection;
    }

    /**
     * Returns true when the response looks like a login or error page. The line must contain
     * <HTML> in any case; then up to five following lines are read, looking for any of three
     * marker texts. The lines read are consumed from reader, and a read error yields false.
     */
    static boolean checkOutsideDomainToken(CSCredentials cred, String line, BufferedReader reader) {
        try {
            if (line.toUpperCase().indexOf("<HTML>") != -1) {
                for (int i = 0; i < 5 && line != null; i++) {
                    line = reader.readLine();
                    if (line != null &&
                            (line.indexOf("Server Login") != -1 ||
                            line.indexOf("Error 401") != -1 ||
                            line.indexOf("Lotus-Domino") != -1)) {
                        return true;
                    }
                }
            }
        } catch (IOException ioe) {
            return false;
        }
        return false;
    }

    /**
     * A ConnectException is retried with the same cache setting and a ProtocolException with
     * caching off. Either retry happens only when setHttps can switch the URL to https; otherwise
     * the original exception is rethrown. A failure in the retry propagates.
     */
    private InputStream attemptToConnect(boolean usecache) throws IOException {
        InputStream in = null;
        try {
            in = connect(usecache);
        } catch (ConnectException ce) {
            if (!setHttps()) {
                throw ce;
            }
            in = connect(usecache);
        } catch (ProtocolException pe) {
            if (!setHttps()) {
                throw pe;
            }
            in = connect(false);
        }
        return in;
    }

    private InputStream connect(boolean usecache) throws IOException {

        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - " + url.toString());
            cslog.trace("PortalURL connection: url - host - " + url.getHost());
            cslog.trace("PortalURL connection: url - protocol - " + url.getProtocol());
            cslog.trace("PortalURL connection: url - port -" + url.getPort());
            cslog.trace("PortalURL connection: url - authority -" + url.getAuthority());
        }

        // Each call opens a new connection and replaces the stored one.
        connection = url.openConnection();
        connection.setDoInput(true);
        connection.setUseCaches(usecache);

        String authenticationHeader = cred.getAuthenticationHeader();
        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - authentication header - " + (authenticationHeader != null ? "<set>" : "null"));
        }
        if (authenticationHeader != null) {
            connection.setRequestProperty("Authorization", authenticationHeader);
        }

        String ltpaTokenProperty = cred.getTokenProperty();
        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - ssoTokenProperty (ltpa/custom cookie) - " + (ltpaTokenProperty != null ? "<set>" : "null"));
        }
        if (ltpaTokenProperty != null) {
            connection.setRequestProperty("Cookie", ltpaTokenProperty);
        }
        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - processed cookie.");
        }
        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: postData - postData = "+postData);
        }
        
        // The body is written before getInputStream, because the request has to be sent before the
        // response can be read.
        if (postData != null) {
            connection.setDoOutput(true);
            connection.setAllowUserInteraction(false);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (cslog.tl.isLogging) {
                cslog.trace("PortalURL connection: url - setting OuputStream. ");
            }
            // The body is encoded as UTF-8, whatever charset contentType names.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF8"));
            out.print(postData);
            if (cslog.tl.isLogging) {
                cslog.trace("PortalURL connection: url - Post Data successful. ");
            }
            out.flush();
            out.close();
        }

        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - read Response - get Input Stream. ");
        }


        InputStream ret = connection.getInputStream();

        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: url - read Response - getting final URL ");
        }
        // The final URL may differ from the requested one after redirects; storing it means a
        // later connect on this object goes straight there.
        URL ultimateurl = connection.getURL();
        url = ultimateurl;
        if (ultimateurl.getProtocol().toLowerCase().indexOf("https") != -1) {
            protocol = "https";
        }

        if (cslog.tl.isLogging) {
            cslog.trace("PortalURL connection: return (Input Stream) - " + ret);
        }

        return ret;
    }

    private boolean setHttps() throws IOException {
        // Any occurrence of "https" in the text counts as already secure and returns false, so the
        // caller rethrows.
        int index = urlString.indexOf("https");
        if (index != -1) {
            // Already a https request
            return false;
        }
        // Not a https request.
        // Retry the request over https.
        index = urlString.indexOf("http");
        boolean ishttps = false;
        if (index != -1) {
            // http:
            urlString = "https" + urlString.substring(index + 4);
            url = new URL(urlString);
            protocol = "https";
            ishttps = true;
        }
        return ishttps;
    }
}
