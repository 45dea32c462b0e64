/*
 * Forwards countdown events to the record fragment, either starting recording or removing the
 * countdown overlay.
 */
package gs.template.edit.videoeditor.record

class CountDownCallback(
        private val countdownFragment: CountdownFragment,
        private val recordFragment: EffectRecordFragment
) : CountdownFragment.CountDownListener {
    override fun onCountDown() {
        recordFragment.startRecording()
    }

    override fun onRestoreUI() {
        recordFragment.isWaitingForStopCompletion.set(false)
        // commitAllowingStateLoss keeps the removal from throwing if the fragment state is already
        // saved.
        recordFragment.fragmentManager?.beginTransaction()?.remove(countdownFragment)?.commitAllowingStateLoss()
    }
}
