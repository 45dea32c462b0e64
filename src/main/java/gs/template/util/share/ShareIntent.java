/*
 * Carries a share request between components as a Parcelable. Its fields are filled only through
 * ShareIntentBuilder, read through the getters, and rebuilt on the receiving side by CREATOR from
 * a parcel. writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with the same types. A new field has to be added at the same position in both.
 */
package gs.template.util.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the share screen shares: the made file (url), its preview, the kind (1 video, 2 image) and
 * the template's report fields. Built with ShareIntentBuilder and passed as a Parcelable.
 */
public class ShareIntent implements Parcelable {

    private int shareType;
    private String from;
    private String url;
    private String previewUrl;
    private String biID;
    private String biName;
    private String blStrategy;
    private String dispatchID;
    private String strategy;
    private String needPay;
    private String userIsVip;
    private String title;
    /**
     * Stays 0 unless the builder sets it.
     */
    private int requestCode;
    private Bundle bundle;

    /**
     * Being private, this forces outside code to go through ShareIntentBuilder.
     */
    private ShareIntent() {
    }

    public int getShareType() {
        return shareType;
    }

    public String getFrom() {
        return from;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getBiID() {
        return biID;
    }

    public String getBiName() {
        return biName;
    }

    public String getBlStrategy() {
        return blStrategy;
    }

    public String getDispatchID() {
        return dispatchID;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getNeedPay() {
        return needPay;
    }

    public String getUserIsVip() {
        return userIsVip;
    }

    public String getTitle() {
        return title;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Every setter writes into the one ShareIntent the builder holds and returns the builder, so
     * calls can be chained.
     */
    public static class ShareIntentBuilder {
        private final ShareIntent intent = new ShareIntent();

        public ShareIntentBuilder setShareType(int shareType) {
            intent.shareType = shareType;
            return this;
        }

        public ShareIntentBuilder setFrom(String from) {
            intent.from = from;
            return this;
        }

        public ShareIntentBuilder setUrl(String url) {
            intent.url = url;
            return this;
        }

        public ShareIntentBuilder setPreviewUrl(String previewUrl) {
            intent.previewUrl = previewUrl;
            return this;
        }

        public ShareIntentBuilder setBiID(String biID) {
            intent.biID = biID;
            return this;
        }

        public ShareIntentBuilder setBiName(String biName) {
            intent.biName = biName;
            return this;
        }

        public ShareIntentBuilder setBlStrategy(String blStrategy) {
            intent.blStrategy = blStrategy;
            return this;
        }

        public ShareIntentBuilder setDispatchID(String dispatchID) {
            intent.dispatchID = dispatchID;
            return this;
        }

        public ShareIntentBuilder setStrategy(String strategy) {
            intent.strategy = strategy;
            return this;
        }

        public ShareIntentBuilder setNeedPay(String needPay) {
            intent.needPay = needPay;
            return this;
        }

        public ShareIntentBuilder setUserIsVip(String userIsVip) {
            intent.userIsVip = userIsVip;
            return this;
        }

        public ShareIntentBuilder setTitle(String title) {
            intent.title = title;
            return this;
        }

        public ShareIntentBuilder setRequestCode(int requestCode) {
            intent.requestCode = requestCode;
            return this;
        }

        /**
         * Returns the held object itself, not a copy. Setters called after build, or a second
         * build, change the object that was already handed out.
         */
        public ShareIntent build() {
            return intent;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is one int, twelve strings, one int, then the bundle. Null strings
        // survive the round trip as null.
        dest.writeInt(shareType);
        dest.writeString(from);
        dest.writeString(url);
        dest.writeString(previewUrl);
        dest.writeString(biID);
        dest.writeString(biName);
        dest.writeString(blStrategy);
        dest.writeString(dispatchID);
        dest.writeString(strategy);
        dest.writeString(needPay);
        dest.writeString(userIsVip);
        dest.writeString(title);
        dest.writeInt(requestCode);
        dest.writeBundle(bundle);
    }

    /**
     * The reads mirror the write order exactly. If one read is moved or its type changed, every
     * later field receives the wrong value.
     */
    protected ShareIntent(Parcel in) {
        shareType = in.readInt();
        from = in.readString();
        url = in.readString();
        previewUrl = in.readString();
        biID = in.readString();
        biName = in.readString();
        blStrategy = in.readString();
        dispatchID = in.readString();
        strategy = in.readString();
        needPay = in.readString();
        userIsVip = in.readString();
        title = in.readString();
        requestCode = in.readInt();
        // The app's class loader lets the bundle rebuild any of the app's own Parcelable or
        // Serializable values it holds.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Android finds this through reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<ShareIntent> CREATOR = new Creator<ShareIntent>() {
        @Override
        public ShareIntent createFromParcel(Parcel in) {
            return new ShareIntent(in);
        }

        @Override
        public ShareIntent[] newArray(int size) {
            // Returns an array of nulls of the requested size for the parcel to fill.
            return new ShareIntent[size];
        }
    };
}
