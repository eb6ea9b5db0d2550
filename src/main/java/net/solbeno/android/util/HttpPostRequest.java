/*
 * Builds a form POST whose URL comes from StringHelper.getSignedApiUrlWithBody, given the MD5 of
 * the ISO-8859-1 form encoding of the same values sent as the body, and adds a zid header when zid
 * is not null.
 */
package net.solbeno.android.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpPostRequest extends HttpRequest {

    public HttpPostRequest(String baseUrl, String endPoint, String zid, List<NameValuePair> values, int... maxTries) {
        super(zid, maxTries);

        try {
            signedUrl = StringHelper.getSignedApiUrlWithBody(baseUrl,
                    endPoint, StringHelper.md5(URLEncodedUtils.format(values, "ISO-8859-1").getBytes()));

            request = new HttpPost(signedUrl);

            ((HttpPost) request).setEntity(new UrlEncodedFormEntity(values));

            if (zid != null) {
                addHeader("zid", zid);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
