package com.github.aleksandermielczarek.hamburgerarrownavigation;

import android.app.Activity;

/** Stand-in for the hamburger-arrow navigation library; it is its own builder. */
public class HamburgerArrowNavigation {
    private long animationDuration;
    private long delayDuration;

    public static HamburgerArrowNavigation builder() {
        return new HamburgerArrowNavigation();
    }

    public HamburgerArrowNavigation animationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public HamburgerArrowNavigation delayDuration(long delayDuration) {
        this.delayDuration = delayDuration;
        return this;
    }

    public HamburgerArrowNavigation build() {
        return this;
    }

    public HamburgerArrowNavigator getHamburgerArrowNavigator(Activity activity) {
        return new HamburgerArrowNavigator(activity, animationDuration, delayDuration);
    }
}
