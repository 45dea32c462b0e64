package gs.template.edit.videoeditor;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import gs.template.common.network.http.HttpDataRequestHolder;

/**
 * A page of the editor that runs requests: the requests handed to post() are cancelled when the
 * page is destroyed.
 */
public class VEBaseFragment extends Fragment {

    private final List<HttpDataRequestHolder<?>> requests = new ArrayList<>();

    public void post(HttpDataRequestHolder<?> request) {
        if (request != null) {
            requests.add(request);
        }
    }

    @Override
    public void onDestroy() {
        for (HttpDataRequestHolder<?> request : requests) {
            request.cancel();
        }
        requests.clear();
        super.onDestroy();
    }
}
