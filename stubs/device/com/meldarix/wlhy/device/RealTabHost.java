// Stand-in for the phone's tab host: android.widget.TabHost and its TabSpec run their own code on
// the phone (Robolectric's default shadows keep the tabs apart from the TabWidget's views).
package com.meldarix.wlhy.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
