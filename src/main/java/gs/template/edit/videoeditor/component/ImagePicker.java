package gs.template.edit.videoeditor.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import gs.template.edit.videoeditor.media.UriResource;

/**
 * Picks one picture from the device's gallery for an image row and reads it back from the result.
 * The extras (e.g. the row's position) and where the request comes from travel with the request.
 */
public class ImagePicker {

    private Bundle extras = new Bundle();

    public void setExtras(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public void startImagePickerForResult(Fragment fragment, int resultCode, int requestCode, boolean multiple) {
        startImagePickerForResult(fragment, resultCode, requestCode, multiple, null);
    }

    public void startImagePickerForResult(Fragment fragment, int resultCode, int requestCode, boolean multiple, String from) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        intent.putExtras(extras);
        if (from != null) {
            intent.putExtra("from", from);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked picture, or null when the pick was cancelled or failed.
     */
    public UriResource parseImageResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new UriResource(data.getData());
    }
}
