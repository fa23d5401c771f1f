/*
 * With no methods shadowed, calls to TabHost and TabSpec fall through to the framework's real
 * code.
 */
package com.synotro.amateurvoetbalapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run: Robolectric's own shadow keeps tab specs without their views. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
