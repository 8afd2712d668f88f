package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.velvovik.internal.EventHolder
import com.velvovik.internal.content.screen.ScreenAdBreakHelper
import com.velvovik.mediation.ContextService
import java.lang.ref.WeakReference

/**
 * The application and the foreground activity. Once it has the application it follows the
 * activity lifecycle: each activity that comes to the front is told to [ScreenAdBreakHelper] and
 * the screen-ad registry, and the app counts as paused while none of its activities is started.
 */
internal class ContextServiceImpl : ContextService, Application.ActivityLifecycleCallbacks {

    /** The foreground activity, held weakly. */
    val activityHolder = EventHolder<Activity>(null)

    /**
     * Written under the lock but read without it by the early check in setContext and by the
     * getters, so it must stay volatile.
     */
    @Volatile
    private var app: Application? = null

    /**
     * Counts activities that have started and not yet stopped. It is reset when a new application
     * is followed, because the old one's activities are no longer reported.
     */
    private var startedCount = 0

    /** Set when the last started activity stops, cleared when one starts again. */
    @Volatile
    var isAppPaused = false
        private set

    /**
     * Set by the first start after a pause and cleared by the next resume, so only one resume
     * reports a return to the app.
     */
    private var isReturning = false

    /**
     * Takes the application from [context] (a new application replaces the one followed so far),
     * and the activity when [context] is one.
     */
    fun setContext(context: Context) {
        // The activity is taken before the early returns, so it is updated even when the
        // application is already followed.
        if (context is Activity) activityHolder.reference = WeakReference(context)
        val application = context.applicationContext as? Application
            ?: (context as? Activity)?.application
            ?: return
        // An unlocked check skips the lock in the common case. The check under the lock keeps two
        // threads from registering the callbacks twice.
        if (app === application) return
        synchronized(this) {
            if (app === application) return
            // The old application is unregistered first; otherwise stops from both would change
            // one count.
            app?.unregisterActivityLifecycleCallbacks(this)
            app = application
            startedCount = 0
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun getActivity(): Activity {
        return getActivityOrNull() ?: throw ActivityNotFoundException("No foreground activity")
    }

    override fun getActivityOrNull(): Activity? = activityHolder.reference?.get()

    override fun getContext(): Context = getActivityOrNull() ?: getApplication()

    override fun getApplication(): Application {
        return app ?: throw IllegalStateException("Application context not found")
    }

    override fun getApplicationOrNull(): Application? = app

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityHolder.reference = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && isAppPaused) {
            isAppPaused = false
            isReturning = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
        activityHolder.reference = WeakReference(activity)
        try {
            ScreenAdBreakHelper.onActivityChanged(activity)
        } catch (e: Throwable) {
            Log.println(Log.WARN, "CAS.AI", "Service: Activity changed: $e")
        }
        // The flag is read and cleared before the registry call, so an exception there cannot make
        // a later resume count as a return.
        val isAppReturn = isReturning
        isReturning = false
        try {
            ServiceLocator.screenAdRegistry.onActivityChanged(activity, isAppReturn)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "Return to app Ad: Show failed: $e")
        }
        // This runs after the registry call, so the return-to-app ad is started before the
        // postponed loads are posted.
        if (isAppReturn) ServiceLocator.resumePostponedRequests()
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count at zero or above when stops arrive for activities that started
        // before the callbacks were registered.
        if (startedCount > 0) startedCount--
        // A configuration change restarts the activity at once; it is no leave of the app.
        if (startedCount == 0 && !activity.isChangingConfigurations) {
            isAppPaused = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The reference is cleared only when it is this activity, so a newer foreground activity
        // is kept.
        if (activityHolder.reference?.get() === activity) activityHolder.reference = null
    }
}
