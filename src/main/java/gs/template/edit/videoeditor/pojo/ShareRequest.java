/*
 * Carries the content and settings of one share action: notification icon and title, text, image,
 * link, file and music sources, target platform, share type and tags. The public fields start as
 * empty strings, so unset text reads as empty rather than null. The exceptions are
 * imageBase64String, context, viewToShare, imageData, plateform and shareTags.
 */
package gs.template.edit.videoeditor.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

public class ShareRequest implements Serializable {
    public static int DEFAULT_ICON; // 分享内容通知栏的默认图标

    @Deprecated
    public Context context;
    @Deprecated
    public View viewToShare; // 截屏的View

    /**
     * Copies DEFAULT_ICON's value when the request is created, so changing DEFAULT_ICON later
     * leaves existing requests unchanged.
     */
    public int notificationIcon = DEFAULT_ICON; // 分享内容通知栏的图标
    public String notificationTitle = "";

    public String title = "";
    public String titleUrl = "";

    public long timestamp;

    public String text = "";
    public String imagePath = "";
    public String imageUrl = "";
    @Deprecated
    public Bitmap imageData; // 图片
    public String imageBase64String;
    public String url = "";
    public String filePath = "";
    public boolean showText = true;
    public String musicUrl = "";

    public PlatformDef plateform;

    /**
     * Starts at Integer.MIN_VALUE until a caller assigns a type.
     */
    public int shareType = Integer.MIN_VALUE;
    public String[] shareTags = null;

    @Override
    public String toString() {
        return "ShareRequest{" +
                ", notificationIcon=" + notificationIcon +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", title='" + title + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                ", context=" + context +
                ", text='" + text + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageData=" + imageData +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", showText=" + showText +
                ", plateform='" + plateform + '\'' +
                '}';
    }
}
