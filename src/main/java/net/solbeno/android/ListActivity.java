package net.solbeno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.AdHelper;

/**
 * This is an abstract class of Activities showing lists
 */
public abstract class ListActivity extends Activity {
	/**
	 * Category ids joined by "-", e.g. "3-7"; null or empty means all categories. updateTitle
	 * treats every listed id as one category taken out of the total.
	 */
	protected String filter = "";

	private AdHelper adHelper;
	protected View emptyView;
	protected RelativeLayout connectionLost;
	private BroadcastReceiver receiver;
	protected RelativeLayout browseGuide;
	protected C.Location location;
	protected SharedPreferences settings;
	protected int ctype;
	// Sort order of the list
	protected int order = 2;
	protected boolean endOfList = false;
	protected String search;

	public enum LoadingMode {
		LOADING, FAILED, DONE
	}

	public ListActivity() {
	}

	/**
	 * setOrder must run before resetAndUpdateList so the reload sees the new value.
	 */
	protected void changeOrdering(int order) {
		Log.d("SOLBENO", "Setting new order. old: " + this.order + ", new: " + order);
		setOrder(order);
		Log.d("SOLBENO", "Order set: " + this.order);
		resetAndUpdateList();
	}

	/**
	 * currentId is taken when the dialog is built. Choosing the already active option only
	 * dismisses the dialog and skips the reload, but the click is still tracked.
	 */
	protected View.OnClickListener createOrderClickListener(final int id, final int currentId, final AlertDialog alert) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackEvent("Button", "ChangeOrder", id);
				if (id != currentId) {
					changeOrdering(id);
				}
				alert.dismiss();
			}
		};
	}

	/**
	 * The radio's view id is the option index, the same value later stored as the order.
	 */
	protected RadioButton createRadio(int id, String text) {
		RadioButton rb = (RadioButton) View.inflate(this, R.layout.radiobutton, null);
		rb.setText(text);
		rb.setId(id);
		return rb;
	}

	abstract void getItems();

	protected ListView getListView() {
		return (ListView) findViewById(R.id.list);
	}

	protected int getOrder() {
		return order;
	}

	abstract String[] getOrderOptions();

	/**
	 * Returns search query from intents
	 * 
	 * @return the search query if supplied, an empty string if not
	 */
	protected String getSearchFromIntent() {
		// Never returns null, so callers can compare with "" directly.
		if (getIntent().getStringExtra("search") == null) {
			return "";
		} else {
			return getIntent().getStringExtra("search");
		}
	}

	/**
	 * This is not the framework's onCreate(Bundle); subclasses pass their content type here. ctype
	 * and the layout are set first because the ad lookup and findViewById below depend on them.
	 */
	public void onCreate(Bundle savedInstanceState, int ctype) {
		super.onCreate(savedInstanceState);

		ActivityCompat.onAttachedToWindow(this);

		this.ctype = ctype;
		setContentView(R.layout.browse_activity);

		/* Load settings from preferences */
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Null when the extra is missing; then no ad unit is chosen.
		location = (C.Location) getIntent().getSerializableExtra("location");

		/* Register this activity as a receiver of home broadcasts */
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("net.solbeno.android.ACTION_HOME");
		// Every list activity registered for this action finishes on it, including the sender,
		// since the home button below broadcasts the same action.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getAction().equals("net.solbeno.android.ACTION_HOME")) {
					finish();
				}
			}
		};
		registerReceiver(receiver, iFilter);

		// Must come before the switch: the BROWSE case calls search.equals, and setSearch never
		// leaves the field null.
		setSearch(getSearchFromIntent());

		// Stays null for a null location or any location other than the three below, and is passed
		// to AdHelper as null.
		String adUnit = null;
		if (location != null) {
			switch (location) {
			case BROWSE:
				if (search.equals("")) {
					adUnit = AdHelper.AD_UNITS_BROWSE_BOTTOM.get(ctype);
				} else {
					adUnit = AdHelper.AD_UNITS_SEARCH_BOTTOM.get(ctype);
				}
				break;
			case DOWNLOADS:
				adUnit = AdHelper.AD_UNITS_DL_BOTTOM.get(ctype);
				break;
			case FAVORITES:
				adUnit = AdHelper.AD_UNITS_FAV_BOTTOM.get(ctype);
				break;
			}
		}

		adHelper = new AdHelper(this, adUnit);

		// This local ImageView shadows the search field; the field is not used below.
		ImageView search = (ImageView) findViewById(R.id.search_button);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		ImageView home = (ImageView) findViewById(R.id.home_button);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep a second onDestroy from unregistering twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (adHelper != null) {
			adHelper.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			AnalyticsTracker.trackEvent("Menu", "ListSettings", 0);
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.search:
			AnalyticsTracker.trackEvent("Menu", "ListSearch", 0);
			onSearchRequested();
			return true;
		case R.id.sort:
			AnalyticsTracker.trackEvent("Menu", "ListSort", 0);
			selectOrder(ctype);
			return true;
		case R.id.login:
			AnalyticsTracker.trackEvent("Menu", "ListLogin", 0);
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			return true;
		case R.id.logout:
			AnalyticsTracker.trackEvent("Menu", "ListLogout", 0);
			// Only S_LI_UN decides the login/logout menu state in onPrepareOptionsMenu.
			settings.edit().remove("S_LI_UN").commit();
			settings.edit().remove("S_LI_UI").commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (settings.getString("S_LI_UN", null) != null) {
			menu.findItem(R.id.login).setVisible(false);
			menu.findItem(R.id.logout).setVisible(true);
		} else {
			menu.findItem(R.id.login).setVisible(true);
			menu.findItem(R.id.logout).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onSearchRequested() {
		// When embedded in a parent activity, the search request goes to the parent.
		if (this.getParent() != null) {
			return this.getParent().onSearchRequested();
		}
		return super.onSearchRequested();
	}

	/**
	 * adHelper is created in onCreate; calling this earlier throws a NullPointerException.
	 */
	protected void requestAd(String adUnit) {
		adHelper.updateAd(settings, adUnit);
	}

	abstract void resetAndUpdateList();

	/**
	 * Order options for browsing.
	 * 
	 * @param type
	 *            wallpaper/ringtone/sms/contact/
	 */
	public void selectOrder(int type) {
		TextView title = new TextView(this);
		title.setText(R.string.dialog_order_by);
		title.setTextSize(20);
		title.setPadding(10, 10, 0, 0);

		View view = View.inflate(ListActivity.this, R.layout.orderbydialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this);
		builder.setCancelable(false);
		builder.setCustomTitle(title);
		builder.setView(view);
		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
		final AlertDialog alert = builder.create();

		RadioGroup group = (RadioGroup) view.findViewById(R.id.group);

		String[] items = getOrderOptions();
		int loops = items.length;

		// With a search in the intent, the last option is dropped. For example, 4 options give 3
		// radios. The check uses the intent extra, not the search field.
		if (!getSearchFromIntent().equals("")) {
			loops--;
		}

		for (int i = 0; i < loops; i++) {
			RadioButton rb = createRadio(i, items[i]);
			rb.setOnClickListener(createOrderClickListener(i, order, alert));
			// If order is the dropped last index, no radio starts checked.
			if (i == order) {
				rb.setChecked(true);
			}
			group.addView(rb);
		}

		alert.show();
	}

	protected void setListAdapter(ListAdapter listAdapter) {
		((android.widget.ListView) findViewById(R.id.list)).setAdapter(listAdapter);
	}

	protected void setLoadingMode(LoadingMode loadingMode) {
		Log.d("SOLBENO", "LoadingMode: " + loadingMode);
		// Both indicators are hidden first, so DONE leaves them hidden and the other modes only
		// show their own.
		findViewById(R.id.loading_box).setVisibility(View.GONE);
		if (connectionLost != null) {
			connectionLost.setVisibility(View.GONE);
		}

		switch (loadingMode) {
		case LOADING:
			findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
			break;
		case FAILED:
			if (browseGuide != null) {
				browseGuide.setVisibility(View.GONE);
			}
			if (connectionLost != null) {
				connectionLost.setVisibility(View.VISIBLE);
			} else {
				// A ViewStub can be inflated only once, so the inflated layout is kept in
				// connectionLost and reused on later failures.
				ViewStub vs = (ViewStub) findViewById(R.id.stub_connection_lost);
				connectionLost = (RelativeLayout) vs.inflate();

				View retry = connectionLost.findViewById(R.id.connection_retry);
				retry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						connectionLost.setVisibility(View.GONE);
						setLoadingMode(LoadingMode.LOADING);
						getItems();
					}
				});
			}
			break;
		case DONE:
			break;
		}
	}

	/**
	 * Changes the sort order
	 * 
	 * @param order
	 *            the new order
	 */
	protected void setOrder(int order) {
		this.order = order;
	}

	protected void setSearch(String search) {
		if (search == null) {
			this.search = "";
		} else {
			this.search = search;
		}
	}

	/**
	 * Updates the title of the program
	 * 
	 * @param header
	 *            Text in top line
	 * @param showCategories
	 *            if true, the sub header shows the selected categories (or
	 *            All categories) before the order, if false only the order
	 */
	protected void updateTitle(String header, boolean showCategories) {
		TextView headerTxt = (TextView) findViewById(R.id.header);
		headerTxt.setText(header);

		String subHeader;

		if (showCategories) {
			String categories;
			if ((filter == null) || filter.equals("")) {
				categories = getResources().getString(R.string.all_categories);
			} else {
				// "3-7" gives {"3","7"}. A non-numeric token makes parseInt throw
				// NumberFormatException.
				String[] filters = filter.split("-");

				// A copy, so removals leave C.categories intact while keeping its key order.
				LinkedHashMap<Integer, String> cats = new LinkedHashMap<Integer, String>();
				cats.putAll(C.categories.get(ctype));
				int size = cats.size();
				// Exactly one category left unlisted, e.g. 10 categories and 9 ids, shows that
				// category's name. Otherwise the remaining count is shown, e.g. 10 - 3 = "7".
				// Removing at most size - 1 keys leaves iter.next() at least one entry.
				if ((size - filters.length) == 1) {
					for (String filter : filters) {
						int catId = Integer.parseInt(filter);
						cats.remove(Integer.valueOf(catId));
					}
					Iterator<Integer> iter = cats.keySet().iterator();
					categories = C.categories.get(ctype).get(iter.next());
				} else {
					categories = (size - filters.length) + " "
							+ getResources().getString(R.string.sub_header_categories);
				}
			}
			// order outside the options array throws ArrayIndexOutOfBoundsException.
			subHeader = categories + ", " + getOrderOptions()[order];
		} else {
			subHeader = getOrderOptions()[order];
		}

		TextView subHeaderTxt = (TextView) findViewById(R.id.sub_header);
		subHeaderTxt.setText(subHeader);

	}

}
