package com.obvavik.foranylistfree;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow fakes the tabs: it puts no tab views in the TabWidget, which the
 * app styles one by one. These empty shadows (named in robolectric.properties) let the real
 * TabHost and TabSpec code run, as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec
    {
    }
}
