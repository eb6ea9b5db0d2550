package net.solbeno.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import net.solbeno.android.util.StringHelper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends the entered credentials to the login endpoint. Returns RESULT_OK on success or
 * RESULT_CANCELED on cancel.
 */
public class LoginActivity extends Activity {

	public static final int ACTION_FAVORITES = 1;
	public static final int MSG_LOGIN_TO_SYNC = 1;
	public static final int REQ_SYNC_FAVORITES = 2;
	public static final int MSG_INVALID_LOGIN = 2;
	public static final int REQ_LOGIN = 3;
	private ProgressDialog progressDialog;
	private SharedPreferences settings;

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void hideProgressDialog() {
		// The dialog exists only after onPreExecute has run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void login() {
		final String username = ((EditText) findViewById(R.id.username)).getText().toString();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();

		final boolean remember = ((CheckBox) findViewById(R.id.checkbox)).isChecked();
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... v) {
				boolean success = false;
				boolean connectionFail = false;
				String login;
				// The timestamp makes each request URL distinct.
				login = "login?&t=" + System.currentTimeMillis();
				HttpGet httpGet1 = new HttpGet(StringHelper.getSignedApiUrl(Main.getApiUrl(), login));
				// Falls back to an empty value when no ZID is stored.
				httpGet1.setHeader("zid", settings.getString("ZID", ""));
				// Username goes in x-u, password in x-p, and the remember flag as "1" or "0" in
				// x-r.
				httpGet1.addHeader("x-u", username);
				httpGet1.addHeader("x-p", password);
				httpGet1.addHeader("x-r", remember ? "1" : "0");
				Log.d("SOLBENO", "baseUrl: " + login);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParameters = new BasicHttpParams();
				// 15 s to connect and 20 s to wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				httpClient.setParams(httpParameters);

				HttpResponse response1 = null;
				try {
					response1 = httpClient.execute(httpGet1);
				} catch (Exception e) {
					try {
						connectionFail = true;
						// Runs on the background thread, so the 3 s pause does not block the UI.
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				if (response1 == null) {
					if (connectionFail) {
						Intent i = new Intent("net.solbeno.android.ACTION_CONNECTION_FAILED");
						sendBroadcast(i);
					}
					success = false;
				} else {
					Header x_l = response1.getFirstHeader("x-l");

					// Success requires an x-l header equal to "1". The x-un and x-ui values are
					// saved only when present.
					if (x_l != null) {
						Log.d("SOLBENO", "x-l: " + x_l.getValue().equals("1"));
						if (x_l.getValue().equals("1")) {
							Header x_un = response1.getFirstHeader("x-un");
							if (x_un != null) {
								Log.d("SOLBENO", "x-un: " + x_un.getValue());
								settings.edit().putString("S_LI_UN", x_un.getValue()).commit();
							}
							Header x_ui = response1.getFirstHeader("x-ui");
							if (x_ui != null) {
								Log.d("SOLBENO", "x-ui: " + x_ui.getValue());
								settings.edit().putString("S_LI_UI", x_ui.getValue()).commit();
							}
							settings.edit().putBoolean("S_LI_R", remember).commit();
							success = true;
						} else {
							success = false;
						}
					} else {
						success = false;
					}
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);

				hideProgressDialog();
				if (success) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					Toast.makeText(LoginActivity.this, R.string.alert_dialog_feedback_login_successful, Toast.LENGTH_LONG).show();
				} else {
					// Network failures end here too and show the same message.
					Toast.makeText(LoginActivity.this, "Username/password incorrect", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showProgressDialog("Please wait", "Trying to log in");
			}

		}.execute();
	}

	private void showProgressDialog(String title, String message) {
		progressDialog = ProgressDialog.show(this, title, message, true);
		progressDialog.setIcon(R.drawable.ic_dialog_info);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.log_in);
		setContentView(R.layout.login_dialog);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		WebView webView = ((WebView) findViewById(R.id.webview));

		String noAccountText = getString(R.string.login_no_account_sign_up_here);

		// The string resource is placed into the HTML without escaping, so any markup in it is
		// rendered.
		webView
				.loadDataWithBaseURL(null,
						"<html><body style=\"color: #aaa; background: #333; text-align: center; font-size: large;\">"
								+ noAccountText + "</body></html>", "text/html",
								"utf-8", null);
		webView.setVerticalScrollBarEnabled(false);

	}

}
