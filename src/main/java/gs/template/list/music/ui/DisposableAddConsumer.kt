/*
 * Collects each upload subscription into the fragment's shared CompositeDisposable, first
 * replacing that container with a fresh one if a cancel has already disposed it, so later uploads
 * can still be cancelled.
 */
package gs.template.list.music.ui

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 添加Disposable到容器中以便于管理
 */
class DisposableAddConsumer(private val fragment: LocalMusicSelectFragment) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        if (fragment.uploadDisposals.isDisposed) {
            fragment.uploadDisposals = CompositeDisposable()
        }
        fragment.uploadDisposals.add(disposable)
    }
}
