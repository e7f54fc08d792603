/*
 * Wraps an HTTP client for a REST API served under the host's /api/v1/ path, sending the token in
 * an X-CDD-Token header on every request. Relative URIs are resolved against that base. Any status
 * other than 200 becomes a ClientProtocolException carrying the response body. Results come back
 * as a string or are streamed into a temporary file, and two helpers parse JSON text with the
 * Jetty JSON parser.
 */
package com.zalrevik.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.mortbay.util.ajax.JSON;

public class CDDAPIClient {
    /**
     * Ends in a slash, so a relative path such as vaults/7/searches resolves to
     * /api/v1/vaults/7/searches on the host, while a path starting with a slash would replace
     * /api/v1/ entirely.
     */
    private URI baseURI;
    private String m_token;
    private HttpClient m_httpclient = new DefaultHttpClient();
    /**
     * Left null by the two-argument constructor, in which case File.createTempFile falls back to
     * the platform's default temporary directory.
     */
    private File m_tempFileDir = null;

    public CDDAPIClient(String host, String token) throws URISyntaxException {
        m_token = token;
        // Throws URISyntaxException when the host string plus the suffix does not parse as a URI.
        baseURI = new URI(host + "/api/v1/");
    }

    public CDDAPIClient(String host, String token, File temp) throws URISyntaxException {
        m_tempFileDir = temp;
        m_token = token;
        baseURI = new URI(host + "/api/v1/");
    }

    private HttpResponse executeGet(URI uri)
            throws ClientProtocolException, IOException {
        URI fullURI = baseURI.resolve(uri);
        HttpGet httpGet = new HttpGet(fullURI);
        httpGet.addHeader("X-CDD-Token", m_token);
        return m_httpclient.execute(httpGet);
    }

    public String get(URI uri) throws ClientProtocolException, IOException {
        HttpResponse response = executeGet(uri);
        // The body is read before the status check so that the exception for a failed request can
        // carry the server's response text as its message.
        String stringResponse = EntityUtils.toString(response.getEntity());

        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new ClientProtocolException(stringResponse);
        }
        return stringResponse;
    }

    public File getToTempFile(URI uri) throws ClientProtocolException, IOException {
        return getToTempFile(uri, ".csv");
    }

    public File getToTempFile(URI uri, String ext) throws ClientProtocolException, IOException {
        // The file is created before the request and deleted again on a non-200 status; on success
        // it is returned to the caller and left on disk.
        File tempFile = File.createTempFile("knime-cdd", ext, m_tempFileDir);
        HttpResponse response = executeGet(uri);

        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            tempFile.delete();
            throw new ClientProtocolException(EntityUtils.toString(response.getEntity()));
        }

        try (FileOutputStream os = new FileOutputStream(tempFile);
                InputStream is = response.getEntity().getContent()) {
            // Copies the body in 4096-byte chunks until read returns -1, so a large download is
            // never held in memory as a whole; try-with-resources closes both streams.
            byte[] buf = new byte[4096];
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        }
        return tempFile;
    }

    public String post(URI uri) throws ClientProtocolException, IOException {
        URI fullURI = baseURI.resolve(uri);
        HttpPost httpPost = new HttpPost(fullURI);
        httpPost.addHeader("X-CDD-Token", m_token);
        HttpResponse response = m_httpclient.execute(httpPost);

        String stringResponse;
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            stringResponse = EntityUtils.toString(response.getEntity());
            throw new ClientProtocolException(stringResponse);
        } else {
            stringResponse = EntityUtils.toString(response.getEntity());
            return stringResponse;

        }
    }

    public Object jsonResponse(String json) {
        // The dialog casts the result to Object[] for JSON arrays and treats each element as a
        // HashMap, so the parser's types for arrays and objects are relied on.
        return JSON.parse(json);
        //TODO Error handling?
    }

    /**
     * Simple way to turn a JSON response into a field we can use
     * This will fall over in the face of nested or complicated results
     *
     * @param json  The JSON to parse
     * @param field the field to return in the result object
     * @return Object the contents of the requested field
     */
    public Object jsonResponseField(String json, String field) {
        // The cast requires the top-level JSON to be an object; a field that is absent yields
        // null.
        HashMap<String, Object> dict = (HashMap<String, Object>) JSON.parse(json);
        return dict.get(field);
    }


}
