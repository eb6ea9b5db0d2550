/*
 * Dialog with thumbs-up and thumbs-down buttons for one item, whose title text depends on the
 * item's content type. Either button calls sendVote on a new VoteItemHelper, shows a feedback
 * toast and dismisses the dialog.
 */
package net.solbeno.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.VoteItemHelper;

/**
 * Button dialog for showing the rate item dialog
 */
public class RateItemDialog extends Dialog implements View.OnClickListener {

	/**
	 * Replaced on each vote, so only the latest helper is kept.
	 */
	private VoteItemHelper voteItemHelper;
	private TextView title;
	private ImageButton ups;
	private ImageButton downs;
	private SolbenoItemMeta item;
	
	/**
	 * @param context Activity context
	 * @param theme Theme
	 * @param item Item to rate
	 */
	public RateItemDialog(Context context, int theme, SolbenoItemMeta item) {
		super(context, theme);
		
		setContentView(R.layout.vote_item_dialog);
		this.item = item;
		title = (TextView) findViewById(R.id.item_title);
		// content types: 1 wallpaper, 4 ringtone, 50 notification sound
		if(item.getCtype() == 1) {
			title.setText(getContext().getResources().getString(R.string.rate_item_title_wallpaper));
		}
		// Any other content type leaves the title as the layout sets it; the checks are
		// independent, and at most one of them can match.
		if(item.getCtype() == 4) {
			title.setText(getContext().getResources().getString(R.string.rate_item_title_ringtone));
		}
		if(item.getCtype() == 50) {
			title.setText(getContext().getResources().getString(R.string.rate_item_title_notification_sound));
		}
		
		ups = (ImageButton) findViewById(R.id.btn_thumb_up);
		ups.setOnClickListener(this);
		
		downs = (ImageButton) findViewById(R.id.btn_thumbs_down);
		downs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Logged for any click that reaches this listener, before checking which button was
		// pressed.
		AnalyticsTracker.trackEvent("Button", "RateItem", 0);
		if(v == ups) {
			// Votes 1 for thumbs up and 0 for thumbs down, sent with the item's content type and
			// id.
			voteItemHelper = new VoteItemHelper(getContext(), item.getCtype(), item.getId(), 1);
			voteItemHelper.sendVote();	
			Toast t = Toast.makeText(getContext(), getContext().getResources().getString(R.string.rate_item_feedback), Toast.LENGTH_LONG);
			t.show();
			dismiss();
		}
		else if(v == downs) {
			voteItemHelper = new VoteItemHelper(getContext(), item.getCtype(), item.getId(), 0);
			voteItemHelper.sendVote();
			Toast t = Toast.makeText(getContext(), getContext().getResources().getString(R.string.rate_item_feedback), Toast.LENGTH_LONG);
			t.show();
			dismiss();
		}
	}	
}
