package net.solbeno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.io.IOException;
import java.util.HashMap;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.report.ErrorReporter.Severity;
import net.solbeno.android.util.StringHelper;
import net.solbeno.android.util.SolbenoMediaUtil;

/**
 * Picker activity that lists downloaded sounds as radio buttons. OK returns the chosen item's
 * media URL as EXTRA_RINGTONE_PICKED_URI.
 */
public class RingtonePicker extends Activity implements OnClickListener {
	
	private MediaPlayer player;
	private Uri existingUri;
	private SolbenoItemMeta selectedItem;
	
	private void initUI() {
		findViewById(R.id.ok_button).setOnClickListener(this);
		// OK stays disabled until a row is tapped or a row matches the existing ringtone.
		findViewById(R.id.ok_button).setEnabled(false);
		findViewById(R.id.clear_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}
	
	private void setupList(HashMap<String, SolbenoItemMeta> items) {
		RadioGroup rg = new RadioGroup(this);
		rg.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// An empty map shows one placeholder row instead of radio buttons.
		if (items.size() < 1) {
			rg.addView(View.inflate(this, R.layout.ringtonepicker_item_empty, null));
			
		} else {
			int count = 0;
			// HashMap iteration order is unspecified, so the title order from the query does not
			// carry into the list.
			for (String key : items.keySet()) {
				final SolbenoItemMeta item = items.get(key);
				
				count++;
				
				RadioButton radioButton = (RadioButton)View.inflate(this, R.layout.ringtonepicker_item_radio, null);
				radioButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				radioButton.setText(" " + item.getTitle());
				radioButton.setTag(item);
				// RadioGroup tracks the checked button by view id, so item ids are expected to
				// differ.
				radioButton.setId(item.getId());
				// Rows alternate shades. Count starts at 1, so the first row is dark and the
				// second is light.
				if ((count % 2) == 0) {
					radioButton.setBackgroundColor(Color.parseColor("#666666"));
				
				} else {
					radioButton.setBackgroundColor(Color.parseColor("#333333"));
				}
				radioButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only one preview plays at a time, so the previous player is released
						// first.
						if (player != null) {
							player.release();
							player = null;
						}
						
						player = new MediaPlayer();

						String mediaPath = null;
						// The media URL is preferred. Otherwise the downloaded file's content URI
						// is used.
						if (item.getMediaUrl() != null) {
							mediaPath = item.getMediaUrl();
							
						} else {
							String fileName = StringHelper.getFileName(item.getCtype(), item.getTitle(), item.getDownloadId());
							Uri contentUri = SolbenoMediaUtil.getSoundFileURI(RingtonePicker.this, fileName, item);
							if (contentUri != null) {
								mediaPath = contentUri.toString();
							}
						}
						Log.d("SOLBENO", "Content path: "+mediaPath);
						// With no path there is no preview, and selectedItem and OK stay as they
						// were.
						if (mediaPath == null) {
							return;
						}
						
						try {
							player.setDataSource(mediaPath);
							player.prepareAsync();
							player.setOnPreparedListener(new OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
								}
							});
							
						} catch (IOException e) {
							// The API key from the manifest meta-data goes with the error report.
							// It stays null if the lookup fails.
							String apiKey = null;
							try {
								ApplicationInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).applicationInfo;
								apiKey = (String) ai.metaData.get("SOLBENO_API");
								
							} catch (NameNotFoundException ee) {
								e.printStackTrace();
							}
							
							ErrorReporter.send(e, "N/A", "N/A", "N/A", Severity.ERROR, apiKey);
						}
						
						selectedItem = (SolbenoItemMeta)v.getTag();
						findViewById(R.id.ok_button).setEnabled(true);
					}
					
				});
				
				// Preselects the row whose media URL equals the ringtone passed in.
				if (existingUri != null) {
					if (item.getMediaUrl() != null && existingUri.toString().equals(item.getMediaUrl())) {
						radioButton.setChecked(true);
						selectedItem = item;
						findViewById(R.id.ok_button).setEnabled(true);
					}
				}
				rg.addView(radioButton);
			}
		}
		
		((ScrollView)findViewById(R.id.list_scroll)).addView(rg);
	}
	
	@Override
	public void onClick(View v) {
		// Any button stops the preview first. A player still preparing, or given no path, is not
		// playing and is only released: stop would throw in those states.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		
		switch (v.getId()) {
			case R.id.ok_button: {
				Intent resultIntent = new Intent();
				// Without a selection, OK does nothing and the picker stays open.
				if (selectedItem != null) {
					Uri pickedUri = null;
					// A null or empty media URL puts a null picked URI in the result.
					if (selectedItem.getMediaUrl() != null && !selectedItem.getMediaUrl().equals("")) {
						pickedUri = Uri.parse(selectedItem.getMediaUrl());
					}
					resultIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, pickedUri);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				break;
			}
			case R.id.cancel_button: {
				finish();
				break;
			}
			case R.id.clear_button: {
				// Clears this package's preferred-activity defaults, so the system asks again
				// which app should handle the pick.
				getPackageManager().clearPackagePreferredActivities(getPackageName());
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtonepicker_list);
		
		initUI();

		existingUri = getIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);
		Log.d("SOLBENO", "existing uri for ringtone: "+existingUri);
		
		HashMap<String, SolbenoItemMeta> items = new HashMap<String, SolbenoItemMeta>();
		// This column order fixes the cursor indexes read below.
		String[] projection = new String[] { "ctype", "title", "item_id", "_id", "size" };
		// downloaded ringtones (4) and notification sounds (50)
		Cursor downloadsCursor = getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, projection, "ctype IN(4, 50)", null, "title ASC");
		if (downloadsCursor != null) {
			while (downloadsCursor.moveToNext()) {
				SolbenoItemMeta item = new SolbenoItemMeta();
				
				item.setCtype(downloadsCursor.getInt(0));
				item.setTitle(downloadsCursor.getString(1));
				item.setId(downloadsCursor.getInt(2));
				item.setDownloadId(downloadsCursor.getInt(3));
				item.setSize(downloadsCursor.getInt(4));
				// Items are keyed by derived file name, so rows producing the same name collapse
				// into one entry.
				items.put(StringHelper.getFileName(item.getCtype(), item.getTitle(), item.getDownloadId()), item);
			}
			downloadsCursor.close();
		}

		SolbenoMediaUtil.appendSoundFileURIs(this, items);
		
		setupList(items);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		AnalyticsTracker.stopAnalytics();
	}

}
