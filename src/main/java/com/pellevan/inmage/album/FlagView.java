/*
 * Draws a filled white right triangle in the view's bottom-right corner, with both legs a quarter
 * of the view's width.
 */
package com.pellevan.inmage.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class FlagView extends View {

    /**
     * Only this constructor switches to a software layer on API 11 and above. The attribute
     * constructor, which XML inflation uses, keeps the default layer.
     */
    @SuppressLint("NewApi")
    public FlagView(Context context) {
        super(context);

        // use software rendering on api >= 11
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public FlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void onDraw(Canvas canvas) {

        // For example, a 200 by 160 view gives size 50 and corners (200,160), (200,110) and
        // (150,160).
        int size = getWidth()/4;

        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        // Only the first three points are used; filling the path closes it back to the start.
        float[] points =
        {   getWidth(), getHeight(),
            getWidth(), getHeight()-size,
            getWidth()-size, getHeight(),
            getWidth(), getHeight()
            };

        Path path = new Path();

        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);

        canvas.drawPath(path, mPaint);
    }
}
