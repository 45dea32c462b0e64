/*
 * Replacement for the animated-WebP drawable of the third-party Glide WebP decoder
 * (com.bumptech.glide.integration.webp.decoder.WebpDrawable), which no registry serves. Holds the
 * decoded frames of an animated WebP and draws the first one; the app only asks for the frame
 * count. No decoder is registered with Glide here, so Glide itself never produces one.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

public class WebpDrawable extends Drawable {

    private final List<Bitmap> frames;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public WebpDrawable(List<Bitmap> frames) {
        this.frames = frames;
    }

    public int getFrameCount() {
        return frames.size();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!frames.isEmpty()) {
            canvas.drawBitmap(frames.get(0), null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
