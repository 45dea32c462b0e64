/*
 * Reuses the plain cropper's loader, view, crop and save helpers. onCreate decodes the source uri.
 * done() crops around the centre to the rect's aspect at the rect's size, takes the alpha of the
 * optional mask onto the crop, and writes a PNG to a file path. All four start methods go through
 * one intent builder. startFaceFill and startFaceLandmark echo a separate request value in the
 * result, while start and startMask echo their launch request code.
 */
package gs.template.edit.videoeditor.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Crops a picture into the shape of a mask: shows it and, on "done", writes the largest centred
 * part of the rect's aspect, scaled to the rect, with the mask's alpha applied, as PNG to the output
 * path and returns RESULT_OK (with the request code it was given as "request_code").
 * The face-fill and face-landmark forms crop the same way.
 */
public class VEMaskImageCropperActivity extends Activity {

    /**
     * Keys for extras that only done() reads; the source and venus type use the plain cropper's
     * keys.
     */
    private static final String EXTRA_MASK = "mask";
    private static final String EXTRA_RECT = "rect";
    private static final String EXTRA_OUTPUT_PATH = "output_path";
    private static final String EXTRA_REQUEST = "request_code";

    /**
     * Null when the source uri is missing or unreadable; done() then cancels.
     */
    private Bitmap source;

    /**
     * request is stored under request_code and returned unchanged in the result intent.
     */
    private static Intent intent(android.content.Context context, Uri source, Uri mask, Rect rect, String outputPath, int request, String venusType) {
        return new Intent(context, VEMaskImageCropperActivity.class)
                .putExtra(VEImageCropperActivity.EXTRA_SOURCE, source).putExtra(EXTRA_MASK, mask).putExtra(EXTRA_RECT, rect)
                .putExtra(EXTRA_OUTPUT_PATH, outputPath).putExtra(EXTRA_REQUEST, request).putExtra(VEImageCropperActivity.EXTRA_VENUS, venusType);
    }

    public static void start(Activity activity, Uri source, Uri mask, Rect rect, String outputPath, int requestCode, String venusType) {
        activity.startActivityForResult(intent(activity, source, mask, rect, outputPath, requestCode, venusType), requestCode);
    }

    public static void startMask(Fragment fragment, Uri source, Uri mask, Rect rect, String outputPath, int requestCode, String venusType) {
        fragment.startActivityForResult(intent(fragment.getContext(), source, mask, rect, outputPath, requestCode, venusType), requestCode);
    }

    /**
     * requestCode routes onActivityResult, while request comes back inside the result data under
     * request_code.
     */
    public static void startFaceFill(Fragment fragment, Uri source, Uri mask, Rect rect, String outputPath, int requestCode, int request, String venusType) {
        fragment.startActivityForResult(intent(fragment.getContext(), source, mask, rect, outputPath, request, venusType), requestCode);
    }

    public static void startFaceLandmark(Fragment fragment, Uri source, Uri mask, Uri landmark, Rect rect, String outputPath, int requestCode, int request, String venusType) {
        fragment.startActivityForResult(intent(fragment.getContext(), source, mask, rect, outputPath, request, venusType).putExtra("landmark", landmark), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = VEImageCropperActivity.load(this, getIntent().getParcelableExtra(VEImageCropperActivity.EXTRA_SOURCE));
        setContentView(VEImageCropperActivity.cropperView(this, source, this::done));
    }

    private void done() {
        // The rect, output path and source are checked at tap time; if any is missing the activity
        // ends with RESULT_CANCELED and no data intent.
        Rect rect = getIntent().getParcelableExtra(EXTRA_RECT);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT_PATH);
        if (source == null || rect == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The rect's size is passed both as the ratio and as the output size, so the picture is
        // cropped to the rect's aspect and then scaled to exactly the rect. E.g. a 300x400 rect on
        // a 1200x1200 picture crops 900x1200 at x 150 and scales it to 300x400. An empty rect
        // skips both steps and keeps the whole picture. copy gives a mutable ARGB_8888 bitmap,
        // which setPixels needs.
        Bitmap cropped = VEImageCropperActivity.crop(source, rect.width(), rect.height(), rect.width(), rect.height())
                .copy(Bitmap.Config.ARGB_8888, true);
        // Without a readable mask the crop is saved with its own alpha.
        Bitmap mask = VEImageCropperActivity.load(this, getIntent().getParcelableExtra(EXTRA_MASK));
        if (mask != null) {
            // Stretched to the crop's exact size, so index i in both pixel arrays is the same
            // spot.
            Bitmap scaled = Bitmap.createScaledBitmap(mask, cropped.getWidth(), cropped.getHeight(), true);
            int[] pixels = new int[cropped.getWidth() * cropped.getHeight()];
            int[] alpha = new int[pixels.length];
            cropped.getPixels(pixels, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
            scaled.getPixels(alpha, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                // Keeps the crop's RGB and takes only the mask's alpha byte; e.g. 0xFF336699 with
                // mask 0x80FFFFFF gives 0x80336699. A fully opaque mask of any colour leaves the
                // crop opaque.
                pixels[i] = (pixels[i] & 0x00ffffff) | (alpha[i] & 0xff000000);
            }
            cropped.setPixels(pixels, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
        }
        // PNG keeps the alpha channel, which JPEG would drop.
        boolean ok = VEImageCropperActivity.save(cropped, output, Bitmap.CompressFormat.PNG);
        // A missing request extra comes back as 0.
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(EXTRA_REQUEST, getIntent().getIntExtra(EXTRA_REQUEST, 0)));
        finish();
    }
}
