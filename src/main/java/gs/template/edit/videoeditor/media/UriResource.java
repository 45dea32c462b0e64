/*
 * Holds one uri for a picked media file, set at construction and never changed.
 */
package gs.template.edit.videoeditor.media;

import android.net.Uri;

/**
 * A picked media file.
 */
public class UriResource {
    private final Uri uri;

    public UriResource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
