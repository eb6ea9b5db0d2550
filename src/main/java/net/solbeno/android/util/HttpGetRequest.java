/*
 * Builds a GET request: with a base URL, StringHelper.getSignedApiUrl signs the end point; with a
 * null base URL, endPoint is used as the whole URL.
 */
package net.solbeno.android.util;

import org.apache.http.client.methods.HttpGet;

public class HttpGetRequest extends HttpRequest {

    public HttpGetRequest(String baseUrl, String endPoint, String zid, int... maxTries) {
        super(zid, maxTries);

        if (baseUrl != null) {
            request = new HttpGet(StringHelper.getSignedApiUrl(baseUrl, endPoint));
        } else {
            request = new HttpGet(endPoint);
        }
    }
}
