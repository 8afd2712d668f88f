package com.velvovik.internal

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

internal object PackageInfoResolver {

    /**
     * The manifest entry of the activity; an activity the package manager does not know gets an
     * empty entry (standard launch mode).
     */
    @JvmStatic
    fun getActivityInfo(activity: Activity, flags: Int): ActivityInfo {
        return try {
            activity.packageManager.getActivityInfo(activity.componentName, flags)
        } catch (e: PackageManager.NameNotFoundException) {
            // The blank entry keeps default field values, so callers never see the exception.
            ActivityInfo()
        }
    }
}
