package net.solbeno.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import net.solbeno.android.cropper.CropperSubactivity;
import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.net.C.Location;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SDCache;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.task.SetItemTask;
import net.solbeno.android.util.BitmapHelper;
import net.solbeno.android.util.DBUpgrade;
import net.solbeno.android.util.StringHelper;

/**
 * Detail screen for a wallpaper item. It also receives the dismiss of its own set-as dialog, and
 * reads the user's choice there.
 */
public class WallpaperItemDetail extends ItemDetail implements OnDismissListener {

	public static final int CROPPER_SUB_ACTIVITY = 1000;

	private AsyncTask<Void, Void, Bitmap> bigThumbTask;
	private AsyncTask<Void, Void, Boolean> updateItemTask;
	public static final int DIALOG_SETAS_WALLPAPER_ID = 2;
	final DisplayMetrics dm = new DisplayMetrics();
	Location where;

	/**
	 * True only when the stored file's height equals the display height in pixels. A height of 0
	 * or less, as for an unreadable file, counts as not croppable. The width is never compared.
	 */
	private boolean canCropWallpaper() {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int[] wh = BitmapHelper.getBitmapDimensions(StringHelper.getFileName(1, item.getTitle(), item.getDownloadId()));
		int height = wh[1];
		return height > 0 && height == dm.heightPixels;
	}


	/**
	 * The file is removed only when exactly one download row was deleted. The count broadcast is
	 * sent either way, so listeners refresh even if nothing changed.
	 */
	private void deleteUnOptimizedWallpapers() {
		Uri rowUri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, item.getDownloadId());
		int response = getContentResolver().delete(rowUri, null, null);
		if (response == 1) {
			File downloadedImage = new File(StringHelper.getFileName(item.getCtype(), item.getTitle(), item.getDownloadId()));
			downloadedImage.delete();
		}
		sendBroadcast(new Intent("net.solbeno.android.DOWNLOAD_COUNT_UPDATE"));
	}


	/**
	 * Returns null on any IOException or when the stream does not decode to a bitmap. The caller
	 * treats null as a failed attempt.
	 */
	private Bitmap download(String url) {
		URLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		Bitmap b = null;
		try {
			URL u = new URL(url);
			conn = u.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 8192);
			b = BitmapFactory.decodeStream(bis);
		} catch (IOException e) {
			e.printStackTrace();
			b = null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	/**
	 * Passed to the cropper as the "scale" extra.
	 */
	protected float getThumbScale() {
		return 0.5f;
	}

	/**
	 * Delete removes the download row and file, returns RESULT_OK with the title as data and
	 * closes the screen. Cancel only closes the dialog.
	 */
	private void downloadedWallpaperErrorDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getResources().getString(R.string.set_wallpaper_error_title));
		dialog.setMessage(getResources().getString(R.string.set_wallpaper_error_warning));
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setButton(getResources().getString(R.string.set_wallpaper_favorites_dialog_btn_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteUnOptimizedWallpapers();
				Intent data = new Intent();
				data.setData(Uri.parse(item.getTitle().toString()));
				setResult(RESULT_OK, data);
				finish();

			}
		});

		dialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void favoritesWallpaperErrorAlertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getResources().getString(R.string.set_wallpaper_error_title));
		dialog.setMessage(getResources().getString(R.string.set_wallpaper_favorites_error_warning));
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setButton(getResources().getString(R.string.unfavorite), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				unfavoriteUnOptimizedWallpapers();
				Intent data = new Intent();
				data.setData(Uri.parse(item.getTitle().toString()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		dialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the cached small thumb at once, if there is one, while the large thumb downloads.
	 */
	private void loadBigThumb() {
		bigThumbTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Bitmap bm = SDCache.get(item.getSmallThumbUrl());
				if (bm != null) {
					((ImageView) findViewById(R.id.thumb)).setImageBitmap(bm);
				}
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bm = null;
				// Up to 10 attempts with a 3 s wait after each failure, so a dead URL costs about
				// 30 s of waiting. An interrupt, as cancel at destroy sends, ends the attempts.
				for (int i = 0; i < 10; i++) {
					bm = download(item.getLargeThumbUrl());
					if (bm != null) {
						break;
					} else {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				if (bm != null) {
					((ImageView) findViewById(R.id.thumb)).setImageBitmap(bm);
					SDCache.put(item.getLargeThumbUrl(), bm);
				}
				// The loader is hidden even when every attempt failed, leaving the small thumb or
				// an empty view.
				findViewById(R.id.wp_loader).setVisibility(View.GONE);
			}
		}.execute();
	}

	private void unfavoriteUnOptimizedWallpapers() {
		FavoriteManager.addOrRemoveFavorite(this, item);
		sendBroadcast(new Intent("net.solbeno.android.FAVORITE_COUNT_UPDATE"));
	}

	private void updateItem() {
		updateItemTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The fallbacks for S_WP_C and ZID match those passed to SetItemTask.
				HashMap<Integer, ContentValues> objects = DBUpgrade.getItemMeta(Main.getApiUrl(), "dbupgrade?", item.getCtype(),
						settings.getInt("S_WP_C", 18), Integer.toString(item.getId()), settings.getString("ZID", ""),
						DBUpgrade.ItemKeyType.KEY_ID);
				// Only a single matching result is accepted. No answer, zero or several results
				// leave the item untouched and report failure.
				if (objects != null && objects.size() == 1) {
					ContentValues vals = objects.get(objects.keySet().iterator().next());
					vals.remove("fingerprint");
					// Need to set the url strings in the existing item object, since
					// the code below doesn't update the item if where == BROWSE
					item.setLargeThumbUrl(vals.getAsString("large_thumb_url"));
					item.setSmallThumbUrl(vals.getAsString("small_thumb_url"));
					// Browsed items, and those opened without a location, have no local row. Only
					// download and favorite rows are written back.
					if (where == Location.DOWNLOADS || where == Location.FAVORITES) {
						Uri rowUri = null;
						if (where == Location.DOWNLOADS) {
							rowUri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, item.getDownloadId());
						} else if (where == Location.FAVORITES) {
							rowUri = ContentUris.withAppendedId(ItemContentProvider.FAVORITE_URI_ID, item.getFavoriteId());
						}
						getContentResolver().update(rowUri, vals, null, null);
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result == true) {
					Bitmap largeThumb = SDCache.get(item.getLargeThumbUrl());
					if (largeThumb == null)
						loadBigThumb();
					else {
						((ImageView) findViewById(R.id.thumb)).setImageBitmap(largeThumb);
						findViewById(R.id.wp_loader).setVisibility(View.GONE);
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CROPPER_SUB_ACTIVITY:
			// RESULT_FIRST_USER from the cropper means go ahead, and its data is forwarded as the
			// delegate intent. Any other result restores the action button.
			if (resultCode == RESULT_FIRST_USER) {
				runSetItemTask(data);
			} else {
				((ProgressBar) findViewById(R.id.action_progress)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.wallpaper_itemdetail);
		// The location extra is optional. Without it where stays null, and the checks below treat
		// null as not BROWSE.
		if (getIntent().getSerializableExtra("location") != null) {
			where = (Location) getIntent().getSerializableExtra("location");
		}
		// Only below API level 11. A download whose stored height doesn't match the screen gets
		// the delete offer. A favorite gets the unfavorite offer only if it also has a download
		// id.
		if (where != Location.BROWSE && Build.VERSION.SDK_INT < 11) {
			if(where == Location.DOWNLOADS && canCropWallpaper() == false){
				downloadedWallpaperErrorDialog();	
			} else {
				if(where == Location.FAVORITES && item.getDownloadId() > 0 && canCropWallpaper() == false){
					favoritesWallpaperErrorAlertDialog();	
				}
			}
		}
		// Without a large thumb URL the metadata is fetched first, and updateItem then loads the
		// thumb. Otherwise the cache is tried before downloading.
		if (item.getLargeThumbUrl() == null) {
			updateItem();
		} else {
			Bitmap largeThumb = SDCache.get(item.getLargeThumbUrl());
			if (largeThumb == null) {
				loadBigThumb();
			} else {
				((ImageView) findViewById(R.id.thumb)).setImageBitmap(largeThumb);
				findViewById(R.id.wp_loader).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SETAS_WALLPAPER_ID:
			// Scrollable and fixed choices are shown, the contact choice is hidden.
			dialog = new WallpaperSetAsDialog(this, true, true, false);
			dialog.setOnDismissListener(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void setItem() {
		if (false) {
			// Scrollable wallpapers are possible, show selector
			showDialog(DIALOG_SETAS_WALLPAPER_ID);
		} else {
			// Scrollable wallpapers are impossible, run item task
			// directly
			runSetItemTask();
		}
	}

	/**
	 * FIXED crops to the display size and CONTACT crops to 100x100. SCROLLABLE sets the item
	 * without the cropper. CANCELLED restores the action button.
	 */
	public void onDismiss(DialogInterface dialog) {
		int choice = ((WallpaperSetAsDialog) dialog).getSelection();
		// Open cropping sub activity
		Bundle bundle = new Bundle();
		boolean startCropping = false;
		switch (choice) {
		case WallpaperSetAsDialog.DIALOG_RESULT_CANCELLED:
			startCropping = false;
			((ProgressBar) findViewById(R.id.action_progress)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
			break;
		case WallpaperSetAsDialog.DIALOG_RESULT_SCROLLABLE:
			// Scrollable wallpapers skip the cropper
			AnalyticsTracker.trackEvent("Button", "SetScrollable", 0);
			runSetItemTask();
			startCropping = false;
			break;
		case WallpaperSetAsDialog.DIALOG_RESULT_FIXED:
			AnalyticsTracker.trackEvent("Button", "OpenCropperNarrow", 0);
			startCropping = true;
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			bundle.putInt("width", dm.widthPixels);
			bundle.putInt("height", dm.heightPixels);
			break;
		case WallpaperSetAsDialog.DIALOG_RESULT_CONTACT:
			startCropping = true;
			bundle.putInt("width", 100);
			bundle.putInt("height", 100);
			break;
		}
		if (startCropping) {
			bundle.putSerializable("scale", getThumbScale());
			bundle.putSerializable("item", item);
			Intent cropper = new Intent(this, CropperSubactivity.class);
			cropper.putExtras(bundle);
			startActivityForResult(cropper, CROPPER_SUB_ACTIVITY);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_SETAS_WALLPAPER_ID:
			WallpaperSetAsDialog d = (WallpaperSetAsDialog) dialog;
			// showDialog reuses the dialog instance, so the last choice is cleared here. Otherwise
			// dismissing without a pick would repeat the previous choice.
			d.setSelection(WallpaperSetAsDialog.DIALOG_RESULT_CANCELLED);
			break;
		}
	}

	protected void runSetItemTask() {
		runSetItemTask(null);
	}

	protected void runSetItemTask(Intent delegateIntent) {
		new SetItemTask(item, this, -1, settings.getInt("S_WP_C", 18), settings.getString("ZID", ""), delegateIntent)
				.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the tasks' onPostExecute from touching the views of a destroyed
		// activity.
		if (bigThumbTask != null) {
			bigThumbTask.cancel(true);
		}
		if (updateItemTask != null) {
			updateItemTask.cancel(true);
		}
		BitmapDrawable bmd = (BitmapDrawable) ((ImageView) findViewById(R.id.thumb)).getDrawable();
		if (bmd != null && !bmd.getBitmap().isRecycled()) {
			bmd.getBitmap().recycle();
		}
	}
}
