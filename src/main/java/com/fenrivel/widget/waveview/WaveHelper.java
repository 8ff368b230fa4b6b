/*
 * Drives a WaveView through three property animations that play together as one AnimatorSet, built
 * once in the constructor. start and cancel act only on that set. cancel calls end, which moves
 * each animator to its end value rather than stopping it midway.
 */
package com.fenrivel.widget.waveview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private WaveView mWaveView;

    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
        initAnimation();
    }

    public void start() {
        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    private void initAnimation() {
        List<Animator> animators = new ArrayList();

        // ObjectAnimator finds the setter by property name, so WaveView needs
        // setWaveShiftRatio(float). The shift runs from 0 to 1 every 2000 ms without end, at a
        // steady rate.
        ObjectAnimator waterWaveWidthAnim = ObjectAnimator.ofFloat(mWaveView,
                "waveShiftRatio", 0f, 1f);
        waterWaveWidthAnim.setRepeatCount(ValueAnimator.INFINITE);
        waterWaveWidthAnim.setDuration(2000);
        waterWaveWidthAnim.setInterpolator(new LinearInterpolator());
        animators.add(waterWaveWidthAnim);

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(mWaveView,
                "waterLevelRatio", 0f, 1f);
        // With no repeat count this runs once: the level rises from 0 to 1 within 100 ms, slowing
        // as it nears the top.
        waterLevelAnim.setDuration(100);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnim);

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(mWaveView,
                "amplitudeRatio", 0.03f, 0.03f);
        // Repeats without end, reversing direction on each 5000 ms pass.
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
    }
}
