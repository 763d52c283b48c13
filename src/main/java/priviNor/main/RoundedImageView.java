/*
 * Draws an ImageView's content clipped to a rounded rectangle that covers the whole view.
 */
package priviNor.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();

		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());

		// The corner radius is a fixed 135 pixels on both axes, whatever the view's size.
		clipPath.addRoundRect(rect, 135, 135, Path.Direction.CW);

		// The clip must be set before super.onDraw so that the image drawing stays inside the
		// rounded shape.
		canvas.clipPath(clipPath);

		super.onDraw(canvas);
	}
}
