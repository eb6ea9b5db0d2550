package net.solbeno.android.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.solbeno.android.R;

public class MoreListAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * icons and labels are parallel arrays. getCount follows labels, so icons must be at least as
	 * long.
	 */
	private int[] icons = new int[] {
			R.drawable.small_more_advanced,
			R.drawable.small_more_faq,
			R.drawable.small_more_about,
			R.drawable.upload_ic,
			R.drawable.follow_ic,
			R.drawable.tell_ic
	};
	
	private int[] labels = new int[] {
			R.string.more_tab_settings,
			R.string.more_tab_help_faq,
			R.string.more_tab_about,
            R.string.more_tab_upload_your_stuff,
            R.string.more_tab_follow_us,
			R.string.more_tab_tell_a_friend
	};
	
	public MoreListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public int getCount() {
		return labels.length;
	}

	/**
	 * Returns the string resource id, not the text.
	 */
	public Object getItem(int position) {
		return labels[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView and inflates a new row every time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.more_item, null);
		TextView text = (TextView) v.findViewById(R.id.title);
		text.setText(labels[position]);
		ImageView image = (ImageView) v.findViewById(R.id.icon);
		image.setImageResource(icons[position]);
		return v;
	}

}
