/*
 * Its run body is empty, so starting it only changes the inherited state.
 */
package gs.template.common.launch.task.applicationio

import android.content.Context

class PushTask : BaseApplicationIOTask() {
    override fun run(context: Context) {
    }
}
