package net.solbeno.android.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.solbeno.android.R;

public class CountListAdapter extends BaseAdapter {
	
	public static int TYPE_NORMAL = 0;
	public static int TYPE_SEARCH = 1;
	protected int type;
	
	protected Context context;
	protected boolean working;
	
	/**
	 * icons, ids, labels and data are parallel arrays indexed by row, so a row's content type id,
	 * icon, label and count must sit at the same index in all four.
	 */
	protected int[] icons = new int[] {
			R.drawable.ctype_wallpaper,
			R.drawable.ctype_ringtone,
			R.drawable.ctype_notification_sound
	};
	
	// content types: wallpapers, ringtones, notification sounds
	protected int[] ids = new int[] {
			1,
			4,
			50
	};
	
	protected int[] labels = new int[] {
			R.string.wallpapers,
			R.string.ringtones,
			R.string.notification_sounds
	};
	
	protected String[] data = new String[3];
	
	public CountListAdapter(Context context) {
		super();
		this.context = context;
		type = TYPE_NORMAL;
	}
	
	/**
	 * Expects "type-count" pairs joined by ";". For example, "1-12345;50-7" sets data[0] to
	 * "12,345" and data[2] to "7", and leaves data[1] unchanged. Unknown types are skipped. A pair
	 * without "-", or a count outside int range, throws.
	 */
	public void addItems(String searchData) {
		String[] categoryData = searchData.split(";");
		for(int i = 0; i < categoryData.length; ++i) {
			String[] categoryInfo = categoryData[i].split("-");
			
			NumberFormat formatter = new DecimalFormat("###,###,###");
			
			if(categoryInfo[0].equals(Integer.toString(1))) {
				data[0] = formatter.format(Integer.parseInt(categoryInfo[1]));
			} else if(categoryInfo[0].equals(Integer.toString(4))) {
				data[1] = formatter.format(Integer.parseInt(categoryInfo[1]));
			} else if(categoryInfo[0].equals(Integer.toString(50))) {
				data[2] = formatter.format(Integer.parseInt(categoryInfo[1]));
			}
		}
	}
	
	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh view is inflated on every call, so the search colour never has to be reset for
	 * normal rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.count_item, null);
		TextView text = (TextView) v.findViewById(R.id.title);
		TextView count = (TextView) v.findViewById(R.id.count);
		ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
		text.setText(labels[position]);
		count.setText(data[position]);
		count.setVisibility(working ? View.GONE : View.VISIBLE);
		progress.setVisibility(working ? View.VISIBLE : View.GONE);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(icons[position]);
		v.setId(ids[position]);
		v.setTag(data[position]);
		if(type == TYPE_SEARCH) {
			count.setTextColor(context.getResources().getColor(R.color.search_counts));
		}
		return v;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setWorking(boolean working) {
		this.working = working;
	}
}
