package io.flutter.plugin.platform;

import android.content.Context;

import unnamed.MatchBannerSupport;

/** Part of the Flutter engine stand-in: builds the native view of one platform view type. */
public interface PlatformViewFactory {
    MatchBannerSupport create(Context context, int viewId, Object args);
}
