/*
 * Mirrors animation progress, so for input from 0 to 1 the output runs from 1 to 0.
 */
package com.velrato.yammypremium.utils;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator
{
    @Override
    public float getInterpolation(float input) {
        return Math.abs(input-1f);
    }
}
