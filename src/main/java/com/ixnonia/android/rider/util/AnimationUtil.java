/*
 * Moves and fades views with ObjectAnimator on their TRANSLATION_Y and ALPHA properties. The two
 * slide methods use the injected short animation time: they decelerate on the way in and
 * accelerate on the way out. The fade methods take a duration from the caller. The hiding methods
 * set the view GONE from an onAnimationEnd listener, so the view stays laid out until its
 * animation finishes. The showing methods make the view visible before their animation runs.
 */
package com.ixnonia.android.rider.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import javax.inject.Inject;
import javax.inject.Named;

public class AnimationUtil {

    private int animationTime;

    @Inject
    public AnimationUtil(@Named("shortAnimationTime") int animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * Skips the animation when the view already sits at the target offset. It still brings the
     * view to the front and makes it visible, so calling it again at the same offset only
     * re-applies visibility and z-order.
     */
    public void showAndAnimateUp(final View view, int translationY) {
        if (view.getTranslationY() != translationY) {
            final ObjectAnimator viewTranslateAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translationY);
            viewTranslateAnimation.setDuration(animationTime);
            viewTranslateAnimation.setInterpolator(new DecelerateInterpolator());
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(viewTranslateAnimation);
            animSet.start();
        }
        // These run synchronously, while the animator set plays over the following frames, so the
        // view is visible for the whole slide.
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    public void animateDownAndHide(final View view, int translationY) {
        // A view that is not visible, or is already at the target offset, is left untouched, and
        // no GONE is applied.
        if ((view.getVisibility() == View.VISIBLE) && (view.getTranslationY() != translationY)) {
            final ObjectAnimator viewTranslateAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translationY);
            viewTranslateAnimation.setDuration(animationTime);
            viewTranslateAnimation.setInterpolator(new AccelerateInterpolator());
            viewTranslateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(viewTranslateAnimation);
            animSet.start();
        }
    }

    public void alphaViewOutAnimation(final View view, int animationDuration) {
        // The fade always starts at full opacity, whatever the current alpha is. Alpha is left at
        // 0 once the view is set GONE.
        final ObjectAnimator alphaViewAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f);
        alphaViewAnimation.setDuration(animationDuration);
        alphaViewAnimation.setInterpolator(new AccelerateInterpolator());
        alphaViewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaViewAnimation.start();
    }

    public void alphaViewInAnimation(final View view, int animationDuration) {
        // Alpha is reset to 0 before the view becomes visible, so a view still at alpha 1 does not
        // appear fully opaque before the fade begins. There is no end listener, so alpha finishes
        // at 1.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator alphaViewAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        alphaViewAnimation.setDuration(animationDuration);
        alphaViewAnimation.setInterpolator(new AccelerateInterpolator());
        alphaViewAnimation.start();
    }

}
