package com.fennotro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Bottom bar of HomeActivity. It paints its own white background with a round cut-out in the
 * middle, where the banking button of the home screen sits over the bar.
 */
public class CustomBottomNavigationView extends BottomNavigationView {

    public Path path;
    public Paint paint;

    public CustomBottomNavigationView(Context context) {
        super(context);
        init();
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The bar paints its own shape, so the default background is cleared.
        setBackgroundColor(Color.TRANSPARENT);
        // A ViewGroup skips onDraw by default, so without this the white shape is never painted.
        setWillNotDraw(false);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The cut-out is a half circle a little wider than the floating button above it.
        float radius = height * 0.45f;
        float centerX = width / 2f;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(centerX - radius, 0);
        // Sweeping -180 from 180 runs through the bottom of the circle, so the notch dips down
        // into the bar to y = radius. For example, height 56 gives radius 25.2 and a notch 50.4
        // wide.
        path.arcTo(centerX - radius, -radius, centerX + radius, radius, 180, -180, false);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is painted before super so the menu items are drawn on top of the white shape.
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
