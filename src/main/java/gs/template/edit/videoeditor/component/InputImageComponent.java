/*
 * Lets the user pick an image for one template slot, crop it, and show the result. Taps open the
 * image picker, and the pick result comes back through onActivityResult, which passes the picked
 * Uri to startCrop. The crop result comes back there too; it loads the cropped file into the view
 * and stores its path as the selected data. tempFile is the crop output shared by these steps.
 * imagePath, imageUri and sourceUri track the source and the shown image, and changes are copied
 * into the activity-scoped MaterialEditModel once setFragment has attached one.
 */
package gs.template.edit.videoeditor.component;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import gs.template.edit.R;
import gs.template.edit.resourceselector.resource.ResourceConfig;
import gs.template.edit.videoeditor.MaterialEditModel;
import gs.template.edit.videoeditor.bean.VideoEditOptions;
import gs.template.edit.videoeditor.cropper.VEImageCropperActivity;
import gs.template.edit.videoeditor.cropper.VEMaskImageCropperActivity;
import gs.template.edit.videoeditor.media.UriResource;
import gs.template.edit.videoeditor.pojo.InputBean;
import gs.template.edit.videoeditor.report.ReportCenter;
import gs.template.edit.videoeditor.widget.ImagePopWindow;
import gs.template.util.image.XuanCornerImageView;
import gs.template.util.log.MLog;
import gs.template.util.xml.CommonUtils;
import tv.athena.util.file.FileUtils;

import java.io.File;

public class InputImageComponent extends InputComponent<String> {

    private TextView tvTitle;
    private XuanCornerImageView imageView;

    /**
     * Path of the image a crop started from, not the crop output; it is set from bound data, from
     * the picked Uri in startCrop, or restored from the edit model.
     */
    private String imagePath;

    /**
     * Uri of the image currently shown; while it is null, onImageClick opens the picker and
     * checkValid fails unless the bean sets ignoreValid.
     */
    private Uri imageUri;
    /**
     * Uri last passed to startCrop, so a re-crop from the popup starts from the uncropped source
     * rather than the previous crop output.
     */
    private Uri sourceUri;
    /**
     * Crop output file; its path depends only on the request codes and the extension, so every
     * crop in this component writes to the same file.
     */
    private File tempFile;

    private View rootView;

    /**
     * Shared by components of the same activity; it stays null until setFragment runs with an
     * attached activity, which is why every use is null-checked.
     */
    private MaterialEditModel editModel;

    public String getImagePath() {
        return imagePath;
    }

    public InputImageComponent(@NonNull Context context, @NonNull ViewGroup parent, int req_code) {
        super(context, parent, req_code);
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.ve_input_img, parent, false);
        tvTitle = rootView.findViewById(R.id.title_tv);
        imageView = rootView.findViewById(R.id.choose_tv);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        // Title and root share one handler, while the image has its own handler that chooses
        // between picking and cropping.
        View.OnClickListener clickListener = view -> onRootClick(view);
        tvTitle.setOnClickListener(clickListener);
        rootView.setOnClickListener(clickListener);
        imageView.setOnClickListener(v -> onImageClick(v));
    }

    private void onRootClick(View view) {
        // Skips opening the picker when CommonUtils.isFastClick(500) reports a repeat tap.
        if (CommonUtils.isFastClick(500)) {
            return;
        }
        openImagePicker();
    }

    private void onImageClick(View v) {
        if (imageUri == null) {
            openImagePicker();
            return;
        }
        //当点击image时，图片可能会被裁剪或者重新选择,也可以不修改
        rootView.setOnClickListener(null);
        ImagePopWindow imagePopWindow = new ImagePopWindow(getFragment().getContext(), v);
        imagePopWindow.setClickListener(new ImagePopWindow.OnImgPopWindowClickListener() {

            @Override
            public void onCropClick() {
                InputBean bean = getInputBean();
                // Prefers the original source so repeated crops don't build on earlier crop
                // output; falls back to imageUri when the image came from bindData and was never
                // cropped.
                Uri uri = sourceUri != null ? sourceUri : imageUri;
                // A re-crop passes 101, while a fresh pick passes 100; only the face-fill and
                // landmark launches forward this code.
                startCrop(bean, uri, 101);
            }

            @Override
            public void onReplaceClick() {
                openImagePicker();
            }
        });

    }

    @Override
    void bindData(@NonNull InputBean data) {
        // Only a non-empty String path to an existing file is shown; for anything else, only the
        // title changes and the image state is left as it was.
        tvTitle.setText(data.title);
        if (!(data.selectData instanceof String)) {
            return;
        }
        if (TextUtils.isEmpty((CharSequence) data.selectData)) {
            return;
        }

        File file = new File((String) data.selectData);
        if (!file.exists()) {
            MLog.w("InputImageComponent", "Origin File Not Exist,Skip %s", file);
            return;
        }
        imagePath = file.getAbsolutePath();

        if (editModel != null) {
            editModel.setImagePath(imagePath);
        }

        imageUri = Uri.fromFile(file);

        if (editModel != null) {
            editModel.setImageFile(file);
        }

        // Both Glide caches are skipped, so the file is decoded again each time; this matters
        // because every crop writes to the same temp path.
        Glide
                .with(imageView)
                .asBitmap()
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        MLog.debug("InputImageComponent", "setImageURI %s", imageUri);
    }

    @Override
    public void setFragment(@NonNull Fragment fragment) {
        super.setFragment(fragment);
        // Without an attached activity the model stays null, and the component runs without
        // copying state into it.
        if (fragment.getActivity() != null) {
            editModel = ViewModelProviders.of(fragment.getActivity()).get(MaterialEditModel.class);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public boolean checkValid(boolean do_report) {
        // An empty slot is valid only when the bean sets ignoreValid; with do_report, the missing
        // slot is reported under its title.
        if (imageUri == null && !getInputBean().ignoreValid) {
            if (getInputBean() != null && do_report) {
                ReportCenter.getInstance().getReporter().reportPackageMissing(getAppContext(), getInputBean().title);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for neither the pick nor the crop code go through handleImagePick, and only when
        // that reports them handled is the temp file prepared before the RESULT_OK branch below.
        if (requestCode != getPickRequestCode() && requestCode != getCropRequestCode()) {
            if (!handleImagePick(resultCode, data)) {
                return false;
            }

            /**
             * 选完图片，暂存到本地
             *
             * Pick image from gallery
             */
            prepareTempFile();
        }
        // for origin
        if (requestCode == getPickRequestCode()) {
            // Passes this slot's list position to the picker before parsing, the same extras that
            // openImagePicker sets.
            Bundle bundle = new Bundle();
            bundle.putInt("position_in_form_list", getPositionInFormList());
            getImagePicker().setExtras(bundle);
            UriResource uriResource = getImagePicker().parseImageResult(requestCode, resultCode, data);
            if (uriResource == null) {
                //取消操作 或者请求失败
                return false;
            } else {
                // A fresh pick goes straight to cropping; the cropper's result arrives later under
                // getCropRequestCode and is handled by the branch below.
                startCrop(getInputBean(), uriResource.getUri(), 100);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            //for edit
            if (tempFile == null) {
                // tempFile can be null here, so the expected crop output path is rebuilt from the
                // two request codes with the bean's path extension. A missing or empty file means
                // there is no output, yet the result still counts as handled.
                File file = createTempFile(getInputBean());
                if (!file.exists() || file.length() == 0) {
                    MLog.w("InputImageComponent", "Tmp File had destory, Skip!");
                    return true;
                }
                tempFile = file;
                if (editModel != null) {
                    editModel.setImageFile(tempFile);
                }
            }
            // From here tempFile holds the crop output: it becomes both the shown image and the
            // selected data, and notifyDataChanged tells listeners about the new path.
            imageUri = Uri.fromFile(tempFile);
            Glide.with(imageView)
                    .load(tempFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(imageView);

            MLog.debug("InputImageComponent", "setImageURI %s", imageUri);
            setSelectData(tempFile.getAbsolutePath());
            notifyDataChanged();

            if (editModel != null) {
                editModel.setModified(true);
            }
        }
        // A crop result that is not RESULT_OK is still reported as handled, leaving the previous
        // image in place.
        return true;
    }

    /**
     * Points tempFile at this component's fixed temp path; when the model already holds a source
     * file and an image path, it copies that source into the temp file and restores imagePath and
     * imageUri from it.
     */
    private void prepareTempFile() {
        tempFile = createTempFile(getInputBean());
        if (editModel != null) {
            if (editModel.getSourceFile() != null && editModel.getImagePath() != null) {
                FileUtils.copyFile(editModel.getSourceFile(), tempFile);
                imagePath = editModel.getImagePath();
                imageUri = Uri.fromFile(tempFile);
            }
        }
    }

    private File createTempFile(InputBean bean) {
        // Example: pick code 7, crop code 8 and extension .png give /temp_img_abc_ttt_7_8.png
        // under the resource directory; the same inputs always give the same name, so
        // onActivityResult can rebuild it.
        return new File(VideoEditOptions.getResAbsolutePath(getResourceDir(), "/temp_img_abc_ttt_" + (int) getPickRequestCode() + "_" + (int) getCropRequestCode() + bean.pathExtension()));
    }

    private boolean hasMaskFile() {
        InputBean bean = getInputBean();
        // A null or empty mask name means a plain rectangular crop; otherwise the mask file must
        // also exist and be readable.
        if (bean.mask == null || bean.mask.length() <= 0) {
            return false;
        }
        File maskFile = new File(VideoEditOptions.getResAbsolutePath(getResourceDir(), bean.mask));
        return maskFile.exists() && maskFile.canRead();
    }

    private boolean handleImagePick(int resultCode, Intent data) {
        return false;
    }

    private void startCrop(InputBean bean, Uri uri, int request_code) {
        sourceUri = uri;
        // Creates the output file only on the first crop, so later crops overwrite the same file.
        if (tempFile == null) {
            tempFile = createTempFile(bean);
            if (editModel != null) {
                editModel.setImageFile(tempFile);
            }
        }

        if (hasMaskFile()) {
            // The mask crop is bounded by the slot's size; for example, width 720 and height 1280
            // give Rect(0, 0, 720, 1280).
            Rect maxRect = new Rect(0, 0, bean.width, bean.height);
            File maskFile = new File(VideoEditOptions.getResAbsolutePath(getResourceDir(), bean.mask));
            imagePath = uri.getPath();

            if(editModel != null) {
                editModel.setImagePath(imagePath);
            }

            if(bean.isFaceFillMask) {
                // The landmark file shares the mask's base name, so masks/face.png becomes
                // masks/face.landmark; the mask name needs a dot, because lastIndexOf returns -1
                // otherwise and substring throws.
                int pointPosition = bean.mask.lastIndexOf(".");
                String landmarkFileName = bean.mask.substring(0,pointPosition) + ".landmark";
                File landmarkFile = new File(VideoEditOptions.getResAbsolutePath(getResourceDir(), landmarkFileName));
                if(FileUtils.fileExists(landmarkFile)) {
                    // Only the landmark and face-fill launches receive request_code; startMask
                    // gets only the crop request code.
                    VEMaskImageCropperActivity.startFaceLandmark(getFragment(),
                            uri,
                            Uri.fromFile(maskFile),
                            Uri.fromFile(landmarkFile),
                            maxRect,
                            tempFile.getAbsolutePath(),
                            getCropRequestCode(),
                            request_code,
                            bean.venusSegmentType);
                } else {
                    if(bean.isFaceFillMask) {
                        VEMaskImageCropperActivity.startFaceFill(getFragment(),
                                uri,
                                Uri.fromFile(maskFile),
                                maxRect,
                                tempFile.getAbsolutePath(),
                                getCropRequestCode(),
                                request_code,
                                bean.venusSegmentType);
                    } else {
                        VEMaskImageCropperActivity.startMask(getFragment(),
                                uri,
                                Uri.fromFile(maskFile),
                                maxRect,
                                tempFile.getAbsolutePath(),
                                getCropRequestCode(),
                                bean.venusSegmentType);
                    }
                }
            } else {
                if(bean.isFaceFillMask) {
                    VEMaskImageCropperActivity.startFaceFill(getFragment(),
                            uri,
                            Uri.fromFile(maskFile),
                            maxRect,
                            tempFile.getAbsolutePath(),
                            getCropRequestCode(),
                            request_code,
                            bean.venusSegmentType);
                } else {
                    VEMaskImageCropperActivity.startMask(getFragment(),
                            uri,
                            Uri.fromFile(maskFile),
                            maxRect,
                            tempFile.getAbsolutePath(),
                            getCropRequestCode(),
                            bean.venusSegmentType);
                }
            }

        } else {
            // Without a mask, both the crop aspect ratio and the output size are the slot's width
            // and height.
            VEImageCropperActivity.CropOption cropOption = new VEImageCropperActivity.CropOption();
            cropOption.aspectX = bean.width;
            cropOption.aspectY = bean.height;
            cropOption.outputX = bean.width;
            cropOption.outputY = bean.height;

            // outputFormat is 2 for a .jpg extension and 1 for any other extension.
            if(bean.pathExtension().equals(".jpg")) {
                cropOption.outputFormat = 2;
            } else {
                cropOption.outputFormat = 1;
            }
            imagePath = uri.getPath();

            if(editModel != null) {
                editModel.setImagePath(imagePath);
            }

            // The cropper writes into tempFile, and its result returns under getCropRequestCode to
            // onActivityResult.
            VEImageCropperActivity.start(getFragment(),
                    uri,
                    Uri.fromFile(tempFile),
                    cropOption,
                    getCropRequestCode(),
                    bean!=null?bean.venusSegmentType:"");
        }
    }

    public void openImagePicker() {
        Bundle bundle = new Bundle();
        bundle.putInt("position_in_form_list", getPositionInFormList());
        getImagePicker().setExtras(bundle);
        // 选择图片时透传标志参数
        if (getInputBean().isFaceFillMask) {
            // Face-fill slots pass ResourceConfig.FROM_MAGIC_DANCE as an extra argument; other
            // slots use the overload without it.
            getImagePicker().startImagePickerForResult(getFragment(), Activity.RESULT_OK, getPickRequestCode(), false, ResourceConfig.FROM_MAGIC_DANCE);
        } else {
            getImagePicker().startImagePickerForResult(getFragment(), Activity.RESULT_OK, getPickRequestCode(), false);
        }
    }


}
