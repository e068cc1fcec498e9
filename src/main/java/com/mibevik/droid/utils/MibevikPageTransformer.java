/*
 * Shrinks and fades each page as it moves off centre, with the scaling pivoted on the middle of
 * the page.
 */
package com.mibevik.droid.utils;

import android.view.View;

import com.eftimoff.viewpagertransformers.BaseTransformer;

public class MibevikPageTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.90f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();
        // Scale falls linearly from 1 at position 0 to a floor of 0.9 at |position| 0.1 or more.
        // Alpha maps that scale range onto 0.5 to 1, so position 0.05 gives scale 0.95 and alpha
        // 0.75.
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

        view.setPivotY(0.5f * height);
        view.setPivotX(0.5f * width);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setAlpha(MIN_ALPHA +
                (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean hideOffscreenPages() {
        return false;
    }
}
