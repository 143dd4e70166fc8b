/*
 * Container layout that spots double taps on itself and its children by timing successive
 * ACTION_DOWN events in onInterceptTouchEvent. It reports each double tap to an
 * OnDoubleTapListener without consuming the touches.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class RunMapView extends RelativeLayout {
    static final String TAG = RunMapView.class.getSimpleName();
    private OnDoubleTapListener onDoubleTapListener;
    private long lastTouchTime = -1;

	public RunMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		  setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            long duration = curTime - lastTouchTime;

            // A second down within the double-tap timeout fires the listener, which must be set
            // beforehand. For example, downs at 1000 and 1200 ms with a 300 ms timeout fire it.
            // Resetting to -1 stops a third tap from counting again.
            if (duration < ViewConfiguration.getDoubleTapTimeout()) {
                onDoubleTapListener.onDoubleTap();
                lastTouchTime = -1;
            } else {
                lastTouchTime = curTime;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return onDoubleTapListener;
    }


}
