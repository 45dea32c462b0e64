package gs.template.util.retrofithttpclient.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hears the end of a file download: onSuccess with the result or onFailure with the error.
 */
abstract class FileCallbackObserver<T : Any> : Observer<T> {

    abstract fun onSuccess(result: T)

    abstract fun onFailure(e: Throwable)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        onFailure(e)
    }

    override fun onComplete() {
    }
}
