package net.solbeno.android.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.solbeno.android.R;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.BitmapHelper;

public class CropperSubactivity extends Activity {
	public static final int RETURN_ACTION_CANCEL = -1;
	public static final int RETURN_ACTION_CROP = 1;
	
	protected CropperLayout cropper;
	protected float scale;

	
	@Override
	public void onBackPressed() {
		setResult(RETURN_ACTION_CANCEL );
		finish();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crop size in unscaled bitmap pixels, or -1 when the extra is absent.
		final int width = getIntent().getIntExtra("width", -1);
		final int height = getIntent().getIntExtra("height", -1);
		// The same scale shrinks the preview and the selector here, and is divided out again when
		// OK is pressed.
		scale = getIntent().getFloatExtra("scale", 0.5f);
		
		SolbenoItemMeta item = (SolbenoItemMeta)getIntent().getSerializableExtra("item");		
		Bitmap b = BitmapHelper.getLocalBitmap(item.getTitle(), item.getDownloadId(),1); 

		setContentView(R.layout.cropper);
		cropper = (CropperLayout)findViewById(R.id.cropper);
		cropper.setBitmap(b, scale);
		
		int scaledWidth = Math.round(width*scale);
		int scaledHeight = Math.round(height*scale);
		cropper.setCropSize(scaledWidth, scaledHeight);
		cropper.setVisibility(View.VISIBLE);
		
		ImageView okBtn = (ImageView)findViewById(R.id.ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AnalyticsTracker.trackEvent("Button", "CropNarrowWallpaper", 0);
				
				Intent result = new Intent();
				// Converts the selector position back to unscaled bitmap pixels: x 120 at scale
				// 0.5 gives cropX 240. Width and height go back exactly as received.
				result.putExtra("cropX", (int)Math.floor(cropper.getPosX()/scale));
				result.putExtra("cropY", (int)Math.floor(cropper.getPosY()/scale));
				result.putExtra("cropW", width);
				result.putExtra("cropH", height);
				setResult(RETURN_ACTION_CROP, result);
				finish();
			}
		});
		
		AnalyticsTracker.trackPageView("/WallpaperCropper");		
	}
	
	
}
