/*
 * Abstract base for fragments that are also a ClickTarget: the owner injects a
 * View.OnClickListener through setClickListener, and showNetworkError shows a short
 * network-unavailable toast built from the app-wide context, not the fragment's.
 */
package gs.template.edit.videoeditor.component;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import gs.template.edit.R;
import gs.template.util.BasicConfig;
import gs.template.util.toast.SafetyToastUtil;

public abstract class AbsStatusFragment extends Fragment implements ClickTarget {

    protected View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * 弹出网络不可用的toast
     */
    public void showNetworkError() {
        SafetyToastUtil.wrap(Toast.makeText(
                BasicConfig.getInstance().getAppContext(),
                R.string.str_network_not_capable,
                Toast.LENGTH_SHORT)).show();
    }
}
