package com.velvovik.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object CASUtilities {

    /**
     * True when this process is the app's main process, the one named as the package. A process
     * whose name cannot be read counts as the main one.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context) ?: return true
        return processName == context.packageName
    }

    private fun getProcessName(context: Context): String? {
        // Application.getProcessName exists from API 28. An empty name falls through to the
        // running process list.
        if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()?.let { if (it.isNotEmpty()) return it }
        }
        return try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val pid = Process.myPid()
            manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        } catch (e: Throwable) {
            null
        }
    }
}
