/*
 * Stand-in for the AnimatedStarsView library, which is not served here: small gold stars at
 * random places that twinkle between onStart() and onStop().
 */
package com.sofakingforever.stars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class AnimatedStarsView extends View {

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x and y of each star, as fractions of the view's size. */
    private final float[] stars = new float[80];
    private boolean running;

    public AnimatedStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFB300);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = random.nextFloat();
        }
    }

    public void onStart() {
        running = true;
        invalidate();
    }

    public void onStop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < stars.length; i += 2) {
            paint.setAlpha(running ? 55 + random.nextInt(200) : 255);
            canvas.drawCircle(stars[i] * getWidth(), stars[i + 1] * getHeight(), 3, paint);
        }
        if (running) {
            postInvalidateDelayed(150);
        }
    }
}
