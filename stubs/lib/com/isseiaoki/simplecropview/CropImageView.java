// Stand-in for SimpleCropView's CropImageView (image view with a crop frame): a small replacement that shows the
// image, draws the frame over it and keeps the chosen ratio (free, or the largest frame of the custom ratio centred
// in the image). A drag moves the frame; in free mode a drag starting near an edge moves that edge.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    /**
     * Only FREE exists here; SimpleCropView's CropMode also has values such as RATIO_4_3, SQUARE
     * and CUSTOM.
     */
    public enum CropMode { FREE }

    /**
     * SimpleCropView also has SHOW_ALWAYS and SHOW_ON_TOUCH; only NOT_SHOW exists here.
     */
    public enum ShowMode { NOT_SHOW }

    private Bitmap mBitmap;
    private final RectF mFrame = new RectF(); // in the bitmap's pixels
    private int mRatioX, mRatioY; // 0: free
    private float mHandleSize;
    private boolean mMoveLeft, mMoveTop, mMoveRight, mMoveBottom;
    private float mLastX, mLastY;
    private final Paint mPaint = new Paint();

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setHandleSizeInDp(16);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        fitFrame();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    // no handles are drawn
    public void setHandleShowMode(ShowMode mode) {
    }

    public void setHandleSizeInDp(int size) {
        mHandleSize = size * getResources().getDisplayMetrics().density;
    }

    /**
     * The mode is ignored and the frame always becomes free, unlike SimpleCropView, where the mode
     * sets the frame's ratio.
     */
    public void setCropMode(CropMode mode) {
        mRatioX = 0;
        mRatioY = 0;
        fitFrame();
    }

    public void setCustomRatio(int x, int y) {
        mRatioX = x;
        mRatioY = y;
        fitFrame();
    }

    public RectF getActualCropRect() {
        return new RectF(mFrame);
    }

    private void fitFrame() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mRatioX > 0) {
            if (w * mRatioY > h * mRatioX) {
                w = h * mRatioX / mRatioY;
            } else {
                h = w * mRatioY / mRatioX;
            }
        }
        float left = (mBitmap.getWidth() - w) / 2;
        float top = (mBitmap.getHeight() - h) / 2;
        mFrame.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = new RectF();
        getImageMatrix().mapRect(r, mFrame);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float d = inverse.mapRadius(mHandleSize);
            boolean free = mRatioX == 0;
            mMoveLeft = free && Math.abs(p[0] - mFrame.left) < d;
            mMoveRight = free && Math.abs(p[0] - mFrame.right) < d;
            mMoveTop = free && Math.abs(p[1] - mFrame.top) < d;
            mMoveBottom = free && Math.abs(p[1] - mFrame.bottom) < d;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (mMoveLeft || mMoveRight || mMoveTop || mMoveBottom) {
                if (mMoveLeft) mFrame.left = Math.max(0, Math.min(p[0], mFrame.right - 1));
                if (mMoveRight) mFrame.right = Math.min(mBitmap.getWidth(), Math.max(p[0], mFrame.left + 1));
                if (mMoveTop) mFrame.top = Math.max(0, Math.min(p[1], mFrame.bottom - 1));
                if (mMoveBottom) mFrame.bottom = Math.min(mBitmap.getHeight(), Math.max(p[1], mFrame.top + 1));
            } else {
                float dx = Math.max(-mFrame.left, Math.min(p[0] - mLastX, mBitmap.getWidth() - mFrame.right));
                float dy = Math.max(-mFrame.top, Math.min(p[1] - mLastY, mBitmap.getHeight() - mFrame.bottom));
                mFrame.offset(dx, dy);
            }
            invalidate();
        }
        mLastX = p[0];
        mLastY = p[1];
        return true;
    }
}
