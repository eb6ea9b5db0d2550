package net.solbeno.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.solbeno.android.R;
import net.solbeno.android.ads.ListAdHelper;
import net.solbeno.android.ads.SolbenoAd;
import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.StringHelper;

public class SoundListAdapter extends ArrayAdapter<Object> {
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView title;
		private TextView category;
		private ImageView downloaded;
		private TextView tags;
		private ImageView playbutton;
		private ProgressBar progress;
		private ImageView favorite;
	}
	
	private int ctype;
	private C.Location location;
	private SharedPreferences settings;
	
	public static final int TYPE_UNDEFINED = -1;
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_ADVIEW = 1;
	
	public SoundListAdapter(Context context, int listItemLayoutResourceId,
			int textViewResourceId, int ctype, C.Location location) {
		super(context, textViewResourceId);
		this.ctype = ctype;
		this.location = location;
		settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		ListAdHelper.resetShownAds();
	}
	
	private void setupView(final int id, final SolbenoItemMeta item, final ViewHolder holder) {
		holder.title.setText(item.getTitle());
        holder.category.setText("" + C.categories.get(ctype).get(item.getCategory()));
        String tags = StringHelper.truncateTags(item.getTags());
        holder.tags.setText(tags);
        
        
        // The play button carries the row position as its view id.
        holder.playbutton.setId(id);
        
        if(item.getCtype() == 50)
        {
            holder.playbutton.setImageResource(R.drawable.ctype_notification_sound);
        }
        
        // A download id above -1 marks the item as downloaded, and a favourite id above 0 marks it
        // as a favourite.
        holder.downloaded.setVisibility( (item.getDownloadId() > -1) ? View.VISIBLE : View.GONE);
        
        holder.progress.setVisibility( (item.isDownloading()) ? View.VISIBLE : View.GONE);
        
        if(item.getFavoriteId() > 0) {
		    holder.favorite.setImageResource(R.drawable.small_favorite_active);
	    } else {
	    	holder.favorite.setImageResource(R.drawable.small_favorite);
	    }
	    
	    // The listener is replaced on every bind, so a recycled row toggles the item it currently
	    // shows.
	    holder.favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	FavoriteManager.addOrRemoveFavorite(getContext(), item);
			}
        });
        
	}
	
	/**
	 * Ad placeholders are wrapped in a ListAdHelper before being stored, and the context must be
	 * an Activity for the cast. Only BROWSE picks an ad unit; other locations pass null.
	 */
	@Override
	public void add(Object object) {
		if(object instanceof SolbenoAd) {
			String adUnit = null;
			
			switch(location) {
				case BROWSE:
					adUnit = ListAdHelper.AD_UNITS_BROWSE_IN_LISTS.get(ctype);
					break;
			}
			
			ListAdHelper listAdHelper = new ListAdHelper((Activity) getContext(),
					adUnit,
					"admob_direct_dfp",
					(SolbenoAd) object, ((SolbenoAd) object).getAdSize());
			// The ad is added before updateAd, so getCount() already includes this ad entry.
			super.add(listAdHelper);
			listAdHelper.updateAd(settings, "", getCount());
		} else {
			super.add(object);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		if(getItem(position) instanceof SolbenoItemMeta) {
			return TYPE_ITEM;
		} else if(getItem(position) instanceof ListAdHelper) {
			return TYPE_ADVIEW;
		} else {
			return TYPE_UNDEFINED;
		}
	}
	
	/**
	 * Must cover TYPE_ITEM and TYPE_ADVIEW, because ListView expects types from 0 to this count
	 * minus one.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			switch(type) {
				case SoundListAdapter.TYPE_ITEM:
					convertView = View.inflate(getContext(), R.layout.ringtonerow, null);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.category = (TextView) convertView.findViewById(R.id.category);
					holder.tags = (TextView) convertView.findViewById(R.id.tags);
					holder.playbutton = (ImageView) convertView.findViewById(R.id.play_icon);
					holder.downloaded = (ImageView) convertView.findViewById(R.id.downloaded_icon);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.download_in_progress);
					holder.favorite = (ImageView) convertView.findViewById(R.id.favorite_icon);
					convertView.setTag(holder);
					break;
			}
		} else {
			if(type == SoundListAdapter.TYPE_ITEM) {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		
		if(type == SoundListAdapter.TYPE_ITEM) {
			final SolbenoItemMeta item = (SolbenoItemMeta) o;
			setupView(position, item, holder);
			convertView.setId(item.getId());
		} else if(type == SoundListAdapter.TYPE_ADVIEW) {
			return ((ListAdHelper) o).getCurrentAdView();
		}
	    
		return convertView;
	}

}
