/*
 * Holds one item's flag details and posts them as a form to the flag end point of
 * Main.getContentApiUrl on an AsyncTask background thread through HttpPostRequest. setReason can
 * change the reason before reportFlag runs, because the form is built from the fields inside
 * doInBackground.
 */
package net.solbeno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.android.Main;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FlagHelper {
    private Context context;
    protected SharedPreferences settings;
    private int ctype;
    private int itemId;
    private String reason;
    private String zid;
    private String userId;

    public FlagHelper(Context context, String flagStr, String zid, int ctype, int itemId, String userId) {
        this.context = context;
        this.reason = flagStr;
        this.zid = zid;
        this.ctype = ctype;
        this.itemId = itemId;
        this.userId = userId;
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getReason() {
        return reason;
    }

    public void reportFlag() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The double-brace initializer makes an anonymous ArrayList subclass whose
                // instance block adds the six form fields, each as a string.
                List<NameValuePair> nvp = new ArrayList<NameValuePair>() {{
                    add(new BasicNameValuePair("zid", zid));
                    add(new BasicNameValuePair("id", Integer.toString(itemId)));
                    add(new BasicNameValuePair("userid", userId));
                    add(new BasicNameValuePair("ctype", Integer.toString(ctype)));
                    add(new BasicNameValuePair("reason", reason));
                    add(new BasicNameValuePair("source", Integer.toString(15)));
                }};
                // The returned response is discarded, and a maxTries of 1 allows only one attempt.
                new HttpPostRequest(Main.getContentApiUrl(),
                        "flag?1=1", zid, nvp, 1).execute();

                return null;
            }
        }.execute();

    }

    public void setReason(String flagStr) {
        this.reason = flagStr;
    }
}
