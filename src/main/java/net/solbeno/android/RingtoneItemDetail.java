package net.solbeno.android;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoPlayer;
import net.solbeno.android.task.SetItemTask;

/**
 * Detail screen for a sound item. It plays the sound and offers a set-as list for default
 * ringtone, contact ringtone, notification or alarm.
 */
public class RingtoneItemDetail extends ItemDetail {

	/**
	 * These constants are also the option list positions and the row tags. CONTACT_RINGTONE is
	 * also the request code for the contact picker, which onActivityResult matches on.
	 */
	private final static int DEFAULT_RINGTONE = 0;
	private final static int CONTACT_RINGTONE = 1;
	private final static int NOTIFICATION = 2;
	private final static int ALARM = 3;
	private SolbenoPlayer player;
	/** Dialog for choosing how the sound is set: default ringtone, contact ringtone, notification or alarm */
	protected RelativeLayout setAsDialog;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Log.i("SOLBENO", "onActivityResult(" + reqCode + ", " + resultCode + ", " + data + ")");
		// Only a completed contact pick starts the set task, and the picked contact travels in
		// data. A cancelled pick changes nothing on screen.
		if (reqCode == CONTACT_RINGTONE && resultCode == RESULT_OK) {
			int subType = settings.getInt("S_WP_C", 18);
			String zid = settings.getString("ZID", "");
			new SetItemTask(item, this, CONTACT_RINGTONE, data, subType, zid).execute();
		
			((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.action_button)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// If the set-as dialog is open, back closes it and shows the action button again instead
		// of leaving the screen.
		if (setAsDialog != null && setAsDialog.getVisibility() == View.VISIBLE) {
			setAsDialog.setVisibility(View.GONE); 
			((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ringtone_itemdetail);
		player = new SolbenoPlayer(this, item, (RelativeLayout)findViewById(R.id.play_button));
		if (settings.getBoolean("S_AUTO_PLAY", true)) {
			player.play();
		}
		// The grade is halved for the rating bar, so a grade of 7 shows 3.5 stars. A grade of zero
		// or less leaves the bar untouched.
		if (item.getGrade() > 0f) {
			((RatingBar)findViewById(R.id.item_rating)).setRating(item.getGrade() / 2f);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.stop(false);
		// The dialog is closed on pause, and the action button is shown again with the progress
		// bar gone.
		if (setAsDialog != null && setAsDialog.getVisibility() == View.VISIBLE) {
			setAsDialog.setVisibility(View.GONE); 
			((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.action_button)).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setItem() {
		// The first call inflates the stub and wires the list once. Later calls only toggle the
		// dialog's visibility.
		if (setAsDialog == null) {
			setAsDialog = (RelativeLayout)((ViewStub)findViewById(R.id.stub_set_as)).inflate();
			setAsDialog.setGravity(Gravity.CENTER_VERTICAL);
			((ListView)findViewById(R.id.item_option_list)).setAdapter(new BaseAdapter() {				
				private CharSequence[] options = new CharSequence[] { getString(R.string.default_ringtone), getString(R.string.contact_ringtone), getString(R.string.notification_sound), getString(R.string.alarm_sound) };
				// Icons must stay index-aligned with options, because getView reads both by
				// position.
				private int[] icons = new int[] { R.drawable.ctype_ringtone, R.drawable.user_profile_pressed, R.drawable.ctype_notification_sound, R.drawable.alarm_ic };
				
				@Override
				public int getCount() {
					return options.length;
				}
	
				@Override
				public Object getItem(int position) {
					return options[position];
				}
	
				@Override
				public long getItemId(int position) {
					return 0;
				}
	
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A fresh row is inflated on every call, and convertView is not reused.
					View row = View.inflate(getApplicationContext(), R.layout.option_item, null);
					TextView tv = ((TextView)row.findViewById(R.id.item_option_text));
					// onItemClick reads this tag as the choice, so positions must match the option
					// constants.
					row.setTag(position);
					tv.setText(options[position]);
					((ImageView)row.findViewById(R.id.icon)).setImageResource(icons[position]);	
					return row;
				}
	
			});
			((ListView)findViewById(R.id.item_option_list)).setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int subType = settings.getInt("S_WP_C", 18);
					String zid = settings.getString("ZID", "");
					int choice = (Integer)view.getTag();
					switch (choice) {
						case DEFAULT_RINGTONE:
							AnalyticsTracker.trackEvent("Button", "SetRingtone", 0);
							new SetItemTask(item, RingtoneItemDetail.this, CONTACT_RINGTONE, subType, zid).execute();
							break;
						case CONTACT_RINGTONE:
							AnalyticsTracker.trackEvent("Button", "SetContactRingtone", 0);

							// A failure to start the picker is only logged, and the dialog still
							// closes below.
							try {
								Intent chooseContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
								chooseContactIntent.setClass(getApplicationContext(), ChooseContactActivity.class);
								startActivityForResult(chooseContactIntent, CONTACT_RINGTONE);
							} catch (Exception e) {
								Log.e("SOLBENO", "Could not open Choose Contact window");
							}
							break;
						case NOTIFICATION:
							AnalyticsTracker.trackEvent("Button", "SetNotification", 0);
							new SetItemTask(item, RingtoneItemDetail.this, NOTIFICATION, subType, zid).execute();
							break;
						case ALARM:
							AnalyticsTracker.trackEvent("Button", "SetAlarm", 0);
							new SetItemTask(item, RingtoneItemDetail.this, RingtoneManager.TYPE_ALARM, subType, zid).execute();
							break;
					}
					
					setAsDialog.setVisibility(View.GONE);
		
					// No progress is shown for the contact choice yet. onActivityResult shows it
					// once a contact comes back.
					if (choice != CONTACT_RINGTONE) {
						((ProgressBar)findViewById(R.id.action_progress)).setVisibility(View.VISIBLE);
						((ImageView)findViewById(R.id.action_button)).setVisibility(View.INVISIBLE);
					}
				}			
			});
		} else {
			if (setAsDialog.getVisibility() == View.GONE) {
				setAsDialog.setVisibility(View.VISIBLE); 				
			} else {
				setAsDialog.setVisibility(View.GONE); 
			}
		}
	}
}
