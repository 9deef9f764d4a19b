package com.ralbetor.mydays;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test-side shadows named in robolectric.properties: with them TabActivity and TabHost run the
 * real framework code, so the day editor's and the chart's tab activities start for real; so
 * does ViewAnimator, so the calendar's ViewSwitcher shows the page goTo filled; and a
 * PendingIntent keeps a copy of its intent, as the platform does.
 */
public class TabShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric's own shadow counts the shown child apart from the real getNextView(). */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /** Copies the intent as the platform does; Robolectric keeps AlarmHelper's reused object. */
    @Implements(PendingIntent.class)
    public static class CopyingPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int code, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, code, new Intent(intent), flags);
        }
    }

    /** The child launch asks this, and Robolectric's package manager cannot answer it. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
