package gs.template.edit.videoeditor;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.io.File;

import gs.template.edit.videoeditor.pojo.MaterialItem;

/**
 * State of the template editor screen shared by its activity, pages and input rows: the material
 * and where it was opened from, the height of the content (0 until laid out), the preview image,
 * whether make was pressed, and the picture an image row is working on.
 */
public class MaterialEditModel extends ViewModel {

    private MaterialItem materialItem;
    private int fromFlag;
    private int listPosition;
    private String tabType = "";
    private boolean mvMaster;
    private boolean submitClicked;
    private final MutableLiveData<Integer> contentHeight = new MutableLiveData<>();
    private final MutableLiveData<String> previewUrl = new MutableLiveData<>();
    private String imagePath;
    private File sourceFile;
    private boolean modified;

    public MaterialEditModel() {
        contentHeight.setValue(0);
    }

    public MaterialItem getMaterialItem() {
        return materialItem;
    }

    /**
     * A new material also becomes the preview image.
     */
    public void setMaterialItem(MaterialItem item) {
        materialItem = item;
        previewUrl.setValue(item == null ? null : item.getPreviewImgUrl());
    }

    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public boolean isMvMaster() {
        return mvMaster;
    }

    public void setMvMaster(boolean mvMaster) {
        this.mvMaster = mvMaster;
    }

    public boolean isSubmitClicked() {
        return submitClicked;
    }

    public void setSubmitClicked(boolean submitClicked) {
        this.submitClicked = submitClicked;
    }

    public MutableLiveData<Integer> getContentHeight() {
        return contentHeight;
    }

    public MutableLiveData<String> getPreviewUrl() {
        return previewUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The original of the picture an image row shows (before cropping).
     */
    public File getSourceFile() {
        return sourceFile;
    }

    public void setImageFile(File file) {
        sourceFile = file;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
