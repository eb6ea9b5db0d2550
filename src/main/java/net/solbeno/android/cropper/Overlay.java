package net.solbeno.android.cropper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.solbeno.android.R;

public class Overlay extends View {
	private static final int INVALID_POINTER_ID = -1;
	
	protected float posX = 0;
	protected float posY = 0;
	protected Drawable viewfinder; 
	protected int selectorWidth = 200;
	/**
	 * Initialised from selectorWidth, so the default selector is a 200 by 200 square until
	 * setSelectorSize.
	 */
	protected int selectorHeight = selectorWidth;
	protected int activePointerId = INVALID_POINTER_ID;
	protected float prevTouchX = 0;
	protected float prevTouchY = 0;

	public Overlay(Context context) {
		this(context, null, 0);
	}
	
	public Overlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public Overlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources r = context.getResources();
		this.viewfinder = r.getDrawable(R.drawable.cropper_viewfinder);
	}
	
	public float getPosX() {
		return posX;
	}


	public float getPosY() {
		return posY;
	}


	/**
	 * Takes a delta, not an absolute position. If the selector is larger than the view, maxX or
	 * maxY is negative and the position ends at 0.
	 */
	public void moveCropper(float x, float y) {
		// Update position x,y.
		x += posX;
		y += posY;
		
		// Keep the cropper inside the bounds of the view.
		int maxX = getWidth()-selectorWidth;
		int maxY = getHeight()-selectorHeight;
		x = Math.max(0, Math.min(maxX, x));
		y = Math.max(0, Math.min(maxY, y));
		
		setCropperPosition(x, y);
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		
		Rect r = new Rect((int)Math.floor(posX), (int)Math.floor(posY), (int)Math.floor(posX+selectorWidth), (int)Math.floor(posY+selectorHeight));
		viewfinder.setBounds(r);
		viewfinder.draw(canvas);
		
		Paint p = new Paint();
		// Alpha 155 of 255 dims everything outside the selector.
		p.setARGB(155, 0, 0, 0);
		float w,h;
		
		// Four dim strips: left and right span the full height, above and below span only the
		// selector width. None overlaps the selector or another strip. A strip with zero or
		// negative extent is skipped.
		w = (posX-0);
		h = canvas.getHeight();
		if (w > 0) {
			canvas.drawRect(0, 0, 0+w, 0+h, p);
		}

		w = selectorWidth;
		h = (posY-0);
		if (h > 0) {
			canvas.drawRect(posX, 0, posX+w, 0+h, p);
		}

		w = (posX+selectorWidth);
		w = canvas.getWidth()-w;
		h = canvas.getHeight();
		if (w > 0) {
			canvas.drawRect(posX+selectorWidth, 0, posX+selectorWidth+w, 0+h, p);
		}

		w = selectorWidth;
		h = (posY+selectorHeight);
		h = canvas.getHeight()-h;
		if (h > 0) {
			canvas.drawRect(posX, posY+selectorHeight, posX+w, posY+selectorHeight+h, p);
		}
		
		canvas.restore();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		int pointerIndex, pointerId;
		float x, y;
		
		// Masking strips the pointer index bits so multi-touch actions match these cases.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				prevTouchX = event.getX();
				prevTouchY = event.getY();
				// The drag follows one pointer. Moves are applied as deltas from the previous
				// touch point, so the selector does not jump to the finger.
				activePointerId = event.getPointerId(0);
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				pointerIndex = event.findPointerIndex(activePointerId);
				x = event.getX(pointerIndex);
				y = event.getY(pointerIndex);
				
				moveCropper(x-prevTouchX, y-prevTouchY);
				
				prevTouchX = x;
				prevTouchY = y;
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: { // Active pointer lifted.
				activePointerId = INVALID_POINTER_ID;
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP: {
				// When the tracked finger lifts, tracking switches to another finger and the
				// previous point resets to it, so the next move adds no jump. Only pointer indices
				// 0 and 1 are considered.
				pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				pointerId = event.getPointerId(pointerIndex);
				
				if (pointerId == activePointerId) {
					// Find the other pointer.
					pointerIndex = (pointerIndex == 0) ? 1 : 0; 
					
					prevTouchX = event.getX(pointerIndex);
					prevTouchY = event.getY(pointerIndex);
					activePointerId = event.getPointerId(pointerIndex);
				}
			}
		}
		
		// Always consumes the event so that moves keep arriving after the down.
		return true;
	}


	/**
	 * No clamping here: unlike moveCropper, callers can place the selector anywhere.
	 */
	public void setCropperPosition(float x, float y) {
		posX = x;
		posY = y;
		invalidate();
	}


	public void setSelectorSize(int w, int h) {
		selectorWidth = w;
		selectorHeight = h;
		invalidate();
	}
}
