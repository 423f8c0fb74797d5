/*
 * Runs one blocking HTTP GET over HttpURLConnection and packs the status line and the whole body
 * into an Apache BasicHttpResponse, so callers can read it after the connection is closed.
 * requestGet sets 15 s timeouts, copies the given headers and asks for gzip or identity. It then
 * reads the error stream for codes of 400 and up, or the input stream otherwise. readResponseBody
 * turns the stored entity into a UTF-8 string, or null when there is none.
 */
package com.duapps.ad.base;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The SDK's HTTP GET. The answer is read whole and handed on as an HttpResponse.
 */
public class HttpHelper {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * headers may be null. With gzip the server may answer compressed; the body is unpacked here.
     */
    public static HttpResponse requestGet(URL url, List<Header> headers, boolean gzip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Header header : headers) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }
            // setRequestProperty replaces any Accept-Encoding the caller passed in headers, so the
            // gzip flag alone decides it.
            connection.setRequestProperty("Accept-Encoding", gzip ? "gzip" : "identity");
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
            // A 404, for example, is read from getErrorStream; that can be null when there is no
            // body, and the response then gets no entity.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                // Buffered into a byte array so the body outlives disconnect() in the finally
                // below.
                response.setEntity(new ByteArrayEntity(body.toByteArray()));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public static String readResponseBody(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }
}
