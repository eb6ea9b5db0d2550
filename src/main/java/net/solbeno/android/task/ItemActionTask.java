package net.solbeno.android.task;

import android.os.AsyncTask;

import net.solbeno.android.util.HttpGetRequest;

public class ItemActionTask extends AsyncTask<Void, Void, Void> {

    private int ctype;
    private int itemid;
    private int action;
    private int subtype;
    private String zid;
    private String versionName;
    private String apiUrl;

    public ItemActionTask(int ctype, int itemid, int subtype, int action, String zid, String apiUrl, String versionName) {
        this.ctype = ctype;
        this.itemid = itemid;
        this.action = action;
        this.subtype = subtype;
        this.zid = zid;
        this.apiUrl = apiUrl;
        this.versionName = versionName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Every parameter is an int, so nothing needs escaping. For example, ctype 4, itemid 7,
        // subtype 0 and action 2 give "iac?ctype=4&itemid=7&subtype=0&action=2".
        String iac = "iac?ctype=" + ctype +
                "&itemid=" + itemid +
                "&subtype=" + subtype +
                "&action=" + action;

        new HttpGetRequest(apiUrl, iac, zid, 1).execute();
        return null;
    }

}
