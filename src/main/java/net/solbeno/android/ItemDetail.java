package net.solbeno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SDCache;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.object.SyncAction;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.service.DownloadService;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.AdHelper;
import net.solbeno.android.util.BitmapLoader2;
import net.solbeno.android.util.DialogHelper;
import net.solbeno.android.util.FlagHelper;
import net.solbeno.android.util.ShareHelper;
import net.solbeno.log.SearchParams;

public abstract class ItemDetail extends Activity {

	protected static final int DIALOG_QUICKTIP_ID = 1;
	
	protected DownloadReceiver receiver;
	protected SolbenoItemMeta item;	
	protected SharedPreferences settings;
	private ItemMetadataDialog metadataDialog;
	protected SearchParams searchParams;
	private Button infoButton;
	private AsyncTask<Void, Void, Bitmap> avatarTask;
	private RateItemDialog rateItemDialog;
	private RatingBar ratingBar;
	private AdHelper adHelper;
	private FlagHelper reporter;
	protected Builder builder;
	private Dialog alert;
	boolean didSelected = false;
	int[] position = new int[2];

	private void calculatePosition() {
		ImageView b = (ImageView)findViewById(R.id.action_button);
		b.getLocationInWindow(position);
	}
	
	private void loginAlertDialog(){
    	AlertDialog alertDialog;
    	alertDialog = new AlertDialog.Builder(ItemDetail.this).create();
    	alertDialog.setTitle(getResources().getString(R.string.log_in));
    	alertDialog.setMessage(getResources().getString(R.string.log_in_required));
    	alertDialog.setIcon(R.drawable.ic_dialog_alert);	
    	alertDialog.setButton(getResources().getString(R.string.log_in), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			/*go to login screen*/
    			startActivity(new Intent(ItemDetail.this, LoginActivity.class));
    		}			
    	});	
		alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			alertDialog.dismiss();			
		}			
	});
    	alertDialog.show();
    	alertDialog.setCanceledOnTouchOutside(true);
    }
	
	private void updateFavoriteButton() {
		// A favorite id above zero means the item is a favorite.
		if(item.getFavoriteId()>0){
			((ImageView)findViewById(R.id.list_button)).setImageResource(R.drawable.itembar_favorite_active);
		}else{
			((ImageView)findViewById(R.id.list_button)).setImageResource(R.drawable.itembar_favorite_selector);
		}
	}

	void addOrRemoveFavorite() {
		// The queue gets op 2 for a removal and op 1 for an insert. After a removal the broadcast
		// carries favorite id 0.
		if(item.getFavoriteId() > 0){
			FavoriteManager.deleteFavorite(this.getApplicationContext(), item);
			FavoriteManager.updateFavoritesQueue(this.getApplicationContext(), item.getCtype(), item.getId(), SyncAction.ACTION_DELETE);
			item.setFavoriteId(0);
		}else{
			long favoriteId = FavoriteManager.insertFavorite(this.getApplicationContext(), item);
			FavoriteManager.updateFavoritesQueue(this.getApplicationContext(), item.getCtype(), item.getId(), SyncAction.ACTION_ADD);
			item.setFavoriteId(favoriteId);
		}
		Intent intent = new Intent("net.solbeno.android.FAVORITE_COUNT_UPDATE");
		intent.putExtra("ctype", item.getCtype());
		intent.putExtra("item_id", item.getId());
		intent.putExtra("favorite_id", item.getFavoriteId());
		sendBroadcast(intent);
		
		updateFavoriteButton();
	}

	/**
	 * A download id other than -1 means the file is already on the device, so a tap applies it;
	 * otherwise the tap starts a download.
	 */
	protected void handleButtonClick() {
		if (item.getDownloadId() != -1) {
			String itemType = "Unknown";
			if (ItemDetail.this instanceof WallpaperItemDetail) {
				itemType = "Wallpaper";
			} else if (ItemDetail.this instanceof RingtoneItemDetail) {
				// Inside a ringtone page, ctype 4 is tracked as a ringtone and any other ctype as
				// a notification sound.
				if (this.item.getCtype() == 4) {
					itemType = "Ringtone";
				} else {
					itemType = "NotificationSound";
				}
			}
			AnalyticsTracker.trackEvent("Button", "ItemPageSet"+itemType, 0);
			((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.action_button)).setVisibility(View.INVISIBLE);
            // The flag is stored after the first set, which stops the quick tip from appearing on
            // later download taps.
            if(!settings.getBoolean("S_S_ITEM", false)) {
            	settings.edit().putBoolean("S_S_ITEM", true).commit();    	
            }
			setItem();			
		} else {
			String itemType = "Unknown";
			if (ItemDetail.this instanceof WallpaperItemDetail) {
				itemType = "Wallpaper";
			} else if (ItemDetail.this instanceof RingtoneItemDetail) {
				if (this.item.getCtype() == 4) {
					itemType = "Ringtone";
				} else {
					itemType = "NotificationSound";
				}
			}
			AnalyticsTracker.trackEvent("Button", "ItemPageDownload"+itemType, 0);
			// The tip is shown only until the flag is stored. The ringtone "set as" view is hidden
			// first so it does not cover the tip.
			if (!settings.getBoolean("S_S_ITEM", false)) {
	            if (ItemDetail.this instanceof RingtoneItemDetail) {
	            	if(((RingtoneItemDetail) ItemDetail.this).setAsDialog!=null) {
	            		((RingtoneItemDetail) ItemDetail.this).setAsDialog.setVisibility(View.GONE);
	            	}
	            }
				// This must run before showDialog, because onCreateDialog reads position. Managed
				// dialogs are built only once per id, so later shows reuse the first position.
				calculatePosition();
	            showDialog(DIALOG_QUICKTIP_ID);
	        }
			((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.action_button)).setVisibility(View.INVISIBLE);

	        // Other screens are told a download has started before the service is launched.
	        Intent intent = new Intent("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS");
			intent.putExtra("ctype", this.item.getCtype());
			intent.putExtra("item_id", this.item.getId());
			sendBroadcast(intent);

			// The service gets everything it needs through extras, including the login id, the
			// accepted terms version and the wallpaper class (default 18).
			Intent service = new Intent(getApplicationContext(), DownloadService.class);
			service.putExtra("item", this.item);	
			service.putExtra("searchParams", this.searchParams);
			service.putExtra("zid", settings.getString("ZID", ""));
			service.putExtra("versionName", settings.getString("S_TOS_VER_ACC", ""));
			service.putExtra("apiUrl", Main.getApiUrl());
			service.putExtra("wp_class", settings.getInt("S_WP_C", 18));	        
			startService(service);
		}
	}
	

	
	protected abstract void setItem();
	
	/**
	 * This is not an override. Subclasses call it with their layout id. The "item" extra must be
	 * present, or the first use of item fails with a NullPointerException.
	 */
	protected void onCreate(Bundle savedInstanceState, int id) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		setContentView(id);	
		ratingBar = (RatingBar)findViewById(R.id.item_rating);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		item = (SolbenoItemMeta) getIntent().getSerializableExtra("item");		
		searchParams = (SearchParams) getIntent().getSerializableExtra("searchParams");

		((TextView)findViewById(R.id.header)).setText(item.getTitle());
        
		((ImageView)findViewById(R.id.search_button)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		((ImageView)findViewById(R.id.home_button)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The broadcast goes out before finish so that listening screens can react to the
				// home request.
				sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
				finish();
			}
		});
		
		((TextView)findViewById(R.id.username)).setText(item.getUsername());
		((ImageView)findViewById(R.id.action_button)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				handleButtonClick();			
			}
		});
		

		((ImageView)findViewById(R.id.share_button)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final int wpClass = settings.getInt("S_WP_C",	18);
				final String zid = settings.getString("ZID", "");
				ShareHelper.share(ItemDetail.this, item, wpClass, zid, Main.getApiUrl());
			}
		});
		
		updateFavoriteButton();
		((ImageView)findViewById(R.id.list_button)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				addOrRemoveFavorite();			
			}
		});
		
		infoButton = (Button)findViewById(R.id.info_button2);
		infoButton.setBackgroundResource(R.drawable.actionbar_background_tile);
		
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				metadataDialog = new ItemMetadataDialog(ItemDetail.this, R.style.ItemMetaDialogTheme, item);
				metadataDialog.show();
 				metadataDialog.setOnDismissListener(new OnDismissListener(){
					@Override 
					public void onDismiss(DialogInterface dialog) {
						((Button)findViewById(R.id.info_button2)).setBackgroundResource(R.drawable.actionbar_background_tile);		
					}
				});
				metadataDialog.setCanceledOnTouchOutside(true);
			}
		});
		
		// The grade is halved to map onto the bar, so a grade of 7 shows 3.5 stars.
		ratingBar.setRating(item.getGrade()/2.0f);
		ratingBar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rateItemDialog = new RateItemDialog(ItemDetail.this, R.style.RateItemDialogTheme, item);
				rateItemDialog.show();
				rateItemDialog.setCanceledOnTouchOutside(true);
				// Returning false leaves the touch event to the rating bar.
				return false;
			}
		});
		
		avatarTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// A null or empty avatar URL is reported as an error. It returns null, so the
				// placeholder image is shown.
				if(item.getAvatarUrl()!=null && !item.getAvatarUrl().equals("")) {
					Bitmap bitmap = SDCache.get(item.getAvatarUrl());
					// The SD cache is checked first. Only a bitmap that downloaded successfully is
					// cached, so a failure is retried on the next open.
					if (bitmap == null) {
						bitmap = BitmapLoader2.downloadBitmap(item.getAvatarUrl());
						Log.d("SOLBENO", "AVATAR : " + bitmap);						
						if (bitmap != null)
							SDCache.put(item.getAvatarUrl(), bitmap);
					} else {
						Log.d("SOLBENO", "Avatar ["
								+ item.getUsername() + "] found in cache");
					}
					return bitmap;
				}else {
					ErrorReporter.send(new Exception("ItemDetail item.getAvatar()=null. ctype-itemid-avatarUrl=" + 
							item.getCtype()+"-"+item.getId()+
							"- "+item.getAvatarUrl()), settings.getString("S_TOS_VER_ACC", ""),
							settings.getString("ZID", ""), Main.getUserAgent(), ErrorReporter.Severity.ERROR, Main.getApiUrl());				
				}
				return null;
			}			

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result!=null){
					
					((ImageView)findViewById(R.id.avatar)).setImageBitmap(result);
				}else{
					((ImageView)findViewById(R.id.avatar)).setImageResource(R.drawable.avatar_missing);
				}
			}			
		}.execute();
		
	    findViewById(R.id.user_profile).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackEvent("Button", "BrowseProfile", 0);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.appvendor.example?p=profile&u="+item.getUsername().toLowerCase())));			     
			}
		});
	    
	    findViewById(R.id.user_more).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackEvent("Button", "BrowseUserUploads", 0);
				Intent intent = new Intent(ItemDetail.this, SearchActivity.class);
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, "by:"+item.getUsername());	
				startActivity(intent);	
			}
		});
	    
	    
	    // This receiver is registered here and unregistered in onDestroy. The two calls must stay
	    // paired.
	    receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
        filter.addAction("net.solbeno.android.ACTION_SET_ITEM_COMPLETE");
        registerReceiver(receiver, filter);
		// The ad unit is chosen by the item's ctype.
		adHelper = new AdHelper(this,
				AdHelper.AD_UNITS_ON_ITEM_PAGE.get(item.getCtype()));
		adHelper.updateAd(settings, null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch (id) {
	    case DIALOG_QUICKTIP_ID:
	        dialog = new QuickTip(this, R.style.QuickTipTheme);
	        ((QuickTip) dialog).init(QuickTip.TipType.SET_ITEM, position, "S_S_ITEM");
	        break;
	    default:
	        dialog = null;
	    }

	    return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.item_detail, menu);
	    return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The avatar task is cancelled so that onPostExecute does not touch views after the
		// activity is destroyed.
		avatarTask.cancel(true);
		avatarTask = null;
		unregisterReceiver(receiver);

		BitmapDrawable d = (BitmapDrawable) ((ImageView) findViewById(R.id.avatar)).getDrawable();
		if (d != null && d.getBitmap().isRecycled()) {
			d.getBitmap().recycle();
		} else if (item.getCtype() == 1) {
			d = (BitmapDrawable) ((ImageView) findViewById(R.id.thumb)).getDrawable();
			if (d != null && d.getBitmap().isRecycled()) {
				d.getBitmap().recycle();
			}
		}
		if (adHelper != null) {
			adHelper.destroy();
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.login:
	    	AnalyticsTracker.trackEvent("Menu", "ItemPageLogin", 0);
	        startActivity(new Intent(this, LoginActivity.class));
	        break;
	    case R.id.search:
	    	AnalyticsTracker.trackEvent("Menu", "ItemPageSearch", 0);
	    	onSearchRequested();
	    	break;
	    case R.id.settings:
	    	AnalyticsTracker.trackEvent("Menu", "ItemPageSettings", 0);
	        startActivity(new Intent(this, SettingsActivity.class));
	        break;
	    case R.id.logout:
	    	AnalyticsTracker.trackEvent("Menu", "ItemPageLogout", 0);
			settings.edit().remove("S_LI_UN").commit();
			settings.edit().remove("S_LI_UI").commit();
	        break;
	    case R.id.flag:
	    	// Only a logged-in user, meaning one with a non-empty stored name, can flag an item.
	    	// Anyone else gets the login prompt.
	    	if(settings.getString("S_LI_UN", null)!=null && !settings.getString("S_LI_UN", null).equals("")){	    	
	    		builder = new Builder(ItemDetail.this);
	    		final String[] reasons = this.getResources().getStringArray(R.array.flag_item);
	    		final String userId = settings.getString("S_LI_UI", "userid");
	    		
	    		new DialogHelper(ItemDetail.this, this.item.getTitle(),builder).setUpLayout();
	    		
	    		// A new dialog starts with nothing selected, also after a report or a back dismissal.
	    		didSelected = false;
	    		// which is an index into reasons. With -1 passed here, no row starts selected, so
	    		// didSelected stays false until the user taps a row.
	    		builder.setSingleChoiceItems(R.array.flag_item, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which){
						Log.d("SOLBENO", "Item selected: "+which);
						reporter = new FlagHelper(ItemDetail.this, reasons[which], ItemDetail.this.item.getZcode(), ItemDetail.this.item.getCtype(), ItemDetail.this.item.getId(), userId);
						if (which != -1){
							didSelected = true;
						}
						
					}
				});
	    		builder.setPositiveButton(R.string.flag_item, new DialogInterface.OnClickListener() {

		               @Override
		               public void onClick(DialogInterface dialog,  int which) {	   
		            	   
		               }
		           });
		           builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

		               @Override
		               public void onClick(DialogInterface dialog, int which) {
		            	   // Cancel clears the selection flag, so the next flag dialog starts with
		            	   // no selection. The old reporter is kept but is not used until a new
		            	   // row is picked.
		            	   didSelected = false;
		               }
		           });
	    		
	    		alert = builder.create();
	    		// The positive button's click handler is replaced after the dialog is shown. This
	    		// keeps the dialog open when nothing is selected, so the error toast can appear.
	    		// The listener passed to setPositiveButton never runs.
	    		alert.setOnShowListener(new OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							
							String feedbackMsg = getResources().getString(R.string.alert_dialog_feedback_thank_you_msg);
							
							@Override
							public void onClick(View v) {
								if (!didSelected){
									Toast.makeText(ItemDetail.this, R.string.alert_dialod_feedback_selection_error_msg, Toast.LENGTH_LONG).show();
									return;
								}
								
								// The last reason in the array is the one that opens the DMCA
								// page. The flag is still reported before the page opens.
								if (reporter.getReason().equals(reasons[reasons.length-1]) ){
									// report before opening DMCA
									reporter.reportFlag();
									alert.dismiss();
									Toast.makeText(ItemDetail.this, feedbackMsg, Toast.LENGTH_LONG).show();
									HTMLDialog dmcaDialog = new HTMLDialog(ItemDetail.this, getString(R.string.dmca), "http://www.appvendor.example/android-www/?p=dmca");
									dmcaDialog.show();
								}else{
									reporter.reportFlag();
									Toast.makeText(ItemDetail.this, feedbackMsg, Toast.LENGTH_LONG).show();
									alert.dismiss();
								}
							}
						});
						
					}
				});
    			
	    		alert.show();
	    	}else{
	    		loginAlertDialog();
	    	}
	    	break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
    	// A stored user name, even an empty one, counts as logged in for the menu. Logout removes
    	// both the name and the id.
    	if(settings.getString("S_LI_UN", null)!=null) {
			menu.findItem(R.id.login).setVisible(false);
			menu.findItem(R.id.logout).setVisible(true);
		}else {
			menu.findItem(R.id.login).setVisible(true);
			menu.findItem(R.id.logout).setVisible(false);
		}		
    	return true;
	}

	/**
	 * The animation is started here rather than in onCreate, because an AnimationDrawable started
	 * before the window has focus does not animate. The cast assumes the button's drawable is
	 * always an AnimationDrawable.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (item.getDownloadId() > -1) {
			((ImageView) findViewById(R.id.action_button)).setImageDrawable(getResources().getDrawable(R.drawable.itembar_set_animation));
			((AnimationDrawable) ((ImageView) findViewById(R.id.action_button)).getDrawable()).start();
		} else {
			((AnimationDrawable) ((ImageView) findViewById(R.id.action_button)).getDrawable()).start();
		}
	}
	
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int ctype = bundle.getInt("ctype");
			int id = bundle.getInt("item_id");
			// The spinner is reset only for the item this page shows. Broadcasts for other items
			// leave it alone.
			if (ctype == item.getCtype() && id == item.getId()) {
				((ProgressBar) findViewById(R.id.action_progress)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
			}
			if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE")) {
				long downloadId = bundle.getLong("download_id");

				// A download id of -1 is not stored, so the next tap on this page starts a
				// download again. A stored id makes the next tap a set.
				if (downloadId != -1) {
					((ImageView) findViewById(R.id.action_button)).setImageDrawable(getResources().getDrawable(R.drawable.itembar_set_animation));
					((ImageView) findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
					((AnimationDrawable) ((ImageView) findViewById(R.id.action_button)).getDrawable()).start();
					item.setDownloadId(downloadId);
				}
			}
		}
	}

}
