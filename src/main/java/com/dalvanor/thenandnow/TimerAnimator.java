/*
 * Makes the background alpha of a MarkerOverlayImageView pulse between 26 and 178, and each leg
 * starts the next one when it ends until stop is called. start picks the direction from the
 * current alpha, and each leg's duration scales with the alpha distance it covers.
 */
package com.dalvanor.thenandnow;

import android.animation.Animator;
import android.animation.ValueAnimator;

class TimerAnimator {
    public static final int DURATION_HIGH = 2000;
    private static final int ALPHA_HIGH = 178;
    private static final int ALPHA_LOW = 26;
    private final MarkerOverlayImageView view;
    private ValueAnimator anim;
    private int duration = 1000;
    /**
     * stop sets this flag before cancel because cancelling also fires onAnimationEnd, which would
     * otherwise start a new leg.
     */
    private boolean isCancelled = false;

    public TimerAnimator(MarkerOverlayImageView view) {
        this.view = view;
    }

    public void start(){
        int toValue;
        // A start after stop cycles again.
        isCancelled = false;

        if(view.getBgImageAlpha() > 128){
            toValue = ALPHA_LOW;
        }
        else {
            toValue = ALPHA_HIGH;
        }

        animate(toValue);
    }

    public void setDurationPercentage(int percentage){
        // A full leg takes 2000 ms at 0 percent, 1000 ms at 50 percent and 0 ms at 100 percent.
        duration = DURATION_HIGH - (((percentage * DURATION_HIGH) / 100));
    }

    public void stop(){
        isCancelled = true;
        // anim is null until start has run, so stop must come after start.
        anim.cancel();
    }

    private void animate(final int toValue){
        // For example, going from alpha 100 to 178 with a duration of 1000 gives 78 * 1000 / 152 =
        // 513 ms.
        int adjustedDuration = (Math.abs(view.getBgImageAlpha() - toValue) * duration) /
                (ALPHA_HIGH - ALPHA_LOW);
        anim = ValueAnimator.ofInt(view.getBgImageAlpha(), toValue);

        anim.addUpdateListener(valueAnimator -> view.setBgImageAlpha((int) valueAnimator.getAnimatedValue()));

        anim.setDuration(adjustedDuration);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(isCancelled)
                    return;

                if(toValue < 128){
                    animate(ALPHA_HIGH);
                }
                else {
                    animate(ALPHA_LOW);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.start();
    }
}
