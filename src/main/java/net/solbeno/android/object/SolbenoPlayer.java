package net.solbeno.android.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import net.solbeno.android.Main;
import net.solbeno.android.R;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.util.StringHelper;

/**
 * Plays one item's preview with a single MediaPlayer at a time and drives the play button's icon,
 * loading spinner and rotating ring.
 */
public class SolbenoPlayer {
	
	private Context context;
	private MediaPlayer mp;
	private SolbenoItemMeta item;
	private Playbutton playButton;


	public SolbenoPlayer(Context ctx, SolbenoItemMeta item, RelativeLayout playView)
	{
		this.context = ctx;
		this.item = item;
		// Get the playbutton ready
		this.playButton = new Playbutton(playView);
	}


	//============================================================
	// MediaPlayer
	public MediaPlayer createMediaPlayer()
	{
		// A fresh instance on every call; playClip releases the previous one before calling this.
		mp = new MediaPlayer();

		// When playback ends, the player is released and the button goes back to its play icon
		// with the ring hidden, so the next tap plays again.
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer _mp) {
				if (_mp != null)
					_mp.release();
				playButton.flipButton(Playbutton.MODE_STOP);
				playButton.resetAnimation();
				playButton.isPlaying = false;
			}
		});

		// Runs after prepareAsync finishes. The spinner is hidden, the ring turns once over the
		// clip's length, and then playback starts.
		mp.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer _mp) {
				playButton.removeLoading();
				playButton.startAnimation(_mp.getDuration());
				_mp.start();
			}
		});


		// The player is dropped here. Returning false makes MediaPlayer go on to the completion
		// listener, which resets the button.
		mp.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				resetMediaplayer();
				// If we return true, the MediaPlayer class will not call OnCompletionListener
				return false;
			}
		});

		return mp;
	}	

	public void play() {
		this.playButton.play();
	}

	public void playClip()
	{
		try {

			if(mp != null) {
				mp.release();
				mp = null;
			}
			mp = createMediaPlayer(); // We need a new MediaPlayer object every time play button is pushed.

			// By default the clip is streamed. A copy already on the sdcard replaces this URL
			// below.
			String preview_url = item.getPreviewUrl() + "&use_redirect=1";

			// -1 means the item has no download record, so no local file is looked for.
			if(item.getDownloadId() != -1) {

				String fn = StringHelper.getFileName(item.getCtype(), item.getTitle(),item.getDownloadId());
				
				boolean isFile = new File(fn).isFile();
				// Check if we have item on sdcard
				Log.d("SOLBENO","File on sdcard: "+fn +", "+isFile);

				if(isFile)
					preview_url = fn;

			}

			// Preparation is asynchronous; the prepared listener starts playback later.
			mp.setDataSource(preview_url);
			mp.prepareAsync();

		} catch (Exception e)
		{
			// Any failure is reported and the player released, so the next press starts from a new
			// instance.
			ErrorReporter.send(e, "N/A", "N/A", "N/A", ErrorReporter.Severity.ERROR, Main.getApiUrl());
			Log.e("SOLBENO", "MediaPlayer Exception: "+e.getMessage());
			Log.d("SOLBENO", "Stack trace: "+e);
			resetMediaplayer();

		}
	} // end playClip


	public void resetMediaplayer()
	{
		if(mp != null) {
			mp.release();
			mp = null;
		}
	} // end resetMediaplayer

	public void stop(boolean withAnimation) {
		this.playButton.stop(withAnimation);		
	}

	//--------------------------------------------------------------------------
	// Playbutton
	private class Playbutton implements OnClickListener
	{
		/**
		 * flipButton treats any value other than MODE_PLAY as stop.
		 */
		public static final int MODE_PLAY = 1, MODE_STOP = 2;
		private ImageView foreground;
		private ImageView background;
		private ProgressBar play_loading;
		private RotateAnimation rotate;
		private Animation scale_expand;
		private RelativeLayout playView;
		private boolean isPlaying;


		public Playbutton(RelativeLayout _playView) {
			playView = _playView;
			playView.setOnClickListener(this);
			background = (ImageView) playView.findViewById(R.id.rt_background);
			foreground = (ImageView) playView.findViewById(R.id.rt_foreground);
			play_loading = (ProgressBar) playView.findViewById(R.id.play_loading);

			// Gets player ready
			scale_expand = AnimationUtils.loadAnimation(context, R.anim.scale_expand);

			// A full turn around the view's centre. Its duration is set per clip in
			// startAnimation.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		}

		public void flipButton(int mode)
		{
			if(mode == MODE_PLAY) {
				foreground.setImageResource(R.drawable.ringtone_stop);
				playView.bringChildToFront(play_loading);

			} else {
				removeLoading();
				foreground.setImageResource(R.drawable.ringtone_play);
			}

			foreground.setAnimation(scale_expand);
			scale_expand.startNow();
		}

		@Override
		public void onClick(View v) {
			// isPlaying is set in play() and cleared in stop() and when the clip ends, so each click
			// toggles between them.
			if(!this.isPlaying) {
				this.play();
			} else { // The user wants to stop playing
				this.stop(true);
			}
		}

		public void play()
		{
			playClip();
			// A source that could not be set leaves no player, and the button stays as it was.
			if (mp == null) {
				return;
			}
			flipButton(MODE_PLAY);
			// Shown after playClip returns. This is safe because preparation is async and the
			// prepared callback that hides it comes later.
			play_loading.setVisibility(View.VISIBLE); // Will remain visible until MediaPlayer has loaded and starts playing
			this.isPlaying = true;
		}


		public void removeLoading()
		{
			play_loading.setVisibility(View.GONE);
		}

		public void resetAnimation()
		{
			background.clearAnimation();
			background.setVisibility(View.GONE);

			playView.bringChildToFront(foreground);
			foreground.setImageResource(R.drawable.ringtone_play);

		} // end resetAnimation


		public void resetButton()
		{
			removeLoading();
			foreground.setImageResource(R.drawable.ringtone_play);
			playView.bringChildToFront(foreground);	
		}


		public void startAnimation(int duration) {

			// A length below 1 ms, such as the -1 reported for an unknown duration, is clamped so
			// the rotation still gets a positive duration.
			if(duration < 1) {
				duration = 1;
			}
			rotate.setDuration(duration);
			background.setVisibility(View.VISIBLE);
			background.setAnimation(rotate);
			playView.bringChildToFront(background);
			rotate.start();
		}

		

		/**
		 * With animation, the ring is cleared and the scale effect replays. Without it, only the
		 * icon and spinner are reset.
		 */
		public void stop(boolean withAnimation) {
			resetMediaplayer();
			if(withAnimation) {
				resetAnimation();
				flipButton(MODE_STOP);
			} else {
				resetButton();
			}
			this.isPlaying = false;
		}

	} // end class


}
