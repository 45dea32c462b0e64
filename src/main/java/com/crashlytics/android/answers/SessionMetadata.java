/*
 * Immutable record of the identifiers and device details attached to a session, with a toString
 * that is built once and reused.
 */
package com.crashlytics.android.answers;

final class SessionMetadata {
    public final String appBundleId;
    public final String appVersionCode;
    public final String appVersionName;
    public final String buildId;
    public final String betaDeviceToken;
    public final String deviceModel;
    public final String executionId;
    public final String installationId;
    public final Boolean limitAdTrackingEnabled;
    public final String osVersion;

    /**
     * Filled on the first toString call; caching holds because every field it reads is final, so
     * the text never changes.
     */
    private String cachedToString;

    /**
     * Parameter order differs from field declaration order, so callers must pass executionId
     * second and installationId third; nulls are accepted and stored as given.
     */
    public SessionMetadata(String appBundleId, String executionId, String installationId,
                           Boolean limitAdTrackingEnabled, String betaDeviceToken, String buildId,
                           String osVersion, String deviceModel, String appVersionCode,
                           String appVersionName) {
        this.appBundleId = appBundleId;
        this.executionId = executionId;
        this.installationId = installationId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.betaDeviceToken = betaDeviceToken;
        this.buildId = buildId;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }

    @Override
    public String toString() {
        // Two threads may both see null and build the string, but they build identical text; a
        // null field appears as the text "null".
        if (cachedToString == null) {
            cachedToString = "appBundleId=" + appBundleId +
                    ", executionId=" + executionId +
                    ", installationId=" + installationId +
                    ", limitAdTrackingEnabled=" + limitAdTrackingEnabled +
                    ", betaDeviceToken=" + betaDeviceToken +
                    ", buildId=" + buildId +
                    ", osVersion=" + osVersion +
                    ", deviceModel=" + deviceModel +
                    ", appVersionCode=" + appVersionCode +
                    ", appVersionName=" + appVersionName;
        }
        return cachedToString;
    }
}
