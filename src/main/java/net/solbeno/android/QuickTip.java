/*
 * Full-screen hint dialog that a caller sets up through one of three init methods: a positioned
 * tip for an item bar, an HTML message with a script bridge, or a setting toggle. Each init method
 * inflates its own layout, adds it so it fills the window, and wires a close button that commits a
 * preference marker and hides the dialog. None of the init methods shows the dialog, so showing it
 * is left to the caller after init.
 */
package net.solbeno.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.solbeno.android.util.JavaScriptInterface;

public class QuickTip extends Dialog {
	
	public static enum TipType {
		SET_ITEM,
		BROWSE_TIP,
	}
	
	public QuickTip(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * For SET_ITEM, position must hold at least two values, an x and a y in pixels, which are used
	 * as margins; for BROWSE_TIP it is not read. setting names the boolean preference that is set
	 * to true when the close button is tapped.
	 */
	public void init (TipType type, int[] position, final String setting) {
		View view = getLayoutInflater().inflate(R.layout.quick_tip, (ViewGroup)findViewById(R.id.quick_tip_root));
		TextView text = (TextView)view.findViewById(R.id.quick_tip_text);
		text.setTypeface(Typeface.SERIF);
		// Each type sets its own text, shows its own bubble and hides the other bubble, so only
		// one bubble is visible.
		switch (type) {
			case SET_ITEM:
				text.setText(R.string.quick_tip_text_set);
				((TextView)view.findViewById(R.id.quick_tip_bubble_set)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.quick_tip_bubble_menu)).setVisibility(View.GONE);
				break;
			case BROWSE_TIP:
				text.setText(R.string.quick_tip_text_browse);
				((TextView)view.findViewById(R.id.quick_tip_bubble_menu)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.quick_tip_bubble_set)).setVisibility(View.GONE);
				break;
		}
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		
		if (type == TipType.SET_ITEM) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
			Log.d("SOLBENO", "Resolution: "+resolution);
			Log.d("SOLBENO", "Position: x="+position[0]+" y="+position[1]);
			
			ImageView image = (ImageView)view.findViewById(R.id.quick_tip_image);
			Log.d("SOLBENO", "Image height: "+image.getMeasuredHeight());
			image.setImageResource(R.drawable.itembar_set);
			RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams)image.getLayoutParams();
			int height = image_params.height;
			// Places the image around y and the bubble above it; for example, position {100, 400}
			// with a layout height of 60 gives the image a top margin of 400-(2+30)=368 and the
			// bubble 400-60-20=320, both 100 from the left.
			image_params.setMargins(position[0], position[1]-(2+(int)Math.ceil(height/2)), 0, 0);
			RelativeLayout.LayoutParams bubble_params = (RelativeLayout.LayoutParams)((TextView)findViewById(R.id.quick_tip_bubble_set)).getLayoutParams();
			bubble_params.setMargins(position[0], position[1]-height-20, 0, 0);
		}
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());								
		
		((ImageView)view.findViewById(R.id.quick_tip_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.edit().putBoolean(setting, true).commit();
				// hide takes the window off screen but keeps the dialog and its added content,
				// unlike dismiss.
				hide();
			}
		});
	}
	
	/**
	 * html is rendered in a transparent WebView with JavaScript enabled and a JavaScriptInterface
	 * exposed to the page as the global Android; closing stores sha1 as a string under the
	 * preference key motd.
	 */
	public void initMotd(String html, final String motd, final String sha1) {
		View view = getLayoutInflater().inflate(R.layout.quick_tip_motd, (ViewGroup)findViewById(R.id.quick_tip_root));
		((WebView)view.findViewById(R.id.quick_tip_webview)).loadData(html, "text/html", "utf-8");
		((WebView)view.findViewById(R.id.quick_tip_webview)).setBackgroundColor(0);
		((WebView)view.findViewById(R.id.quick_tip_webview)).getSettings().setJavaScriptEnabled(true);
		((WebView)view.findViewById(R.id.quick_tip_webview)).addJavascriptInterface(new JavaScriptInterface(getContext(), this, motd, sha1), "Android");
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());								
		
		((ImageView)view.findViewById(R.id.quick_tip_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.edit().putString(motd, sha1).commit();
				hide();
			}
		});
	}
	
	public void initSettingAction(String title, String text, String subtext, final String setting, final String quicktip) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());						
		
		// A setting with no stored value shows the toggle on, because the default read here is
		// true.
		boolean checked = settings.getBoolean(setting,true);
		
		View view = getLayoutInflater().inflate(R.layout.quick_tip_action, (ViewGroup)findViewById(R.id.quick_tip_root));
		
		((TextView)view.findViewById(R.id.quick_tip_title)).setText(title);
		
		((TextView)view.findViewById(R.id.quick_tip_text)).setText(text);
		// With a null subtext, the subtext view keeps whatever text the layout gives it.
		if (subtext != null)
			((TextView)view.findViewById(R.id.quick_tip_subtext)).setText(subtext);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);											

		ToggleButton b = (ToggleButton)view.findViewById(R.id.quick_tip_toggle);

		b.setChecked(checked);
		
		// Each toggle change is saved and broadcast at once, apart from the close tap; the
		// listener is attached after setChecked, so setting the initial state does not fire it.
		b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.edit().putBoolean(setting,isChecked).commit();
				Intent intent = new Intent("net.solbeno.android.SETTINGS_CHANGED");
				getContext().sendBroadcast(intent);
			}
		});
		
		((ImageView)view.findViewById(R.id.quick_tip_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing marks the quicktip key true, which is separate from the setting key that
				// the toggle writes.
				settings.edit().putBoolean(quicktip, true).commit();
				hide();
			}
		});
	}
	
}
