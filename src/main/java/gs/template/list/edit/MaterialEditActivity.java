/*
 * Hosts the material editing screen. It gets a MaterialItem either from a serialized "detail"
 * extra or by fetching it over HTTP by "bi_id". It then publishes the item to the
 * EffectRecordModel and MaterialEditModel view models, the static itemHolder and the action bar,
 * and shows one MaterialEditBaseFragment in the header container. Later events can replace the
 * current item: a new intent with a different id, an EffectSelectEvent from the message bus, or a
 * network callback. The scroll offset of the edit scroll view is forwarded to the fragment when it
 * implements IWatchActivityScroll. A fast rightward fling closes the page.
 */
package gs.template.list.edit;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.ycloud.common.ModelLoader;

import gs.template.common.network.http.HttpMasterV2;
import gs.template.common.network.http.callback.HttpCallback;
import gs.template.common.network.http.respon.ErrorResponse;
import gs.template.common.network.util.CachePolicy;
import gs.template.common.network.util.DataFrom;
import gs.template.edit.videoeditor.MaterialEditModel;
import gs.template.edit.videoeditor.base.app.BaseActivityWrapper;
import gs.template.edit.videoeditor.component.camera.EffectSelectEvent;
import gs.template.edit.videoeditor.component.camera.MaterialItemInfo;
import gs.template.edit.videoeditor.pojo.MakeButtonStatus;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.edit.videoeditor.record.EffectRecordModel;
import gs.template.edit.videoeditor.record.RecordState;
import gs.template.edit.videoeditor.widget.MakeButton;
import gs.template.list.R;
import gs.template.list.edit.marker.FragmentExitEvent;
import gs.template.list.edit.net.MaterialItemRequest;
import gs.template.list.edit.state.MaterialEditState;
import gs.template.list.widget.MultiStatusView;
import gs.template.share.events.ExitEvent;
import gs.template.share.events.FinishEvent;
import gs.template.util.IWatchActivityScroll;
import gs.template.util.ScreenUtils;
import gs.template.util.ScrollObserver;
import gs.template.util.log.MLog;
import gs.template.util.taskexecutor.YYTaskExecutor;
import gs.template.util.toast.NorToast;
import gs.template.util.toast.SafetyToastUtil;
import gs.template.util.toast.ToastUtil;
import gs.template.util.widget.AppActionbar;
import gs.template.util.widget.ExNestedScrollView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mt.service.billing.IBillingProxyService;

import tv.athena.annotation.MessageBinding;
import tv.athena.klog.api.Logger;

/**
 * The Autowired fields are keyed bi_id, position, from and tabtype. launch() writes different
 * extra keys such as list_position, from_flag and exe_key_tab_type, and prepareMaterial reads
 * those keys.
 */
@Route(path = "/templatelist/domake")
public class MaterialEditActivity extends BaseActivityWrapper
        implements ViewTreeObserver.OnGlobalLayoutListener, ScrollObserver {

    public interface Marker {
    }

    @Autowired(name = "bi_id")
    String biId;

    @Autowired(name = "position")
    int listPosition;

    @Autowired(name = "from")
    int mFromFlag;

    /**
     * Starts as an empty string and is replaced only when the intent carries exe_key_tab_type.
     */
    @Autowired(name = "tabtype")
    String tabType = "";

    /**
     * Both output paths survive activity recreation through onSaveInstanceState and
     * onRestoreInstanceState, under extra_output_camera and extra_output_crop.
     */
    private String cameraOutputPath;
    private String cropOutputPath;

    protected MaterialItem materialItem;
    /**
     * Set back to false by clearPending().
     */
    boolean pendingFlag = false;
    boolean isRequested = false;
    boolean consumed = false;

    private MultiStatusView statusView;
    private TextView subTitleView;
    private View contentView;
    private GestureDetector mGestureDetector;
    /**
     * Static, so every instance of this activity shares it, and other code can reach it through
     * getItemHolder(). onDestroy of any instance sets its item to null.
     */
    private static final MaterialEditState itemHolder = new MaterialEditState();
    private MaterialEditBaseFragment currentFragment;
    /**
     * The container that showFragment replaces with the edit fragment.
     */
    private static final int headerLayoutId = R.id.header_layout;
    private ExNestedScrollView editScrollView;
    private VelocityTracker mVelocityTracker;
    private ViewGroup pullToRefreshLayout;

    /**
     * True when the fetched item's type contains "GIF". For example, a type of "GIF_X" gives true,
     * while null or "VIDEO" gives false.
     */
    protected boolean isGif = false;

    private long pendingId = -1;

    /**
     * Read from ext_push_id in onNewIntent. When it is positive, mFromFlag and sourceFrom are both
     * forced to 33, both there and in prepareMaterial.
     */
    long pushId = 0;
    int sourceFrom;

    /**
     * Same as launch() with isMvMaster and isNeedAutoDownload both false.
     */
    public static void launchDefault(Context context, MaterialItem item, int pos, int fromFlag, String tabType) {
        MaterialEditActivity.launch(context, item, pos, fromFlag, tabType, false, false);
    }

    public static void launch(
            Context context,
            MaterialItem item,
            int pos,
            int fromFlag,
            String tabType,
            Boolean isMvMaster,
            Boolean isNeedAutoDownload) {
        // fromFlag is written under both from_flag and source_from, so a fresh launch starts with
        // mFromFlag equal to sourceFrom.
        Intent intent = new Intent(context, MaterialEditActivity.class);
        intent.putExtra("detail", item);
        intent.putExtra("from_flag", fromFlag);
        intent.putExtra("source_from", fromFlag);
        intent.putExtra("list_position", pos);
        intent.putExtra("exe_key_tab_type", tabType);
        intent.putExtra("ext_key_is_mvmaster", isMvMaster);
        intent.putExtra("auto_download_resource", isNeedAutoDownload);
        context.startActivity(intent);
    }

    @Override
    protected void initImmersionBar(ImmersionBar immersionBar) {
        super.initImmersionBar(immersionBar);
        immersionBar.navigationBarWithKitkatEnable(false);
    }

    /**
     * Gives other classes the shared item and list position without a reference to an activity
     * instance.
     */
    public static MaterialEditState getItemHolder() {
        return itemHolder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi_material_edit_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Read before biId is touched, so the comparison below sees the previously loaded id.
        String id = intent.getStringExtra("bi_id");
        listPosition = intent.getIntExtra("list_position", 0);
        pushId = intent.getLongExtra("ext_push_id", 0);

        if (pushId > 0) {
            mFromFlag = 33;
            sourceFrom = 33;
        } else {
            // from_flag falls back to the current mFromFlag, but source_from falls back to 99, not
            // to the previous sourceFrom.
            mFromFlag = intent.getIntExtra("from_flag", this.mFromFlag);
            sourceFrom = intent.getIntExtra("source_from", 99);
        }

        // When biId was never set but an item is loaded, the id is taken from the item. Reopening
        // the same material then compares equal and does not trigger a reload.
        if (materialItem != null && biId == null) {
            biId = materialItem.getBiIdOrMateriaId();
        }

        // Only a non-null id that differs from biId reloads. The current item, the model's item
        // and collectionInfo are cleared before the fetch. For example, with biId "a", an intent
        // with "a" skips this block and only updates the flags and scroll; an intent with "b"
        // fetches "b".
        if (id != null && !id.equals(biId)) {
            biId = id;
            materialItem = null;
            editModel.setMaterialItem(null);
            collectionInfo = null;
            loadFromIntent(intent);
        }

        // An existing local-video fragment is updated in place: its arguments get the new flags,
        // and updateSource passes mFromFlag on.
        if (currentFragment instanceof MaterialLocalVideoEditFragment) {
            currentFragment.getArguments().putInt("from_flag", mFromFlag);
            currentFragment.getArguments().putInt("source_from", sourceFrom);
            ((MaterialLocalVideoEditFragment) currentFragment).updateSource(0, mFromFlag);
        }
        // Every new intent returns the edit page to the top.
        editScrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        pullToRefreshLayout = (ViewGroup) findViewById(R.id.pull_to_refresh_framelayout);
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title_tv);
        actionBarTitle.setTypeface(null, Typeface.BOLD);
        actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subTitleView = (TextView) findViewById(R.id.sub_title_tv);

        editScrollView = (ExNestedScrollView) findViewById(R.id.edit_srcollview);
        contentView = findViewById(android.R.id.content);
        // Keeps editModel's content height in step with layout passes through onGlobalLayout;
        // onDestroy removes this listener.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Restores the material list that onSaveInstanceState stored under recommend_list, so it
        // survives recreation without a refetch.
        if (savedInstanceState != null && savedInstanceState.getSerializable("recommend_list") != null) {
            List<MaterialItemInfo> savedList = (List<MaterialItemInfo>) savedInstanceState.getSerializable("recommend_list");
            recordModel.getMaterialList().setValue(savedList);
        }

        statusView = (MultiStatusView) findViewById(R.id.reload_view);
        statusView.setStatus(2);
        statusView.setErrorImage(R.drawable.search_network_error);
        // Tapping the error view retries the load from the current intent. With no bi_id extra,
        // loadFromIntent finishes the activity instead.
        statusView.setOuterOnClickListener(v -> loadFromIntent(getIntent()));
        ViewGroup adContainer = (ViewGroup)findViewById(R.id.ad_container);
        // When no billing service is registered, nothing is observed and the ad container keeps
        // its layout visibility.
        IBillingProxyService iBillingProxyService = tv.athena.core.axis.Axis.Companion.getService(IBillingProxyService.class);
        if(null != iBillingProxyService) iBillingProxyService.getIsPurchasedLiveData().observe(this, aBoolean -> hideAdIfPurchased(adContainer, aBoolean));
    }

    /**
     * Hides the ads only on an explicit true. Null or false leaves the visibility unchanged, so
     * once hidden the container stays hidden for this activity.
     */
    private static void hideAdIfPurchased(ViewGroup adContainer, Boolean aBoolean) {
        if(null != aBoolean && aBoolean && null != adContainer) adContainer.setVisibility(View.GONE);
    }

    @Override
    public void initObservers() {
        // Setting any listener marks the view clickable, so taps on this layout are consumed here
        // even though the handler is empty.
        pullToRefreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        recordModel.getRecordState().observe(this, state -> {
            updateRecordState(state);
        });

        editScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onEditScroll(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    /**
     * Zero equals View.VISIBLE. Only RECORDING hides the back and title areas, and it uses
     * INVISIBLE so the action bar keeps its layout space.
     */
    private void updateRecordState(RecordState state) {
        int visibility = 0;
        if (state == RecordState.RECORDING) {
            visibility = View.INVISIBLE;
        }
        getAppActionbar().getLeftLayout().setVisibility(visibility);
        getAppActionbar().getTitleLayout().setVisibility(visibility);
    }

    /**
     * scrollOffset tracks the scroll view's Y and scrollPosition comes from
     * ScrollObserver.onScroll. screenHeight is fetched once, lazily, in dispatchScroll.
     */
    private int scrollOffset = 0;
    private int scrollPosition = 0;
    private int screenHeight = 0;

    /**
     * Only the vertical position is kept; the other deltas are ignored.
     */
    private void onEditScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrollOffset = scrollY;
        dispatchScroll();
    }

    /**
     * On a FinishEvent the page jumps to the top, both scroll values are zeroed, and the fragment
     * is told the offset is 0.
     */
    @MessageBinding
    public void serverShareBack(FinishEvent event) {
        Logger.w("MaterialEditActivity", "serverShareBack $event");
        if (editScrollView != null) {
            editScrollView.scrollTo(0, 0);
        }
        scrollOffset = 0;
        scrollPosition = 0;
        dispatchScroll();
    }

    /**
     * Stores the observer's position and re-dispatches. The value sent to the fragment is still
     * scrollOffset.
     */
    @Override
    public void onScroll(int pos) {
        scrollPosition = pos;
        dispatchScroll();
    }

    /**
     * The fragment receives only the vertical pixel offset from the scroll view. The display
     * height is read on the first dispatch that finds it non-positive and cached after that.
     */
    private void dispatchScroll() {
        int offset = scrollOffset;
        int pos = scrollPosition;
        if (currentFragment != null && currentFragment instanceof IWatchActivityScroll) {
            ((IWatchActivityScroll) currentFragment).onScroll(offset);
        }

        if (screenHeight <= 0) {
            screenHeight = ScreenUtils.getDisplay(this).getHeight();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ScreenUtils.getInstance().init(this);
        // Subscribed before super.onCreate so bus events can reach the binder during setup;
        // unsubscribed after super.onDestroy.
        tv.athena.core.sly.Sly.Companion.subscribe(this);
        // Both view models are assigned before super.onCreate, so they already exist for any setup
        // the base class runs from it. Each is scoped to this activity.
        recordModel = ViewModelProviders.of(this).get(EffectRecordModel.class);
        editModel = ViewModelProviders.of(this).get(MaterialEditModel.class);
        super.onCreate(savedInstanceState);

        // Uses whatever isMvMaster holds at this point. It starts false and is set from
        // ext_key_is_mvmaster by prepareMaterial.
        if(isMvMaster){
            overridePendingTransition(R.anim.slide_enter_from_bottom_fast, R.anim.activity_anim_null);
        }else {
            overridePendingTransition(R.anim.slide_enter_from_right, R.anim.activity_anim_null);
        }
        // Obtained from the pool here and recycled in onDestroy.
        mVelocityTracker = VelocityTracker.obtain();
        // dispatchTouchEvent calls the detector without a null check, so it is built during
        // onCreate.
        initGestureDetector();

        // Low storage only shows a warning; the page still opens.
        if (!this.hasEnoughStorage()) {
            Toast toast = Toast.makeText(this.getApplicationContext(),
                    this.getString(R.string.low_space_warning), Toast.LENGTH_SHORT);
            SafetyToastUtil.wrap(toast).show();
        }

        // The model path is absolute, inside the app's private files directory.
        String modelPathPrefix = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        String[] apps = new String[]{modelPathPrefix + "venus_hair.vnmodel"};
        ModelLoader.getInstance().loadModels(apps);
    }

    /**
     * Free space is block size times available blocks, computed in long so large volumes do not
     * overflow. The threshold is 200 MiB, or 209,715,200 bytes. For example, 4,096-byte blocks
     * times 50,000 available gives 204,800,000, so the result is false.
     */
    protected boolean hasEnoughStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long availableStorage = blockSize * availableBlocks;
        boolean ret = availableStorage >= (200 * 1024 * 1024);
        MLog.debug("MaterialEditActivity", "isInternalStorageReady():" + ret + ", availableStorage = " + availableStorage);
        return ret;
    }

    @Override
    public void prepareMaterial() {
        resetState();
        Intent intent = getIntent();
        // Each value is read only when its extra is present, so defaults and earlier values
        // survive otherwise.
        if (intent.hasExtra("from_flag")) {
            mFromFlag = intent.getIntExtra("from_flag", mFromFlag);
        }
        if (intent.hasExtra("source_from")) {
            sourceFrom = intent.getIntExtra("source_from", sourceFrom);
        }
        // pushId is assigned in onNewIntent. A positive value overrides both flags read above.
        if (pushId > 0) {
            mFromFlag = 33;
            sourceFrom = 33;
        }
        if (intent.hasExtra("list_position")) {
            listPosition = intent.getIntExtra("list_position", 0);
        }

        if (intent.hasExtra("exe_key_tab_type")) {
            tabType = intent.getStringExtra("exe_key_tab_type");
        }
        // Re-read on every call and defaults to false. editModel is only ever switched on here,
        // never back off.
        isMvMaster = intent.getBooleanExtra("ext_key_is_mvmaster", false);
        if (isMvMaster) {
            editModel.setMvMaster(true);
        }
        itemHolder.setPosition(listPosition);
        // The order of precedence is as follows. A non-null detail item shows immediately. A
        // detail extra holding null, or a bi_id without detail, fetches by id. Neither extra
        // finishes the activity.
        boolean hasDetail = intent.hasExtra("detail");
        if (hasDetail) {
            MaterialItem item = (MaterialItem) intent.getSerializableExtra("detail");

            if (item != null) {
                itemHolder.setItem(item);
                setActionbarTitle(item.biName == null ? "" : item.biName);
                dispatchMaterialItem(item);
                refreshAuthor();
            } else {
                loadFromIntent(intent);
            }
        } else if (intent.hasExtra("bi_id")) {
            loadFromIntent(intent);
        } else {
            finish();
        }
    }

    /**
     * Boxed, so that launch() and prepareMaterial can pass and store the extra as a Boolean
     * object.
     */
    Boolean isMvMaster = false;
    /**
     * Written by FocusChangeListener.
     */
    boolean hasFocus;

    private void resetState() {
    }

    public void refreshState() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            cameraOutputPath = savedInstanceState.getString("extra_output_camera");
            cropOutputPath = savedInstanceState.getString("extra_output_crop");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("extra_output_camera", this.cameraOutputPath);
            outState.putString("extra_output_crop", this.cropOutputPath);
            // The cast needs the held list to be Serializable. dispatchMaterialItem stores an
            // ArrayList, and a null value is allowed because initViews checks for null on restore.
            outState.putSerializable("recommend_list", (Serializable) recordModel.getMaterialList().getValue());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears pending callbacks first, including the delayed goBack posted after a failed load,
        // so they cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        itemHolder.setItem(null);
        disposables.dispose();
        mGestureDetector = null;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // Pairs with the registration in initViews.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroy();
        tv.athena.core.sly.Sly.Companion.unSubscribe(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 108 stop here; all other codes are forwarded to the current
        // fragment, if any.
        if (requestCode != 108) {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the fragment that asked can act on them.
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // isBackBlocked returns false, so back always proceeds. The exit animation is set after
        // super so it applies to this finish.
        if (isBackBlocked()) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left);
    }

    @Override
    protected void goBack() {
        if (isBackBlocked()) {
            return;
        }
        super.goBack();
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left);
    }

    /**
     * Null until initActionbar runs. Until then setRightActionButton does nothing.
     */
    private AppActionbar actionBar = null;

    @Override
    protected void initActionbar(AppActionbar acBar) {
        super.initActionbar(acBar);
        actionBar = acBar;
        actionBar.showBottomLine(false);
    }

    /**
     * Does nothing unless both the action bar and the listener are non-null. The make button's
     * justMake calls the listener with the button as the view. Its status comes from the item's
     * subscription model, or FREE when no item is loaded. The title is hidden to make room.
     */
    public void setRightActionButton(View.OnClickListener listener) {
        if (actionBar != null && listener != null) {
            actionBar.setRight1Visibility(View.VISIBLE);
            MakeButton makeButton = new MakeButton(this);
            makeButton.setListener(new MakeButton.IMakeClickListener() {
                @Override
                public void justMake() {
                    listener.onClick(makeButton);
                }
            });
            MaterialItem item = getMaterialItem();
            if (item != null) {
                makeButton.setStatus(item.getSubscriptionModel().getButtonStatus());
            } else {
                makeButton.setStatus(MakeButtonStatus.FREE);
            }
            actionBar.setTitleVisibility(View.GONE);
            actionBar.setRightLayout(makeButton);
        }
    }

    /**
     * An empty or missing bi_id finishes the activity instead of fetching.
     */
    private void loadFromIntent(Intent intent) {
        String id = intent.getStringExtra("bi_id");
        if (!TextUtils.isEmpty(id)) {
            loadMaterialById(id, CachePolicy.CACHE_NET);
        } else {
            finish();
        }
    }

    /**
     * Shows loading and sends the request through the base class's post. Both callbacks return
     * early once isActive() is false, so results that arrive after the page is gone are ignored.
     */
    private void loadMaterialById(final String id, CachePolicy policy) {
        showLoading();
        Logger.i("MaterialEditActivity", "loadMaterialById : " + id);
        MaterialItemRequest request = new MaterialItemRequest(id, "");
        post(HttpMasterV2.INSTANCE.request(request, policy, new HttpCallback<MaterialItem>() {
            @Override
            public void onError(DataFrom source, ErrorResponse error) {
                if (!isActive()) return;
                Logger.i("MaterialEditActivity", "loadMaterialById Failed! Id: " + id);
                hideLoading();
                // Code -10001 shows a network toast and stays on the page. The retry view appears
                // only when no fragment is showing yet. Any other error falls through to the
                // delayed exit below.
                if (error.code == -10001) {
                    NorToast.error(R.string.str_null_network);
                    if (currentFragment == null) {
                        statusView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                Logger.e("MaterialEditActivity", "loadMaterialById error:" + error.toString());
                ToastUtil.showToast(R.string.country_no_support_resource);
                // 提示后延迟3秒退出当前页面
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 3000);
            }

            @Override
            public void onSuccess(DataFrom source, MaterialItem data) {
                if (!isActive()) return;
                // A successful load hides the retry view left from an earlier network error.
                if (statusView.getVisibility() == View.VISIBLE) {
                    statusView.setVisibility(View.GONE);
                }
                hideLoading();
                DataFrom dataSource = DataFrom.Net;
                // A null result from the network shows a data error. A null result from any other
                // source is ignored silently.
                if (data != null) {
                    itemHolder.setItem(data);
                    setActionbarTitle(data.biName == null ? "" : data.biName);
                    isGif = !TextUtils.isEmpty(data.type) && data.type.contains("GIF");
                    dispatchMaterialItem(data);
                    refreshAuthor();
                    if (materialItem != null) {
                        materialItem.containCameraType();
                    }
                } else if (source == DataFrom.Net) {
                    NorToast.error(R.string.load_data_failed_with_data_invaild);
                }
            }
        }));
    }

    private void dispatchMaterialItem(MaterialItem item) {
        // Null items are ignored, so the current item and fragment stay as they are.
        if (item == null) {
            return;
        }
        Logger.d("MaterialEditActivity", "dispatchMaterialItem item=" + item.toString());
        this.materialItem = item;
        List<MaterialItemInfo> materialItems = new ArrayList<>();
        // The material list is replaced by a single entry for this item, so observers see only the
        // current material.
        materialItems.add(new MaterialItemInfo(materialItem, true));
        recordModel.getMaterialList().setValue(materialItems);
        editModel.setMaterialItem(materialItem);
        editModel.setFromFlag(mFromFlag);
        editModel.setListPosition(listPosition);
        editModel.setTabType(tabType);
        materialItem.sourceFrom = mFromFlag;
        // A non-empty override replaces the item's own dispatchId or strategy; a null or empty
        // override keeps the item's value.
        materialItem.dispatchId = TextUtils.isEmpty(dispatchIdOverride) ? materialItem.dispatchId : dispatchIdOverride;
        materialItem.strategy = TextUtils.isEmpty(strategyOverride) ? materialItem.strategy : strategyOverride;
        // Normalised to empty so later readers need not handle null.
        if (item.biCateType == null) {
            item.biCateType = "";
        }
        // The fragment is looked up in three steps. First the field is used; then the fragment
        // manager is searched by tag, which finds one restored after recreation; only then is a
        // new one created. A later item therefore reuses the existing fragment and reaches it
        // through the models.
        if (currentFragment == null) {
            currentFragment = (MaterialEditBaseFragment) getSupportFragmentManager().findFragmentByTag("tag_material_container");
        }
        if (currentFragment == null) {
            currentFragment =
                    MaterialLocalVideoEditFragment.newInstance(item, mFromFlag, sourceFrom, listPosition, shouldAutoDownload(), 0, localPathOne, localPathTwo, localPathThree, tabType, isMvMaster);
        }
        if (currentFragment != null) {
            showFragment(currentFragment);
        }
    }

    /**
     * False when the activity has no intent or the extra is absent.
     */
    private boolean shouldAutoDownload() {
        return getIntent() != null &&
                getIntent().getBooleanExtra("auto_download_resource", false);
    }

    private void prepareFragmentSwitch() {
    }

    /**
     * Any ExitEvent on the bus closes this page.
     */
    @MessageBinding
    public void onActivityFinish(ExitEvent event) {
        finish();
    }

    @MessageBinding
    public void onEffectSelect(EffectSelectEvent event) {
        // The first selected entry wins. If none is selected, materialItem keeps its previous
        // value, but it is still written to itemHolder and the subtitle is refreshed.
        for (MaterialItemInfo info : event.getMaterialItemList()) {
            if (info.getSelected()) {
                materialItem = info.getMaterialItem();
                editModel.setMaterialItem(materialItem);
                break;
            }
        }
        itemHolder.setItem(materialItem);
        refreshAuthor();
        if (materialItem != null) {
            setActionbarTitle(materialItem.biName == null ? "" : materialItem.biName);
            materialItem.containCameraType();
        }
    }

    /**
     * Nothing happens when no item is loaded or the subtitle view is not bound yet. An empty
     * author name hides the subtitle.
     */
    private void refreshAuthor() {
        if (materialItem != null && subTitleView != null) {
            if(TextUtils.isEmpty(materialItem.authorName)){
                subTitleView.setVisibility(View.GONE);
            }else{
                subTitleView.setText(getString(R.string.provide_by_s, materialItem.authorName));
                subTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // Skips the transaction when the activity is no longer active.
        if (!isActive()) {
            return;
        }
        prepareFragmentSwitch();
        if (!fragment.isAdded()) {
            // The tag is the one dispatchMaterialItem searches for. Both branches use
            // commitAllowingStateLoss, so a commit after onSaveInstanceState does not throw, but
            // that change may be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(headerLayoutId, fragment, "tag_material_container").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    public MaterialItem getMaterialItem() {
        return materialItem;
    }

    @Override
    public void onGlobalLayout() {
        // The value is the content view's full height. Writing it only when it differs avoids
        // notifying observers on every layout pass.
        int softKeyboardHeight = contentView.getHeight();
        if (softKeyboardHeight != editModel.getContentHeight().getValue()) {
            editModel.getContentHeight().setValue(softKeyboardHeight);
        }
    }

    /**
     * 以超过六分之一屏幕宽度、速度大于300向右划动时，关闭当前页面返回上级页面。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, that is a qualifying fling, the event is
        // not passed on to views.
        return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private void initGestureDetector() {
        // A sixth of the window width. For example, 1080 px gives 180 px.
        int SWIPE_MIN_DISTANCE = ScreenUtils.getInstance().getWindowWidthPixels() / 6;
        /** 每秒移动的像素数目 */
        int SWIPE_THRESHOLD_VELOCITY = 300;
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Either event can arrive null; such flings are ignored rather than dereferenced.
                if (null == e1 || null == e2) {
                    Logger.e("MaterialEditActivity", "onFling null == e1 || null == e2");
                    return false;
                }
                // The fragment can claim the touch, which vetoes closing the page.
                if (null != currentFragment && currentFragment.interceptTouch(e2)) {
                    return false;
                }
                // Three conditions close the page: the finger moved right by more than the
                // minimum, the motion is mostly horizontal (|vy/vx| under 0.8), and the horizontal
                // speed exceeds 300. For example, dx 200, vx 1200 and vy 400 give a ratio of 0.33,
                // so the page closes. With vx 0 the ratio is infinite or NaN, so it fails.
                if (e2.getRawX() - e1.getRawX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY / velocityX) < 0.8
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                        ) {
                    finish();
                    overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left);
                    return true;
                }
                return false;
            }
        };
        mGestureDetector = new GestureDetector(this, simpleOnGestureListener);
    }

    @MessageBinding
    public void onFragmentExitEvent(FragmentExitEvent event) {
        if (materialItem != null) {
            if (materialItem.containCameraType()) {
                return;
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public boolean preparePath(boolean hasMaterial) {
        return true;
    }

    private boolean isBackBlocked() {
        return false;
    }

    /**
     * Whether an edit page may leave the screen (to make the result when isSave).
     */
    public boolean allowLeave(boolean isSave) {
        return !isBackBlocked();
    }

    /**
     * Drops a pending switch of the edit page.
     */
    public void clearPending() {
        pendingFlag = false;
    }

    /**
     * Disposed in onDestroy. After that, an RxJava CompositeDisposable disposes anything added to
     * it at once.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private MaterialEditModel editModel;

    private EffectRecordModel recordModel;

    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * These stay null unless assigned. They are passed as-is to
     * MaterialLocalVideoEditFragment.newInstance, and the overrides are consulted in
     * dispatchMaterialItem.
     */
    private String localPathOne = null;
    private String localPathTwo = null;
    private String localPathThree = null;
    private String strategyOverride = null;
    private String dispatchIdOverride = null;

    /**
     * Reset to null when onNewIntent switches to a different material id.
     */
    private AccessibilityNodeInfo.CollectionInfo collectionInfo = null;
}
