/*
 * Dialog that loads a URL into a web view, with a progress bar and a close button.
 */
package net.solbeno.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

public class HTMLDialog extends Dialog {

	public HTMLDialog(Context context, String title, String url) {
		super(context);
		setContentView(R.layout.html_dialog);
		setTitle(title);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.web_progress);
		final WebView webView = (WebView) findViewById(R.id.webview);
		WebChromeClient wvcc = new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Lower progress values leave the views unchanged; the web view is shown and the
				// bar removed only at 100.
				if (progress == 100) {
					webView.setVisibility(WebView.VISIBLE);
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		};
		webView.setWebChromeClient(wvcc);
		webView.loadUrl(url);
		Button btn = (Button) findViewById(R.id.close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
