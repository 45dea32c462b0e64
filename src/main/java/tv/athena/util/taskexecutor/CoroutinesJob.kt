package tv.athena.util.taskexecutor

import kotlinx.coroutines.Job

/**
 * The handle CoroutinesTask.run() returns: the coroutine's job (null when it could not be launched).
 */
class CoroutinesJob(val job: Job?)
