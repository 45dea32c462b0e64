package gs.template.edit.videoeditor.export;

import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Receives the course of an export: its start (with the handle to stop it), progress in percent,
 * and the result. exportVideo is called with the made file, its gains and how long the export took
 * (seconds); by default it hands the file to onSuccess.
 */
public abstract class ExportCallback<T> {

    public ExportCallback() {
    }

    public void onSubscribe(Disposable disposable) {
    }

    public void onProgress(int progress) {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Throwable throwable) {
    }

    public void exportVideo(T result, Map gainMap, double exportCostTime) {
        onSuccess(result);
    }
}
