package com.github.aleksandermielczarek.hamburgerarrownavigation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;

/** Stand-in for the hamburger-arrow navigation library's navigator: a DrawerArrowDrawable. */
public class HamburgerArrowNavigator {
    private final DrawerArrowDrawable drawable;
    private final ObjectAnimator animator;
    private boolean arrow;

    HamburgerArrowNavigator(Activity activity, long animationDuration, long delayDuration) {
        drawable = new DrawerArrowDrawable(activity);
        animator = ObjectAnimator.ofFloat(drawable, "progress", 0);
        animator.setDuration(animationDuration);
        animator.setStartDelay(delayDuration);
    }

    public void setupWithToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(drawable);
    }

    public void animateToArrow() {
        animateTo(true);
    }

    public void animateToHamburger() {
        animateTo(false);
    }

    public void setArrow() {
        animator.cancel();
        arrow = true;
        drawable.setProgress(1);
    }

    /** Tells whether the arrow shows, or is where the running animation goes. */
    public boolean isArrow() {
        return arrow;
    }

    private void animateTo(boolean toArrow) {
        animator.cancel();
        arrow = toArrow;
        animator.setFloatValues(drawable.getProgress(), toArrow ? 1 : 0);
        animator.start();
    }
}
