// Small working replacement for the PhotoView module (its R is in src/main/java): an ImageView with pinch zoom.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context) {
		super(context);
	}

	/** Turns on pinch zoom. The first pinch starts from the matrix of the current scale type. */
	public void enable() {
		mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (getScaleType() != ScaleType.MATRIX) {
							mMatrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleDetector == null) {
			return super.onTouchEvent(event);
		}
		// Keeps a pager from taking a two-finger gesture as a swipe.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
		}
		mScaleDetector.onTouchEvent(event);
		return true;
	}
}
