package com.solbevio.view.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the dialog effects: a subclass fills the animator set in setupAnimation, and start runs
 * it on the view.
 */
public abstract class BaseEffects {
    private static final int DURATION = 700;

    /**
     * 700 ms unless a subclass changes it.
     */
    protected long mDuration = DURATION;

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public void start(View view) {
        // setupAnimation fills the same set on every start, just before it runs.
        setupAnimation(view);
        mAnimatorSet.start();
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }
}
