/*
 * Base fragment that mirrors BaseActivity's SlyBridge subscription across onCreate and onDestroy.
 * It keeps at most one loading dialog and one toast per fragment, and showing either replaces the
 * previous one. onDestroy dismisses the dialog and disposes the composite disposable when one is
 * set.
 */
package gs.template.edit.videoeditor.component;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxFragment;

import gs.template.edit.R;
import gs.template.edit.videoeditor.dialog.VeLoadingDialog;
import gs.template.util.NetworkUtils;
import gs.template.util.toast.SafetyToastUtil;

import tv.athena.core.sly.SlyBridge;

public class BaseFragment extends RxFragment {

    io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private VeLoadingDialog loadingDialog;
    private Toast mToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlyBridge.INSTANCE.subscribe(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SlyBridge.INSTANCE.unSubscribe(this);
        dismissLoadingDialog();
        unSubscribe();
    }

    // ==========================Loading dialog start============================================

    public synchronized void showLoadingDialog(boolean isCancelable) {
        dismissLoadingDialogInternal();

        if (loadingDialog == null) {
            loadingDialog = new VeLoadingDialog();
            loadingDialog.setCancelOutsize(isCancelable);
        }
        loadingDialog.show(getActivity(), "loading dialog");
    }

    /**
     * Synchronized with showLoadingDialog so a show and a dismiss cannot interleave on the shared
     * field.
     */
    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        dismissLoadingDialogInternal();
    }

    /**
     * dismissAllowingStateLoss avoids an exception after the fragment's state is saved. Nulling
     * the field makes the next show create a new dialog.
     */
    private void dismissLoadingDialogInternal() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismissAllowingStateLoss();
        loadingDialog = null;
    }

    // ==========================Loading dialog end==============================================

    // ==========================Toast start=====================================================

    public void showToastWithGravity(int messageId, int length, boolean center) {
        if (!isResumed()) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = SafetyToastUtil.wrap(Toast.makeText(getContext(), messageId, length));
        if (center) {
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.show();
    }

    public void showToast(int messageId, int length) {
        showToastWithGravity(messageId, length, false);
    }

    public void showShortToast(String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * Follows the same resumed check and single-toast rule as showToastWithGravity, but takes a
     * text message instead of a resource id.
     */
    public void showToastWithDuration(String message, int length) {
        if (!isResumed()) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = SafetyToastUtil.wrap(Toast.makeText(getContext(), message, length));
        mToast.show();
    }

    // ==========================Toast end=======================================================

    public boolean checkNetworkAvailable() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (!networkAvailable) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
        }
        return networkAvailable;
    }

    /**
     * Activity是否可用（未finish且未destroy）
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed();
    }

    public void unSubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
