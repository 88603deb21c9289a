/*
 * Touch-to-focus overlay over the camera preview. Each finger lift draws a square around the touch
 * point, turns the point into camera driver coordinates, sets it as focus and metering area where
 * the loader reports support, and starts autofocus. The square is cleared when autofocus calls
 * back, whatever the result. setCameraLoader must run before the first touch.
 */
package com.pellevan.inmage.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class FocusRectView extends View {
    private CameraLoader mCameraLoader;
    private RectF mRect;
    private Paint mPaint = new Paint();

    public FocusRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void setCameraLoader(CameraLoader loader) {
        mCameraLoader = loader;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            focus(event.getX(), event.getY());
        }
        // Claiming every event, down included, is what lets the view receive the ACTION_UP that
        // triggers focusing.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRect != null) {
            canvas.drawRect(mRect, mPaint);
        }
    }

    private void focus(float x, float y) {
        Camera camera = mCameraLoader.getCameraInstance();
        if (camera == null) {
            return;
        }
        // The square's side is a fifth of the view's shorter side; a 1080 x 1920 view gives half
        // 108, a 216 pixel square.
        float half = Math.min(getWidth(), getHeight()) / 10f;
        mRect = new RectF(x - half, y - half, x + half, y + half);
        invalidate();

        // view -> camera driver coordinates (-1000..1000), the inverse of what the preview shows
        Matrix matrix = new Matrix();
        // Built driver-to-view (mirror for the front camera, rotate by the display orientation,
        // scale 2000 units to the view size, move the origin to the centre), then inverted; with a
        // back camera at orientation 0 the view centre maps to 0, 0 and the top left corner to
        // -1000, -1000.
        matrix.setScale(mCameraLoader.isFrontFacing() ? -1 : 1, 1);
        // The context is cast to Activity, so the view must be inflated with an Activity context.
        matrix.postRotate(new CameraHelper(null).getCameraDisplayOrientation((Activity) getContext(), mCameraLoader.getCameraId()));
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        matrix.invert(matrix);
        float[] point = {x, y};
        matrix.mapPoints(point);
        // Clamping to ±900 keeps the 200-unit area inside -1000..1000; a point mapped to 1000
        // gives the rectangle 800..1000.
        int cx = Math.max(-900, Math.min(900, (int) point[0]));
        int cy = Math.max(-900, Math.min(900, (int) point[1]));
        // Weight 1000 is the top of the range Camera.Area accepts.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));

        Camera.Parameters p = camera.getParameters();
        if (mCameraLoader.isFocusAreaSupported()) {
            p.setFocusAreas(areas);
        }
        if (mCameraLoader.isMeteringAreaSupported()) {
            p.setMeteringAreas(areas);
        }
        camera.setParameters(p);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                mRect = null;
                invalidate();
            }
        });
    }
}
