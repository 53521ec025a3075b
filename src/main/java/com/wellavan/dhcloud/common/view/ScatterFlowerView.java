/*
 * Draws a shower of flowers from one drawable, falling down the view over three seconds. start
 * picks a random column and speed for each of 30 flowers, then a ValueAnimator drives progress
 * from 0 to 1. onDraw places every flower from that shared progress, and the view hides itself
 * when progress reaches 1.
 */
package com.wellavan.dhcloud.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Random;

/**
 * 撒花: start 后一把花从顶部落下, 约 3 秒落完
 */
public class ScatterFlowerView extends View {
    private static final int COUNT = 30;
    private final Drawable flower;
    private final Random random = new Random();
    private final float[] xs = new float[COUNT];
    private final float[] speeds = new float[COUNT];
    /**
     * A value of -1 means start has never run, so onDraw draws nothing until then.
     */
    private float progress = -1;
    private ValueAnimator animator;

    public ScatterFlowerView(Context context, int resId) {
        super(context);
        flower = ContextCompat.getDrawable(context, resId);
    }

    public void start() {
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            // Speeds fall between 0.6 and 1.4.
            speeds[i] = 0.6f + random.nextFloat() * 0.8f;
        }
        if (animator != null) {
            // Cancels the previous run so that only one animator writes progress.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (float) a.getAnimatedValue();
                setVisibility(progress < 1f ? VISIBLE : GONE);
                invalidate();
            }
        });
        setVisibility(VISIBLE);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0 || flower == null) {
            return;
        }
        // Drawables without an intrinsic width get 40 px. Using the range width minus size keeps
        // every flower inside the left and right edges.
        int size = flower.getIntrinsicWidth() > 0 ? flower.getIntrinsicWidth() : 40;
        for (int i = 0; i < COUNT; i++) {
            int x = (int) (xs[i] * (getWidth() - size));
            // At progress 0 every flower sits just above the top, at y = -size. For example, with
            // height 1000 and size 40, a speed of 1.4 passes the bottom at progress 1/1.4, about
            // 0.71. A speed of 0.6 is only at y = 584 when the view hides.
            int y = (int) (progress * speeds[i] * (getHeight() + size)) - size;
            flower.setBounds(x, y, x + size, y + size);
            flower.draw(canvas);
        }
    }
}
