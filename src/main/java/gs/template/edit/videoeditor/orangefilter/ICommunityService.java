/*
 * Contract that returns a non-null video data string for a memory id and a resource id.
 */
package gs.template.edit.videoeditor.orangefilter;

import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface ICommunityService {
    @NotNull
    String getVideoDto(@NotNull String memoryId, long resId);

}
