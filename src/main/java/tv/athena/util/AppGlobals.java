package tv.athena.util;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide values set once at the start: init(application) then the builder's setters.
 */
public final class AppGlobals {

    public static Application application;
    /** The same application, under the names callers read it by. */
    public static Application instance;
    public static Context appContext;
    public static Context context;
    public static boolean isDebug;
    public static boolean isMainProcess;
    public static String sProcessName;
    public static String sPackageName;

    private AppGlobals() {
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Builder init(Application app) {
        application = app;
        instance = app;
        appContext = app; // its own application context (getApplicationContext() is null in attachBaseContext, where the start calls this)
        context = appContext;
        return new Builder();
    }

    public static final class Builder {

        public Builder setPackageName(String packageName) {
            sPackageName = packageName;
            return this;
        }

        public Builder setProcessName(String processName) {
            sProcessName = processName;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            isDebug = debuggable;
            return this;
        }

        public Builder setMainProcess(boolean mainProcess) {
            isMainProcess = mainProcess;
            return this;
        }
    }
}
