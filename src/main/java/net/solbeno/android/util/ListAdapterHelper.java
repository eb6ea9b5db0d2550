/*
 * Adapter for a list of MoreItemsHelper rows that shows each item's label in the title view of a
 * more_item layout; a null list gives a count of zero.
 */
package net.solbeno.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.solbeno.android.R;

public class ListAdapterHelper extends BaseAdapter{

	private Context context;
	private ArrayList<MoreItemsHelper> lists;

	public ListAdapterHelper(Context context, ArrayList<MoreItemsHelper> arrayList) {
		this.context = context;
		this.lists = arrayList;
	}

	@Override
	public int getCount() {
		return (lists != null) ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated for every position and convertView is not reused; the label is an
		// int, so setText treats it as a string resource id.
		View view = View.inflate(context, R.layout.more_item, null);
		TextView title = (TextView)view.findViewById(R.id.title);

		title.setText(lists.get(position).getLabel());
		
		return view;
	}
}
