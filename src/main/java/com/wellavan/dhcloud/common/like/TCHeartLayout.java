/*
 * Spawns animated heart icons inside a RelativeLayout. Each addHeart call creates a fresh
 * ImageView at bottom centre, moves it up and sideways while fading it out, and removes it when
 * the animation ends, so hearts never pile up.
 */
package com.wellavan.dhcloud.common.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavan.dhcloud.R;

import java.util.Random;

/**
 * 点赞飘心: 每次 addHeart 从底部升起一颗心, 渐隐后移除
 */
public class TCHeartLayout extends RelativeLayout {
    private final Random random = new Random();

    public TCHeartLayout(Context context) {
        super(context);
    }

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.zhibo_heart);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);
        // Rises 80 percent of the layout height and drifts by a random offset within a quarter of
        // the width either way. For example, width 400 and nextFloat 0.9 give 0.4 × 400 × 0.5 = 80
        // px to the right.
        heart.animate()
                .translationY(-getHeight() * 0.8f)
                .translationX((random.nextFloat() - 0.5f) * getWidth() * 0.5f)
                .alpha(0f)
                .setDuration(2000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread once the 2-second animation ends, detaching this
                        // heart only.
                        removeView(heart);
                    }
                });
    }
}
