/*
 * Wraps a scope-taking heavy function in a CoroutinesTask, without running it here.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

fun <T> heavy(heavyFunction: (CoroutineScope) -> T): CoroutinesTask<T> {
    return CoroutinesTask(heavyFunction)
}
