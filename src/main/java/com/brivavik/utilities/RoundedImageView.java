/*
 * Clips an ImageView's drawing to a circle. Each draw rebuilds the path from the current size,
 * clips the canvas to it, lets ImageView paint, then restores the canvas.
 */
package com.brivavik.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
public class RoundedImageView extends ImageView {
    /**
     * One path is kept and reset on every draw, so no new Path is made per frame.
     */
    private final Path clip = new Path();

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
        float w = getWidth(), h = getHeight();
        clip.reset();
        // For a 200×100 view the circle is centred at (100, 50) with radius 50, so the strips left
        // and right of it are cut off.
        clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring drops the clip, so whatever draws on this canvas afterwards is not clipped.
        canvas.restore();
    }
}
