/*
 * Sends a user's rating of an item to the API in the background. sendVote reads the default
 * preferences, then an AsyncTask posts ctype, item_id and rate to the "rate?" path through
 * HttpPostRequest, along with the stored ZID.
 */
package net.solbeno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import net.solbeno.android.Main;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoteItemHelper {

    private Context context;
    private int ctype;

    private int itemId;

    protected SharedPreferences settings;
    private int vote;

    public VoteItemHelper(Context context, int ctype, int itemId, int vote) {

        this.context = context;
        this.ctype = ctype;
        this.itemId = itemId;
        this.vote = vote;
    }

    @SuppressWarnings("serial")
    public void sendVote() {

        // settings is assigned before the task starts, so the background thread sees it already
        // set.
        settings = PreferenceManager.getDefaultSharedPreferences(context);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The list is an anonymous subclass filled by an initializer block, which is why
                // the serial warning is suppressed.
                ArrayList<NameValuePair> vars = new ArrayList<NameValuePair>() {

                    {
                        add(new BasicNameValuePair("ctype", Integer.toString(ctype)));
                        add(new BasicNameValuePair("item_id", Integer.toString(itemId)));
                        add(new BasicNameValuePair("rate", Integer.toString(vote)));
                    }
                };

                // ZID is sent as "" when it was never stored.
                new HttpPostRequest(Main.getApiUrl(), "rate?", settings.getString("ZID", ""), vars,
                        1).execute();

                return null;
            }
        };
        task.execute();
    }
}
