package net.solbeno.android.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Stacks the overlay over the image inside a wrapper sized to the scaled bitmap. Selector
 * coordinates are therefore in scaled pixels.
 */
public class CropperLayout extends RelativeLayout {
	protected RelativeLayout wrapper;
	protected ImageView image;
	protected Bitmap bm;
	protected float scale = 1.0f;
	protected Overlay overlay;
	
	public CropperLayout(Context context) {
		this(context, null);
	}
	
	public CropperLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CropperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wrapper = new RelativeLayout(context, attrs, defStyle);
		addView(wrapper);
		
		overlay = new Overlay(context, attrs, defStyle);
		
		image = new ImageView(context, attrs, defStyle);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		wrapper.addView(image);
		wrapper.addView(overlay);
	}
	
	public int getPosX() {
		return (int) Math.floor(overlay.getPosX());
	}


	public int getPosY() {
		return (int) Math.floor(overlay.getPosY());
	}

	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		
		// setBitmap must run before the first measure, because bm is read here. Height is capped
		// at the scaled bitmap height: 800 px at scale 0.5 gives at most 400.
		setMeasuredDimension(w, Math.min(h, Math.round(bm.getHeight() * scale)));
	}
	
	
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		// Forwards only this view's own visibility changes to its children.
		if (changedView == this) {
			if (wrapper != null) {
				wrapper.setVisibility(visibility);
			}
			
			if (image != null) {
				image.setVisibility(visibility);
			}
			
			if (overlay != null) {
				overlay.setVisibility(visibility);
			}
		}
	}


	/**
	 * Sets the bitmap to use as background for the cropper.
	 * 
	 * @param b The bitmap
	 * @param scale Scaling for the supplied bitmap.
	 */
	public void setBitmap(Bitmap b, float scale) {
		bm = b;
		this.scale = scale;
		LayoutParams lp = new LayoutParams(Math.round(scale * b.getWidth()), Math.round(scale * b.getHeight()));
		wrapper.setLayoutParams(lp);
		
		image.setImageBitmap(b);
		invalidate();
	}
	
	public void setCropSize(int w, int h) {
		overlay.setSelectorSize(w, h);
		// Set the initial position in the center of the cropped bitmap.
		float x = (bm.getWidth()*this.scale)/2.0f - w/2.0f; 
		float y = (bm.getHeight()*this.scale)/2.0f - h/2.0f;
		overlay.setCropperPosition(x	, y);
		invalidate();
	}

}
