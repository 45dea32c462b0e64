package gs.template.edit.videoeditor.component;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gs.template.util.NetworkUtils;
import gs.template.util.share.DialogLinkManager;

/**
 * A fragment of a list page: loading, no-data and empty states shown over its content, its dialogs, network checks,
 * and the host's call when its page is selected.
 */
public class BaseLinkFragment extends BaseFragment {

    private DialogLinkManager dialogLinkManager;
    private View statusView;

    public void showLoading() {
        showLoadingDialog(true);
    }

    public synchronized void hideLoading() {
        dismissLoadingDialog();
    }

    public DialogLinkManager getDialogLinkManager() {
        if (dialogLinkManager == null) {
            dialogLinkManager = new DialogLinkManager(getActivity());
        }
        return dialogLinkManager;
    }

    /**
     * A status (picture over text) on top of root; a tap reloads (getReloadClickListener).
     */
    public void showNoDataView(View root, int drawableRes, String text) {
        showStatus(root, drawableRes, text, getReloadClickListener());
    }

    /**
     * A status (picture over text) on top of root (the fragment's view when null).
     */
    public void showEmptyView(View root, int drawableRes, String text) {
        showStatus(root, drawableRes, text, null);
    }

    public View.OnClickListener getReloadClickListener() {
        return getLoadListener();
    }

    public View.OnClickListener getLoadListener() {
        return null;
    }

    public void hideStatus() {
        hideStatusView();
    }

    public void hideStatusView() {
        if (statusView != null && statusView.getParent() instanceof ViewGroup) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        statusView = null;
    }

    /**
     * Called by the host when this fragment's page is selected.
     */
    public void onSelected(int position) {
    }

    /**
     * False (with a toast) when there is no network.
     */
    public boolean checkNetwork() {
        return checkNetworkAvailable();
    }

    public boolean isUploadAllowed() {
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    /**
     * Before a list is shown again: the status shown over the old one goes.
     */
    public void clearMusicList() {
        hideStatusView();
    }

    private void showStatus(View root, int drawableRes, String text, View.OnClickListener listener) {
        hideStatusView();
        View parent = root != null ? root : getView();
        if (!(parent instanceof ViewGroup) || getContext() == null) {
            return;
        }
        TextView status = new TextView(getContext());
        status.setGravity(Gravity.CENTER);
        status.setText(text);
        status.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        status.setOnClickListener(listener);
        ((ViewGroup) parent).addView(status, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = status;
    }
}
