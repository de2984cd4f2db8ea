/*
 * A plain View that lets an outside listener paint over it: after its normal drawing, the
 * registered OnDrawListener receives the canvas and a rectangle covering the view.
 */
package pelbezo.docview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VPDocImageView extends View {
    private OnDrawListener mOnDrawListener = null;

    public interface OnDrawListener {
        public void onDraw(Canvas canvas, Rect rcView);
    }

    public VPDocImageView(Context context) {
        super(context);
    }

    public VPDocImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VPDocImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VPDocImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    /**
     * Runs after super.draw, so listener output lands on top of background and content; rcView is
     * in local coordinates, e.g. a 200 by 100 view gives (0,0,200,100), built anew each frame.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mOnDrawListener != null) {
            mOnDrawListener.onDraw(canvas, new Rect(0, 0, getWidth(), getHeight()));
        }
    }
}
