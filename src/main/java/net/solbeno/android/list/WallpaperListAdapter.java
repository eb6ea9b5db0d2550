package net.solbeno.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.solbeno.android.BrowseWallpaperActivity;
import net.solbeno.android.R;
import net.solbeno.android.ServiceRegistry;
import net.solbeno.android.WallpaperItemDetail;
import net.solbeno.android.ads.ListAdHelper;
import net.solbeno.android.ads.SolbenoAd;
import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.WallpaperItemView;
import net.solbeno.android.util.WallpaperRow;
import net.solbeno.android.util.WallpaperViewHolder;
import net.solbeno.log.Item;
import net.solbeno.log.Layout;
import net.solbeno.log.SearchParams;

/**
 * Each entry is either a WallpaperRow showing up to two wallpapers side by side, or a ListAdHelper
 * ad row.
 */
public class WallpaperListAdapter extends ArrayAdapter<Object> {

    private Context context;
    private int ctype;
    public String filter = "";
    /**
     * Index into C.orderNames, used as the sort name in logged search params.
     */
    protected int order = 2;
    private C.Location location;

    private final int TYPE_ITEM = 0;
    private final int TYPE_ADVIEW = 1;
    public static final int TYPE_UNDEFINED = -1;
    private int wallpaperClass;

    public String search;

    private SharedPreferences settings;

    public WallpaperListAdapter(Context context, int ctype, C.Location location) {
        super(context, 0);
        this.context = context;
        this.ctype = ctype;
        this.location = location;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        wallpaperClass = settings.getInt("S_WP_C", 18);
        ListAdHelper.resetShownAds();
    }

    private void setupItemView(final SolbenoItemMeta item, WallpaperItemView view, final int position) {

            // A null slot, such as the empty right half of the last row, is hidden with INVISIBLE
            // so it keeps its space in the row.
            if (item == null) {
                view.getParent().setVisibility(View.INVISIBLE);
                return;
            } else {
                view.getParent().setVisibility(View.VISIBLE);
            }

            // Recycled tiles get a new listener on each bind, so clicks go to the wallpaper now
            // shown.
            view.getParent().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Logs the click with the current search, filter and sort order, then opens
                    // the detail screen with the same search params and location.
                    Item logItem = item.asLogItem((short) wallpaperClass);

                    SearchParams params = new SearchParams();
                    params.setQuery(search)
                          .setFilter(filter)
                          .setSorting(C.orderNames.get(order))
                          .setCtype((byte) 1)
                          .setSubtype((byte) wallpaperClass);
                    ServiceRegistry.getLogger(context).clickEvent(logItem,
                                                                  (short) position,
                                                                  Layout.MULTICOLUMN_LIST,
                                                                  (byte) 2,
                                                                  params);
                    Intent intent = new Intent(context, WallpaperItemDetail.class);
                    intent.putExtra("item", item);
                    intent.putExtra("searchParams", params);
                    intent.putExtra("location", location);
                    context.startActivity(intent);
                }
            });

            // Only cached thumbnails are shown. Otherwise the placeholder covers any bitmap left
            // over from a recycled tile.
            if (BrowseWallpaperActivity.bitmapLoader.get(item.getSmallThumbUrl()) != null) {
                view.getThumb().setImageBitmap(BrowseWallpaperActivity.bitmapLoader.get(item.getSmallThumbUrl()));
            } else {
                view.getThumb().setImageResource(R.drawable.wallpaper_placeholder);
            }

            view.getTitle().setText(item.getTitle());

            // downloadId above -1 means downloaded, and favoriteId above 0 means favourite.
            view.getDownloaded().setVisibility((item.getDownloadId() > -1) ? View.VISIBLE
                    : View.GONE);

            view.getProgress().setVisibility((item.isDownloading()) ? View.VISIBLE : View.GONE);

            if (item.getFavoriteId() > 0) {
                view.getFavorite().setImageResource(R.drawable.small_favorite_active);
            } else {
                view.getFavorite().setImageResource(R.drawable.small_favorite);
            }

            view.getFavorite().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FavoriteManager.addOrRemoveFavorite(context, item);
                }
            });
    }

    /**
     * Same ad wrapping as the sound list: the context must be an Activity, only BROWSE gets an ad
     * unit, and updateAd runs after the add so getCount() includes the ad.
     */
    @Override
    public void add(Object object) {
        if (object instanceof SolbenoAd) {
            String adUnit = null;

            switch (location) {
                case BROWSE:
                    adUnit = ListAdHelper.AD_UNITS_BROWSE_IN_LISTS.get(ctype);
                    break;
            }

            ListAdHelper listAdHelper = new ListAdHelper((Activity) context, adUnit,
                    "admob_direct_dfp", (SolbenoAd) object,
                    ((SolbenoAd) object).getAdSize());
            super.add(listAdHelper);
            listAdHelper.updateAd(settings, "", getCount());
        } else {
            super.add(object);
        }
    }

    /**
     * Counts wallpapers, not rows. Ad rows are skipped, and a row with no second item adds one, so
     * rows full, full, half-filled give 5.
     */
    public int getItemCount() {
        int count = 0, c = getCount();
        for (int i = 0; i < c; i++) {
            if (getItem(i) instanceof WallpaperRow) {
                count += 1;
                if (((WallpaperRow) getItem(i)).item2 != null) {
                    count += 1;
                }
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof WallpaperRow) {
            return TYPE_ITEM;
        } else if (getItem(position) instanceof ListAdHelper) {
            return TYPE_ADVIEW;
        } else {
            return TYPE_UNDEFINED;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        int type = getItemViewType(position);
        WallpaperViewHolder holder = null;
        if (convertView == null) {
            holder = new WallpaperViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = View.inflate(context, R.layout.wallpaper_row, null);
                    holder.setView1(new WallpaperItemView(convertView.findViewById(R.id.item1)));
                    holder.setView2(new WallpaperItemView(convertView.findViewById(R.id.item2)));
                    convertView.setTag(holder);
                    break;
            }
        } else {
            if (type == TYPE_ITEM) {
                holder = (WallpaperViewHolder) convertView.getTag();

                BitmapDrawable oldBitmapDrawable1 = (BitmapDrawable) holder.getView1().getThumb().getDrawable();
                BitmapDrawable oldBitmapDrawable2 = (BitmapDrawable) holder.getView2().getThumb().getDrawable();
                if(oldBitmapDrawable1!=null && oldBitmapDrawable1.getBitmap().isRecycled()) {
                    oldBitmapDrawable1.getBitmap().recycle();
                }
                if(oldBitmapDrawable2!=null && oldBitmapDrawable2.getBitmap().isRecycled()) {
                    oldBitmapDrawable2.getBitmap().recycle();
                }
            }
        }

        if (type == TYPE_ITEM) {
            final WallpaperRow row = (WallpaperRow) getItem(position);
            // Log positions number wallpapers two per row, counting ad rows too. For example, row
            // 3 logs positions 6 and 7.
            setupItemView(row.item1, holder.getView1(), position * 2);
            setupItemView(row.item2, holder.getView2(), position * 2 + 1);
        } else if (type == TYPE_ADVIEW) {
            return ((ListAdHelper) object).getCurrentAdView();
        }

        return convertView;
    }

}
