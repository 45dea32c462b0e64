/*
 * Loads a picture from a source uri and shows it with cancel and done buttons. On done it crops
 * the picture around its centre to a ratio, scales it and saves it to an output uri. The static
 * start methods build the intent that carries the source, output, crop option and venus type.
 * onCreate decodes the source once into a field that done() reads later. load, crop, save and
 * cropperView have package access, so the mask cropper reuses them.
 */
package gs.template.edit.videoeditor.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import gs.template.edit.R;

/**
 * Crops a picture for an image input: shows it and, on "done", writes the largest centred part of
 * the option's aspect (aspectX:aspectY), scaled to outputX x outputY, to the output uri (PNG for
 * output format 1, JPEG for 2) and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class VEImageCropperActivity extends Activity {

    /**
     * Aspect values of zero or less skip the crop. Output sizes of zero or less keep the cropped
     * size. outputFormat 2 selects JPEG; any other value selects PNG.
     */
    public static class CropOption implements Serializable {
        public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
        public int outputFormat = 1;
    }

    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_OPTION = "option";
    static final String EXTRA_VENUS = "venus_type";

    /**
     * Decoded once in onCreate; null when the uri is missing or unreadable, in which case done()
     * cancels.
     */
    private Bitmap source;

    public static void start(Fragment fragment, Uri source, Uri output, CropOption option, int requestCode, String venusType) {
        fragment.startActivityForResult(intent(fragment.getContext(), source, output, option, venusType), requestCode);
    }

    public static void start(Activity activity, Uri source, Uri output, CropOption option, int requestCode, String venusType) {
        activity.startActivityForResult(intent(activity, source, output, option, venusType), requestCode);
    }

    /**
     * The option travels as a Serializable and the uris as Parcelables, matching the getters used
     * in onCreate and done().
     */
    private static Intent intent(android.content.Context context, Uri source, Uri output, CropOption option, String venusType) {
        return new Intent(context, VEImageCropperActivity.class)
                .putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OUTPUT, output)
                .putExtra(EXTRA_OPTION, option).putExtra(EXTRA_VENUS, venusType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null source still builds the view; the image is simply empty and done() then returns
        // RESULT_CANCELED.
        source = load(this, getIntent().getParcelableExtra(EXTRA_SOURCE));
        setContentView(cropperView(this, source, this::done));
    }

    /**
     * Builds the layout in code: the picture fit-centred, with a bar centred along the bottom.
     * Cancel sets RESULT_CANCELED and finishes by itself. Done only runs the callback, which must
     * set the result and finish on its own.
     */
    static ViewGroup cropperView(Activity activity, Bitmap bitmap, Runnable onDone) {
        FrameLayout root = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(R.string.btn_cancel);
        cancel.setOnClickListener(v -> {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        });
        Button done = new Button(activity);
        done.setId(R.id.ve_cropper_done);
        done.setText(R.string.btn_confirm);
        done.setOnClickListener(v -> onDone.run());
        bar.addView(cancel);
        bar.addView(done);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    private void done() {
        // The option and output are read at tap time rather than in onCreate; if any input is
        // missing the activity ends with RESULT_CANCELED and no data.
        CropOption option = (CropOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT);
        if (source == null || option == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = crop(source, option.aspectX, option.aspectY, option.outputX, option.outputY);
        // The uri's path is opened as a plain file. If that path is not a writable file, save
        // returns false and the result is RESULT_CANCELED.
        boolean ok = save(cropped, output.getPath(), option.outputFormat == 2 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
        // The output uri is returned as data even when saving failed.
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().setData(output));
        finish();
    }

    static Bitmap load(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream. An unopenable uri, a security error or an
        // undecodable stream all give null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The largest centred rectangle of aspect ratioX:ratioY, scaled to outX x outY (when given).
     */
    static Bitmap crop(Bitmap source, int ratioX, int ratioY, int outX, int outY) {
        int w = source.getWidth();
        int h = source.getHeight();
        Rect rect = new Rect(0, 0, w, h);
        if (ratioX > 0 && ratioY > 0) {
            // Cross-multiplied in long so large sizes cannot overflow. A source wider than the
            // ratio keeps its full height and trims its width; e.g. 1920x1080 at 1:1 gives cw =
            // 1080 and x from 420 to 1500.
            if ((long) w * ratioY > (long) h * ratioX) {
                int cw = (int) ((long) h * ratioX / ratioY);
                rect.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
            } else {
                // Otherwise the full width is kept and the height is trimmed; e.g. 1080x1920 at
                // 16:9 gives ch = 1080*9/16 = 607 and y from 656 to 1263.
                int ch = (int) ((long) w * ratioY / ratioX);
                rect.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
            }
        }
        // Math.max keeps both sizes at least 1, since createBitmap rejects zero sizes, which
        // integer division can produce for a very thin ratio on a small picture.
        Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
        // Scaling does not keep the aspect, so an outX:outY that differs from the ratio stretches
        // the crop.
        return outX > 0 && outY > 0 ? Bitmap.createScaledBitmap(cropped, outX, outY, true) : cropped;
    }

    static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 95 only affects JPEG. An encoding failure, or an error while opening or
            // closing the file, returns false.
            return bitmap.compress(format, 95, out);
        } catch (IOException e) {
            return false;
        }
    }
}
