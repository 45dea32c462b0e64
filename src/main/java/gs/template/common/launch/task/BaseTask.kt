/*
 * Wraps the subclass's run so that state() reports 1 while it executes and 2 before and after.
 */
package gs.template.common.launch.task

import android.content.Context

abstract class BaseTask : Task {

    // 1: 执行中, 2: 空闲或已结束
    private var state: Int = 2
    override fun start(context: Context) {
        state = 1
       System.currentTimeMillis()
        run(context)
        System.currentTimeMillis()
        // If run throws, this line is skipped and state stays 1.
        state = 2
        state()
    }

    override fun name(): String {
        return this::class.java.simpleName
    }

    override fun state(): Int = state

    abstract fun run(context: Context)
}
