/*
 * Settings screen that binds its views and click handling, copies the legal HTML assets into
 * internal storage with the app name filled in, and starts an asynchronous cache size lookup. One
 * onClick routes taps by view id to legal pages, rating, sharing, cache clearing, a debug screen,
 * the festival calendar toggle, or the festival list. cacheSize is shared between the size lookup
 * and clearCache. The festival service comes from Axis and is null-checked at each use. The
 * calendar-account subscription is kept in disposables, which onDestroy clears.
 */
package gs.template.common.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.fly.settings.festival.IFestivalService;

import gs.template.common.R;
import gs.template.common.festival.FestivalReminderActivity;
import gs.template.share.listener.widget.RateGuideDialog;
import gs.template.share.util.OverseaShareFragment;
import gs.template.util.AppCacheManager;
import gs.template.util.CommonUtils;
import gs.template.util.DeviceUtils;
import gs.template.util.FileUtil;
import gs.template.util.HiidoReporter;
import gs.template.util.PermissionCheckUtil;
import gs.template.util.RuntimeContext;
import gs.template.util.VersionUtil;
import gs.template.util.thread.TaskExecutor;
import gs.template.util.toast.NorToast;
import gs.template.util.widget.ConfirmDialog;
import gs.template.edit.videoeditor.dialog.VeLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mt.service.festival.Festival;
import mt.service.web.IWebService;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;
import tv.athena.util.permissions.PermissionRequest;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag for the festival visibility messages.
     */
    public static String TAG = "SettingFragment";

    private TextView versionText;
    private TextView cacheTipsText;
    private ImageView debugPanel;

    private ImageView backButton;
    private TextView titleText;

    /**
     * -1 means the size is not known yet and 0 means the cache is empty. The loadCacheSize
     * callback sets it, clearing resets it to 0, and clearCache reads it to pick its branch.
     */
    private long cacheSize = -1;
    private int spareCounter = 0;

    /**
     * Holds the calendar-account subscription from initView so onDestroy can dispose it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private ConstraintLayout festivalReminderLayout;
    private ImageView festivalSwitch;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_setting_fragment, container, false);
        initView(view);
        setupListeners(view);
        // for privacy policy and terms of service
        copyLegalAssets();
        // The size arrives later through a callback, so cacheSize stays -1 until then.
        loadCacheSize();
        return view;
    }

    protected void initView(View view) {
        versionText = view.findViewById(R.id.main_setting_version);
        backButton = view.findViewById(R.id.setting_back_btn);
        titleText = view.findViewById(R.id.setting_title);
        versionText.setText(getVersionName());
        cacheTipsText = view.findViewById(R.id.main_setting_clear_cache_tips);
        debugPanel = view.findViewById(R.id.debug_panel);
        festivalReminderLayout = view.findViewById(R.id.festivalReminderRl);
        festivalSwitch = view.findViewById(R.id.festivalSwitchIv);

        // Counts calendar accounts on an IO thread and delivers the count on the main thread. A
        // missing festival service emits 0, which leaves the switch unselected, and errors are
        // only printed.
        disposables.add(
                Observable.create((ObservableEmitter<Integer> emitter) -> {
                    IFestivalService festivalService = Axis.Companion.getService(IFestivalService.class);
                    if (festivalService != null) {
                        Context ctx = RuntimeContext.getApplicationContext();
                        int calendarAccount = festivalService.checkCalendarAccount(ctx);
                        emitter.onNext(calendarAccount);
                        emitter.onComplete();
                    } else {
                        emitter.onNext(0);
                        emitter.onComplete();
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::updateFestivalSwitch, Throwable::printStackTrace)
        );
    }

    /**
     * The switch is selected only for a positive count: 2 selects it, while 0 or null deselects
     * it.
     */
    private void updateFestivalSwitch(Integer accountCount) throws Exception {
        festivalSwitch.setSelected(accountCount != null && accountCount > 0);
    }

    private void setupListeners(View view) {
        backButton.setOnClickListener(this::closeActivity);

        // These rows, together with the festival switch, debug panel and reminder row below, are
        // all handled by onClick through their ids.
        view.findViewById(R.id.main_setting_privacy_policy_ll).setOnClickListener(this);
        view.findViewById(R.id.main_setting_terms_of_service_ll).setOnClickListener(this);
        view.findViewById(R.id.main_setting_rating_ll).setOnClickListener(this);
        view.findViewById(R.id.main_setting_share_ll).setOnClickListener(this);
        view.findViewById(R.id.main_setting_clear_cache_ll).setOnClickListener(this);

        IFestivalService festivalService = Axis.Companion.getService(IFestivalService.class);
        if (festivalService != null) {
            // The fragment is the lifecycle owner, so updates stop once it is destroyed. Each
            // emitted list sets the reminder row's visibility.
            festivalService.getFestivalLiveData().observe(this, this::updateFestivalReminder);
        }
        festivalSwitch.setOnClickListener(this);
        debugPanel.setOnClickListener(this);
        festivalReminderLayout.setOnClickListener(this);
    }

    private void closeActivity(View view) {
        getActivity().finish();
    }

    private void updateFestivalReminder(List<Festival> festivals) {
        // A null or empty list hides the reminder row, and a list with any festival shows it.
        if (festivals == null || festivals.isEmpty()) {
            Logger.w(TAG, "festival is empty");
            festivalReminderLayout.setVisibility(View.GONE);
        } else {
            Logger.w(TAG, "festival size = " + festivals.size());
            festivalReminderLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {

        // Detached fragments ignore taps, because every branch needs the activity or context.
        if (getActivity() == null) {
            return;
        }

        // Taps inside CommonUtils' fast double-click window are dropped.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        int viewId = v.getId();

        // The web service is looked up once and used by both legal-page branches. If it is absent,
        // those taps do nothing.
        IWebService webService = Axis.Companion.getService(IWebService.class);
        if (viewId == R.id.main_setting_privacy_policy_ll) {
            if (webService != null) {
                String url = "file://" + getAssetsDirPath() + "policy-" + getPolicyLanguage() + ".htm";
                String title = getString(R.string.privacy_policy);
                webService.gotoWebView(getActivity(), url, title);
            }
        } else if (viewId == R.id.main_setting_terms_of_service_ll) {
            if (webService != null) {
                String url = "file://" + getAssetsDirPath() + "terms-" + getPolicyLanguage() + ".htm";
                String title = getString(R.string.terms_of_service);
                webService.gotoWebView(getActivity(), url, title);
            }
        } else if (viewId == R.id.main_setting_rating_ll) {
            showRateDialog();
        } else if (viewId == R.id.main_setting_share_ll) {
            showShareDialog();
        } else if (viewId == R.id.main_setting_clear_cache_ll) {
            clearCache();
        } else if (viewId == R.id.debug_panel) {
            DebugActivity.Companion.launch(getActivity());
        } else if (viewId == R.id.festivalSwitchIv) {
            // Both calendar permissions are requested here, but the switch only changes in
            // onCalendarPermissionGranted.
            PermissionRequest.Companion
                    .requestPermissions(getActivity(), Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                    .onGranted(this::onCalendarPermissionGranted)
                    .onDenied(this::onCalendarPermissionDenied)
                    .start();

        } else if (viewId == R.id.festivalReminderRl) {
            IFestivalService festivalService = Axis.Companion.getService(IFestivalService.class);
            if (festivalService == null) {
                return;
            }
            // Reads the LiveData's current value directly, and nothing opens while no festivals
            // are loaded.
            List<Festival> festivals = festivalService.getFestivalLiveData().getValue();
            if (festivals == null || festivals.size() <= 0) {
                return;
            }
            // Only the festival names are passed to the reminder screen.
            ArrayList<String> festivalStrings = new ArrayList<>();
            for (Festival festival : festivals) {
                festivalStrings.add(festival.getName());
            }
            FestivalReminderActivity.Companion.start(getContext(), festivalStrings);
        }

    }

    private void onCalendarPermissionGranted(List<String> p) {
        // Reports value "1" for granted, and the denied path reports "0" under the same ids.
        HiidoReporter.INSTANCE.report("24000", "0001", "1");
        IFestivalService festivalService = Axis.Companion.getService(IFestivalService.class);
        if (festivalService != null) {
            // Flips the switch first, then stores the new state and adds or removes calendar
            // events to match it. For example, unselected becomes selected, which leads to
            // addIndiaFestival.
            festivalSwitch.setSelected(!festivalSwitch.isSelected());
            festivalService.setIndiaFestivalReminderOpen(festivalSwitch.isSelected());
            // The loading dialog cannot be dismissed by touching outside. It stays until the
            // service's completion callback calls hide.
            VeLoadingDialog dialog = new VeLoadingDialog();
            dialog.setCancelOutsize(false);
            dialog.show(this, "festival dialog");
            if (festivalSwitch.isSelected()) {
                festivalService.addIndiaFestival(RuntimeContext.getApplicationContext(), dialog::hide);
            } else {
                festivalService.removeIndiaFestival(RuntimeContext.getApplicationContext(), dialog::hide);
            }
        }
    }

    private void onCalendarPermissionDenied(List<String> p) {
        HiidoReporter.INSTANCE.report("24000", "0001", "0");
        // Explains why calendar access is needed, and confirming opens the system page where the
        // user can grant it.
        new ConfirmDialog.Builder()
                .title(getString(R.string.request_calendar_permission))
                .canceledOnTouchOutside(false)
                .confirmText(getString(R.string.ok))
                .cancelText(getString(R.string.btn_cancel))
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAppSettings(getContext());
                    }
                })
                .build()
                .show(getActivity(), "request calendar permission dialog");
    }

    private void openAppSettings(Context context) {
        try {
            // A failed start, such as no activity handling the action, is printed rather than
            // thrown.
            context.startActivity(createAppSettingsIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent createAppSettingsIntent(Context context) {
        // Opens this app's page in system settings through a package: URI. NEW_TASK lets it start
        // from any Context.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }


    /**
     * get version name
     *
     * @return version name
     */
    public String getVersionName() {
        // Returns empty text while detached, since context and resources are unavailable then.
        if (getActivity() == null) {
            return "";
        }

        VersionUtil.Ver ver = VersionUtil.getLocalVer(getContext());
        // Inserts the display version into the version string resource.
        return String.format(getResources().getString(R.string.main_setting_version_code),
                ver.aboutDisplayName(getContext()));
    }

    private String getPolicyLanguage() {
        // Only the codes id, hi and pt get their own file suffix. Any other language, such as
        // "en", maps to "default", giving names like terms-default.htm.
        List<String> specialLang = Arrays.asList("id", "hi", "pt");

        // Lowercased so that "ID" still matches "id".
        String systemLang = DeviceUtils.getSystemLanguage().toLowerCase();

        if (specialLang.contains(systemLang)) {
            return systemLang;
        }
        return "default";
    }

    private void copyLegalAssets() {
        // The old copy is deleted first, so each view creation rewrites the files from the bundled
        // assets.
        String assetsDirPath = getAssetsDirPath();
        if (FileUtil.checkIfFileExists(assetsDirPath)) {
            FileUtil.deleteDirWithFileSync(assetsDirPath, false);
        }

        AssetManager am = getContext().getAssets();
        String[] files = null;
        try {
            files = am.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String filename : files) {
            // Copies only the root asset files whose names start with policy, terms or subscribe.
            if (filename.startsWith("policy") || filename.startsWith("terms") || filename.startsWith("subscribe")) {
                FileUtil.copyAssets(getActivity(), filename, assetsDirPath);
                String targetFilePath = assetsDirPath + filename;
                String readFile = FileUtil.readFile(targetFilePath);
                // Replaces each literal {app_name} placeholder with the app's name and writes the
                // result over the copied file.
                String content = readFile.replaceAll("\\{app_name\\}", getString(R.string.app_name));
                FileUtil.writeStringToFile(content, targetFilePath);
            }
        }
    }

    private String getAssetsDirPath() {
        // Internal files directory with a trailing slash, so file names can be appended directly.
        return getContext().getFilesDir().getAbsolutePath() + "/" + "assets" + "/";
    }

    private void loadCacheSize() {
        // The size is computed asynchronously, and negative results are ignored, which leaves
        // cacheSize at -1.
        AppCacheManager.asynGetCacheSize(getActivity(), new AppCacheManager.CacheHandleListener() {
            @Override
            public void onHandleCacheComplete(long cacheSize) {
                // The isAdded check skips results that arrive after detaching. The text update is
                // posted to the UI thread and checks isAdded again, because it runs later.
                if (cacheSize >= 0 && isAdded()) {
                    SettingFragment.this.cacheSize = cacheSize;
                    String cacheSizeString = FileUtil.formatFileSize(SettingFragment.this.cacheSize);

                    TaskExecutor.runInUIThread(() -> updateCacheText(cacheSizeString));
                }
            }

            // Lacking permission does nothing here, so the size stays unknown.
            @Override
            public void onHandleCacheNoPermission() {
            }


            private void updateCacheText(String cacheSizeString) {
                if (!isAdded()) {
                    return;
                }
                cacheTipsText.setText(cacheSizeString);
            }
        });
    }

    private void showRateDialog() {
        new RateGuideDialog().show(getFragmentManager(), "rate dialog");
    }

    private void showShareDialog() {
        // Stops when the host activity is gone or finishing, or when its state is saved.
        // Committing a fragment after state is saved throws IllegalStateException.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.isStateSaved()) {
            return;
        }

        OverseaShareFragment.launch(getFragmentManager(), "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
    }

    private void clearCache() {
        if (getActivity() == null) {
            return;
        }

        // Stops here when the storage permission check fails.
        if (!PermissionCheckUtil.checkSdPermission(getActivity(), 10087)) {
            return;
        }

        // Branches on cacheSize: 0 shows an already-empty error and -1 asks the user to wait. Any
        // other value, such as a known 5 MB, starts asynClearCache.
        if (cacheSize == 0) {
            NorToast.error(R.string.str_empty_cache_tips);
        } else if (cacheSize == -1) {
            NorToast.text(getString(R.string.str_wait_for_caculating));
        } else {
            AppCacheManager.asynClearCache(getActivity(), new AppCacheManager.CacheHandleListener() {
                @Override
                public void onHandleCacheComplete(long cacheSize) {
                    // Ignores the size reported by the callback and resets the UI on the UI
                    // thread.
                    TaskExecutor.runInUIThread(() -> updateCacheSizeAfterClear());
                }

                private void updateCacheSizeAfterClear() {
                    if (isAdded()) {
                        // Setting the size to 0 makes a second tap show the empty-cache toast
                        // instead of clearing again.
                        SettingFragment.this.cacheSize = 0;
                        String cacheSizeString = FileUtil.formatFileSize(SettingFragment.this.cacheSize);
                        cacheTipsText.setText(cacheSizeString);
                        NorToast.success(getString(R.string.clear_completed));
                    }
                }

                @Override
                public void onHandleCacheNoPermission() {
                }

            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes the calendar-account subscription, so it cannot touch the switch after
        // destruction.
        disposables.clear();
    }
}
