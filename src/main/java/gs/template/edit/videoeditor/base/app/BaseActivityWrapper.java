/*
 * Builds each editor screen's view tree in code. A vertical root holds the action bar, and under
 * it a frame that takes the subclass layout and fills the rest of the height. Subclass hooks run
 * at fixed points in onCreate, so a subclass fills in screen content by overriding them rather
 * than onCreate. Loading, titles and the request list are helpers kept for the screen's lifetime.
 * onDestroy marks the screen inactive and tears down what it kept.
 */
package gs.template.edit.videoeditor.base.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import gs.template.edit.R;
import gs.template.edit.videoeditor.component.BaseActivity;
import gs.template.util.widget.AppActionbar;
import io.reactivex.disposables.Disposable;

/**
 * Activity base of the editor screens: it wraps the layout of getLayoutId() under an
 * AppActionbar (back goes to goBack(); the title area holds the title action_bar_title_tv and the
 * subtitle sub_title_tv), sets up the immersion bar, then runs the hooks
 * initActionbar, initViews, initObservers and prepareMaterial in that order, after the route's
 * extras were injected into the screen's @Autowired fields. Requests handed to
 * post() are disposed with the screen.
 */
public abstract class BaseActivityWrapper extends BaseActivity {

    public static final String TAG = "BaseActivityWrapper";

    private AppActionbar appActionbar;
    private ImmersionBar immersionBar;
    private View loadingView;
    /**
     * Set in onDestroy and read by isActive().
     */
    private boolean destroyed = false;
    /**
     * Holds whatever post() receives; only Disposable entries are disposed at destroy, and the
     * rest are just dropped.
     */
    private final List<Object> requests = new ArrayList<>();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity already finishing after super.onCreate builds no layout, runs no hooks and
        // leaves immersionBar null.
        if (isFinishing()) {
            return;
        }
        // Injection runs before any hook, so @Autowired fields are filled when initViews and
        // prepareMaterial read them.
        ARouter.getInstance().inject(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appActionbar = new AppActionbar(this);
        root.addView(appActionbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        // A height of 0 with weight 1 makes the content take all height below the action bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        appActionbar.setLeftIcon(R.drawable.actionbar_arrow_selector, v -> goBack());
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        // The ids let setActionbarTitle and subclasses find these views later with findViewById.
        title.setId(R.id.action_bar_title_tv);
        title.setSingleLine(true);
        titles.addView(title);
        TextView subTitle = new TextView(this);
        subTitle.setId(R.id.sub_title_tv);
        subTitle.setSingleLine(true);
        // The subtitle stays hidden until a subclass makes it visible.
        subTitle.setVisibility(View.GONE);
        titles.addView(subTitle);
        appActionbar.getTitleLayout().addView(titles, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        immersionBar = ImmersionBar.with(this);
        // The subclass adjusts the bar before init(), so its settings are the ones applied.
        initImmersionBar(immersionBar);
        immersionBar.init();

        // Hook order: action bar, views, observers, then material preparation, so preparation can
        // rely on the views and observers already being set up.
        initActionbar(appActionbar);
        initViews(savedInstanceState);
        initObservers();
        prepareMaterial();
    }

    protected void initImmersionBar(ImmersionBar immersionBar) {
    }

    protected void initActionbar(AppActionbar actionbar) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initObservers() {
    }

    protected void prepareMaterial() {
    }

    /**
     * Not called by onCreate; subclasses call it themselves when needed.
     */
    protected void initData() {
    }

    /**
     * Also not called by onCreate.
     */
    protected void initChooseItems() {
    }

    public AppActionbar getAppActionbar() {
        return appActionbar;
    }

    public void setActionbarTitle(String title) {
        // A null result (no title view found) is skipped rather than failing.
        TextView titleView = findViewById(R.id.action_bar_title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void updateTitle(String title) {
        setActionbarTitle(title);
    }

    /**
     * A spinner over the content until hideLoading().
     */
    public void showLoading() {
        // The spinner is made once and added to android.R.id.content, the parent of root, so it
        // sits centred over both the action bar and the content.
        if (loadingView == null) {
            ProgressBar bar = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(bar, params);
            loadingView = bar;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isActive() {
        // Turns false as soon as onDestroy starts, or while the activity is finishing.
        return !destroyed && !isFinishing();
    }

    /**
     * Keeps a running request so that it ends with the screen.
     */
    public void post(Object request) {
        // Null is ignored; the same request posted twice is kept twice.
        if (request != null) {
            requests.add(request);
        }
    }

    /**
     * Subclasses may override the back arrow's action; closePage() always just finishes.
     */
    protected void goBack() {
        finish();
    }

    public void closePage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Marked first so isActive() is already false while requests are being disposed.
        destroyed = true;
        for (Object request : requests) {
            if (request instanceof Disposable) {
                ((Disposable) request).dispose();
            }
        }
        requests.clear();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
    }
}
