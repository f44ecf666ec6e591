/*
 * Checks under Robolectric that RotateBottom.start puts a view at its start pose at once:
 * transparent, tipped 90 degrees about the x axis and shifted down. Advancing the main looper's
 * clock through the effect's mDuration then carries the view halfway and finally to rest.
 */
package com.solbevio.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * U1: RotateBottom turns a view up, slides it up into place and fades it in over its duration.
 */
@RunWith(RobolectricTestRunner.class)
public class RotateBottomTest {

    @Test
    public void rotatesSlidesAndFadesViewIn() {
        View view = new View(RuntimeEnvironment.getApplication());
        RotateBottom effect = new RotateBottom();
        effect.start(view);
        assertEquals(0f, view.getAlpha(), 0.001f);
        assertEquals(90f, view.getRotationX(), 0.001f);
        assertTrue(view.getTranslationY() > 0f);

        // Half of mDuration runs the animator frames up to that point. Alpha must then lie
        // strictly between 0 and 1, and the set must still be running.
        ShadowLooper.idleMainLooper(effect.mDuration / 2, TimeUnit.MILLISECONDS);
        assertTrue(view.getAlpha() > 0f && view.getAlpha() < 1f);
        assertTrue(effect.getAnimatorSet().isRunning());

        // A further full mDuration puts the clock at one and a half durations, past the end. Every
        // property must now hold its end value and the set must have stopped.
        ShadowLooper.idleMainLooper(effect.mDuration, TimeUnit.MILLISECONDS);
        assertEquals(1f, view.getAlpha(), 0.001f);
        assertEquals(0f, view.getRotationX(), 0.001f);
        assertEquals(0f, view.getTranslationY(), 0.001f);
        assertTrue(!effect.getAnimatorSet().isRunning());
    }
}
