package net.solbeno.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.solbeno.android.R;

public class DialogHelper {

	private String itemTitle;
	private Context context;
	private AlertDialog.Builder builder;
	protected SharedPreferences settings;
	
	public DialogHelper(Context context, String title, AlertDialog.Builder builder) {
		this.context = context;
		this.itemTitle = title;
		this.builder = builder;
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getItemTitle() {
		return itemTitle;
	}
	
	/**
	 * Call this before the builder creates the dialog. Otherwise the custom title is not part of
	 * the built dialog.
	 */
	public void setUpLayout() {
		LayoutInflater layoutInflater;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflate the dialog header by using the dialog layout.
		int dialogLayout = R.layout.flag_item_custom_title;
		// The layout is inflated with a null parent, so layout parameters on its root element are
		// not applied.
		View dialogHeader = layoutInflater.inflate(dialogLayout, null);
		
		// Set the item title.
		TextView viewToFlag = (TextView)dialogHeader.findViewById(R.id.item_to_flag);
		viewToFlag.setText(getItemTitle());
		
		// Set the flag title.
		TextView flagTitle = (TextView)dialogHeader.findViewById(R.id.flag_title);
		flagTitle.setText(R.string.flag_item_title);
		
		builder.setCustomTitle(dialogHeader);
	}
	
}
