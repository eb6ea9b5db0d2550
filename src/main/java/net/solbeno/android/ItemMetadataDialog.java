package net.solbeno.android;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.StringHelper;

public class ItemMetadataDialog extends Dialog {
	
	public ItemMetadataDialog( Context context, int theme, SolbenoItemMeta item ) {
		super(context, theme);
		setContentView(R.layout.item_meta_dialog);
		TextView tv = (TextView) findViewById(R.id.item_meta_description);
		tv.setText(item.getDescription());
		tv = (TextView) findViewById(R.id.item_meta_category_text);
		tv.setText(item.getCategoryName());
		String tags = item.getTags();
		if (tags != null && tags.length() > 0) {
			// Only the first three comma-separated tags are shown. For example, "a,b,c,d" is shown
			// as "a, b, c". Null or empty tags are shown unchanged.
			List<String> t = Arrays.asList(tags.split(","));
			List<String> s = new ArrayList<String>();
			int i = 0;
			while (i < t.size() && i < 3) {
				s.add(t.get(i));
				i++;
			}
			tags = StringHelper.implode(s, ", ");
		}
		tv = (TextView) findViewById(R.id.item_meta_tags_text);
		tv.setText(tags);
		tv = (TextView) findViewById(R.id.item_meta_downloads_text);
		tv.setText(StringHelper.prettifyNumber(
				item.getDownloads(), "###,###,###"));
		// The size is divided by 1000 and rounded down, so 2500 is shown as 2 kB.
		int kb = (int) Math.floor(item.getSize() / 1000);
		tv = (TextView) findViewById(R.id.item_meta_size_text);
		tv.setText(String.format(context.getString(R.string.n_kb), kb));

		tv = (TextView) findViewById(R.id.item_meta_zcode_text);
		tv.setText(item.getZcode());
		// Each time the dialog is built, one ViewItemMeta event is logged.
		AnalyticsTracker.trackEvent("Button", "ViewItemMeta", 0);
	}

}
