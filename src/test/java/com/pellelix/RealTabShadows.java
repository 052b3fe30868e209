/*
 * Robolectric shadow classes for the tab and activity-group framework types. Each one inherits
 * only the base ShadowActivity or ShadowViewGroup behaviour and adds nothing, so calls on these
 * types reach the real framework code. The last class replaces one static SDK-sandbox check on the
 * activity launch path with a fixed answer.
 */
package com.pellelix;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's ShadowTabActivity / ShadowActivityGroup / ShadowTabHost /
 * ShadowTabSpec, so the real framework code (TabHost + LocalActivityManager) runs.
 */
public final class RealTabShadows {
  private RealTabShadows() {}

  /**
   * RealTabActivity extends this class, so TabActivity, which is itself an ActivityGroup, gets the
   * same plain ShadowActivity behaviour.
   */
  @Implements(ActivityGroup.class)
  public static class RealActivityGroup extends ShadowActivity {}

  @Implements(TabActivity.class)
  public static class RealTabActivity extends RealActivityGroup {}

  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup {}

  /**
   * With no superclass and no methods, this shadow intercepts no TabSpec method.
   */
  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {}

  /**
   * SDK 35 ActivityThread.performLaunchActivity (reached through LocalActivityManager.startActivity ->
   * ActivityThread.startActivityNow) calls this with ActivityThread.mSystemContext, which is null
   * under Robolectric, and then asks IPackageManager.getSdkSandboxPackageName(), which Robolectric
   * does not support. Our activities are never SDK-sandbox activities.
   */
  @Implements(
      className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
      isInAndroidSdk = false)
  public static class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
      // Both arguments are ignored. The null context and the unsupported package-manager query
      // inside the real method are never reached, and the launch goes on as an ordinary activity.
      return false;
    }
  }
}
