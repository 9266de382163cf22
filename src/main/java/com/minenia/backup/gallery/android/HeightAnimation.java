/*
 * Animates a view's height by rewriting its LayoutParams height on each frame and then requesting
 * a layout. The direction is set by the collapsing flag. The constructor captures the starting
 * height, and both directions treat it as the full size.
 */
package com.minenia.backup.gallery.android;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands (collapsing == 0) from 0 to the view's layout height, or collapses to 0 and then hides
 * the view.
 */
public class HeightAnimation extends Animation {
	private View view;
	private int originalHeight;
	private int collapsing;

	public HeightAnimation (View view, int duration, int collapsing) {
		this.setDuration(duration);
		this.view = view;
		
		// This value is scaled as a pixel count, so the view must have a fixed layout height
		// rather than a constant such as WRAP_CONTENT.
		this.originalHeight = this.view.getLayoutParams().height;
		this.collapsing = collapsing;
		
		if(this.collapsing == 0) {
			this.view.getLayoutParams().height = 0;
			this.view.setVisibility(View.VISIBLE);
		}
    }
	
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		if(interpolatedTime < 1.f) {
			if(collapsing == 0) {
				// For example, originalHeight 300 at interpolatedTime 0.5 gives 150 whether
				// expanding or collapsing.
				this.view.getLayoutParams().height = (int)(this.originalHeight * interpolatedTime);
			} else {
				this.view.getLayoutParams().height = this.originalHeight - (int)(this.originalHeight * interpolatedTime);
			}
			
			this.view.requestLayout();
		} else {
			// The last frame sets exact heights, so no pixel is lost to the int truncation of
			// earlier frames.
			if(collapsing == 0) {
				this.view.getLayoutParams().height = this.originalHeight;
				this.view.requestLayout();
			} else {
				this.view.getLayoutParams().height = 0;
				this.view.setVisibility(View.GONE);
				this.view.requestLayout();
				// The height is restored after hiding so a later expand reads the full height from
				// the layout params again.
				this.view.getLayoutParams().height = this.originalHeight;
			}
	    }
    }
}
