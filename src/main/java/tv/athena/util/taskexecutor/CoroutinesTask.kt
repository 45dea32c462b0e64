/*
 * Runs a caller-supplied block as a GlobalScope coroutine on a chosen dispatcher, optionally after
 * a delay, and hands its result or exception to callbacks on the main dispatcher. Call runOn,
 * onError and onResponse before run or runDelay, because the launched coroutine reads those fields
 * when it executes. The returned CoroutinesJob wraps the launched Job.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 用Coroutines实现的TaskExecutor
 */
class CoroutinesTask<T>(private val mHeavyFunction: CoroutineScope.() -> T) : CoroutineScope by GlobalScope {

    companion object {
        @JvmField
        val UI: CoroutineContext = Dispatchers.Main
        @JvmField
        val BG: CoroutineContext = Dispatchers.Default
    }

    private var onErrorHandler: ((Throwable) -> Unit)? = null
    private var onResponseHandler: ((T) -> Unit)? = null
    private var errorContext: CoroutineContext = UI
    /**
     * Copies errorContext at construction, so responses are also delivered on the main dispatcher,
     * and no setter changes either field.
     */
    private var responseContext: CoroutineContext = errorContext
    private var runContext: CoroutineContext = BG


    /**
     * 定义方法在哪里执行，例如 UI/BG
     */
    fun runOn(contextType: CoroutineContext): CoroutinesTask<T> {
        runContext = contextType
        return this
    }

    /**
     * 监听任务执行中抛出的异常
     */
    fun onError(onError: (Throwable) -> Unit): CoroutinesTask<T> {
        this.onErrorHandler = onError
        return this
    }

    /**
     * 监听执行结果
     */
    fun onResponse(onResponse: (T) -> Unit): CoroutinesTask<T> {
        this.onResponseHandler = onResponse
        return this
    }

    /**
     * 在限定线程中执行任务
     */
    fun run(): CoroutinesJob {
        return runDelay(0)
    }

    /**
     * 在限定线程中延时执行任务
     */
    fun runDelay(time: Long): CoroutinesJob {

        var job: Job? = null
        try {
            job = launch(runContext) {
                if (isActive) {
                    // With the default runContext, the wait happens on the background dispatcher;
                    // run passes zero, so the block starts without waiting.
                    delay(time)
                    try {
                        val response = mHeavyFunction()
                        onResponseHandler?.let {
                            // The result is handed to a separate coroutine, so the handler runs on
                            // responseContext rather than runContext.
                            launch(responseContext) { it.invoke(response) }
                        }

                    } catch (e: Exception) {
                        onErrorHandler?.let {
                            if (launch(errorContext) { it.invoke(e) } == null) {
                                launch(UI) {
                                    throw e
                                }
                            }
                        } ?: let {
                            // With no error handler, the exception is rethrown inside a new
                            // main-dispatcher coroutine instead of being dropped.
                            launch(UI) {
                                throw e
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Same routing as inside the coroutine, but for an exception thrown by launch itself;
            // job then stays null.
            onErrorHandler?.let {
                if (launch(errorContext) { it.invoke(e) } == null) {
                    launch(UI) {
                        throw e
                    }
                }
            } ?: let {
                launch(UI) {
                    throw e
                }
            }
        }

        // job is null here only when launch threw.
        return CoroutinesJob(job)
    }

}
