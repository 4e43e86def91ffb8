/*
 * Stores each possible result point as the viewfinder view's tag and asks for a redraw.
 * postInvalidate works from the decoding thread as well as the UI thread.
 */
package decoding;

import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
	public final View viewfinderView;

	public ViewfinderResultPointCallback(View viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.setTag(point);
		viewfinderView.postInvalidate();
	}
}
