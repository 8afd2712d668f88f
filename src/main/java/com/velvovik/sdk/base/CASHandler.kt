package com.velvovik.sdk.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The library's threads: the app's main thread, one worker thread that runs the library's own
 * state changes in order ([post]), and a pool of IO threads for network and disk work ([postIO]).
 * Delayed tasks return a [CASJob] that can be cancelled until it runs.
 */
object CASHandler {

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val workerHandler: Handler by lazy {
        // A single thread, so tasks posted here run one at a time in posting order.
        val thread = HandlerThread("CAS.AI")
        thread.start()
        Handler(thread.looper)
    }

    private val ioExecutor: ExecutorService by lazy {
        // Daemon threads do not keep the process alive. The cached pool reuses idle threads and
        // starts new ones as needed.
        Executors.newCachedThreadPool { task ->
            Thread(task, "CAS.AI.IO").apply { isDaemon = true }
        }
    }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs the task on the main thread, after the tasks already queued there. */
    fun main(task: Runnable) {
        mainHandler.post(task)
    }

    fun main(delayMillis: Int, task: Runnable): CASJob = schedule(mainHandler, delayMillis, task)

    /** Runs the task on the worker thread, after the tasks already queued there. */
    fun post(task: Runnable) {
        workerHandler.post(task)
    }

    fun post(delayMillis: Int, task: Runnable): CASJob = schedule(workerHandler, delayMillis, task)

    fun postIO(task: Runnable) {
        ioExecutor.execute(task)
    }

    /**
     * Runs the task on the worker thread and waits up to [timeoutMillis] for its result; null when
     * the time runs out. On the worker thread itself the task runs at once.
     */
    fun <T> await(timeoutMillis: Long, task: () -> T): T? {
        // Posting from the worker thread and then waiting on it would block the thread on its own
        // queue until the timeout.
        if (Looper.myLooper() == workerHandler.looper) return task()
        val future = FutureTask(Callable { task() })
        workerHandler.post(future)
        return try {
            future.get(timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            // This keeps a still-queued task from starting, but does not interrupt one already
            // running.
            future.cancel(false)
            null
        } catch (e: ExecutionException) {
            // Rethrows what the task itself threw, not the ExecutionException wrapper.
            throw e.cause ?: e
        }
    }

    /** A task that is not a job itself is wrapped in one, so the caller can cancel it. */
    private fun schedule(handler: Handler, delayMillis: Int, task: Runnable): CASJob {
        // A CASJob is posted as itself, so its own cancelJob can remove it from the handler.
        val job = task as? CASJob ?: DelayedJob(task)
        job.jobHandler = handler
        handler.postDelayed(job, delayMillis.toLong())
        return job
    }

    private class DelayedJob(private val task: Runnable) : CASJob {
        @Volatile
        override var jobHandler: Handler? = null

        override fun cancelJob() {
            jobHandler?.removeCallbacks(this)
            jobHandler = null
        }

        override fun isJobActive(): Boolean = jobHandler != null

        override fun run() {
            // A cancel that lands after the post leaves jobHandler null, so the task is skipped.
            if (jobHandler == null) return
            jobHandler = null
            task.run()
        }
    }
}
