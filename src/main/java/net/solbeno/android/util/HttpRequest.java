/*
 * Base for GET and POST requests: subclass constructors set request, and optionally signedUrl,
 * then execute adds the shared headers and tries again until a 200 response arrives, the try limit
 * is reached or stop() is called. Each attempt uses a new DefaultHttpClient with fixed timeouts.
 * onError and onResponse are empty hooks.
 */
package net.solbeno.android.util;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import net.solbeno.android.Main;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpRequest {

    protected HttpUriRequest request;
    protected int retries;
    protected boolean stop;
    protected String zid;
    protected String signedUrl;

    /**
     * Only the first varargs value sets the try count; with none given one attempt is made, and 0
     * makes execute return null without sending.
     */
    public HttpRequest(String zid, int... maxTries) {
        if (maxTries != null && maxTries.length > 0) {
            retries = maxTries[0];
        } else {
            retries = 1;
        }

        setStop(false);
        this.zid = zid;
    }

    private HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
        BasicHttpParams params = new BasicHttpParams();

        /* Set the timeout to fail if server don't respond within 20 seconds */
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        // Read timeout of 20 s, on top of the 15 s connect timeout set above.
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        /* Initiate classes and connect */
        HttpClient client = new DefaultHttpClient(params);

        Log.d("SOLBENO", "Running request: " + request.getRequestLine());
        return client.execute(request);
    }

    private boolean isStop() {
        return stop;
    }

    private void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * Sets the flag that execute checks before each attempt; an attempt already under way is not
     * cut short.
     */
    public void stop() {
        setStop(true);
    }

    public void addHeader(String key, String value) {
        request.addHeader(key, value);
    }

    public void setHeader(String key, String value) {
        request.setHeader(key, value);
    }

    /**
     * Needs request to be set by the subclass constructor; the headers are reapplied on every
     * call. Returns the first response with status 200, or null when all tries fail or stop was
     * called.
     */
    public HttpResponse execute() {
        if (zid != null)
            request.setHeader("Zid", zid);

        /* Set version number to signal changes in API */
        request.setHeader("X-Solbeno", "2.7b2");
        request.setHeader("X-Android-Api", Integer.toString(Build.VERSION.SDK_INT));
        request.setHeader("User-Agent", Main.getUserAgent());

        String basebit = Main.getEncodedClientInfo();
        if (basebit != null && !basebit.equals(""))
            request.setHeader("X-Client", basebit);

        // isStop is checked before the counter, e.g. retries 3 allows attempts at tries 0, 1 and
        // 2.
        int tries = 0;
        while (!isStop() && tries++ < retries) {
            try {
                HttpResponse response = executeRequest(request);
                if (response != null) {
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == HttpStatus.SC_OK) {
                        return response;
                    }
                }
                // A non-200 response goes straight to the next attempt; only an exception reaches
                // the two-second pause below.
                continue;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Retry after 2 sec.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                // An interrupt during the pause is only logged, and the loop goes on to the next
                // attempt.
                e.printStackTrace();
            }
        }

        return null;
    }

    protected void onError() {
    }

    protected void onResponse(HttpResponse response) {
    }

    public String getRequestUrl() {
        return request.getURI().toString();
    }
}
