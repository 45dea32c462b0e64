/*
 * Checks that the options point at an existing resource folder before building the editor
 * fragment, so create() only builds an editor whose unzipped material is on disk.
 */
package gs.template.edit.videoeditor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import gs.template.edit.R;
import gs.template.edit.videoeditor.bean.VideoEditOptions;
import gs.template.edit.videoeditor.media.VideoEditException;

/**
 * Makes the editor page for a material whose resources are in place.
 */
public class VideoEditFragmentFactory {

    public static Fragment create(FragmentActivity activity, VideoEditOptions options) throws VideoEditException {
        // Null options, a null path, a missing path and a path that is a plain file all fail this
        // one check.
        if (options == null || options.inputResourcePath == null || !new File(options.inputResourcePath).isDirectory()) {
            // The user sees the prepare-failure text; the detail names the path, or null when
            // options is null.
            throw new VideoEditException(activity.getString(R.string.str_app_prepare_material_fail),
                    "resources missing: " + (options == null ? null : options.inputResourcePath));
        }
        return VideoEditFragment.newInstance(options);
    }
}
