package gs.template.edit.videoeditor.component;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import gs.template.edit.videoeditor.pojo.InputBean;

/**
 * One row of the editor's input form, for one input of the material; T is what the user puts in
 * (kept as the input's selectData). attach() builds the row for its page and input; the row's own
 * requests use request codes derived from its position (pick 300 + 2n, crop 301 + 2n).
 */
public abstract class InputComponent<T> {

    /** Hears that the user changed a row's data. */
    public interface OnDataChangedListener {
        void onDataChanged(InputComponent<?> component);
    }

    private final Context appContext;
    private final ViewGroup parent;
    private final int positionInFormList;
    private final ImagePicker imagePicker = new ImagePicker();
    private Fragment fragment;
    private InputBean inputBean;
    private String resourceDir;
    private OnDataChangedListener dataChangedListener;

    public InputComponent(@NonNull Context context, @NonNull ViewGroup parent, int positionInFormList) {
        this.appContext = context.getApplicationContext();
        this.parent = parent;
        this.positionInFormList = positionInFormList;
    }

    /**
     * Builds the row in the page's context for the input (whose files lie in resourceDir).
     */
    public View attach(@NonNull Fragment fragment, @NonNull InputBean bean, String resourceDir) {
        this.inputBean = bean;
        this.resourceDir = resourceDir;
        createView(fragment.getContext(), parent);
        bindListeners(fragment.getContext());
        setFragment(fragment);
        bindData(bean);
        return getView();
    }

    abstract void createView(@NonNull Context context, @NonNull ViewGroup parent);

    abstract void bindListeners(@NonNull Context context);

    abstract void bindData(@NonNull InputBean data);

    public abstract View getView();

    public abstract boolean checkValid(boolean doReport);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void setFragment(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public InputBean getInputBean() {
        return inputBean;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getPositionInFormList() {
        return positionInFormList;
    }

    public int getPickRequestCode() {
        return 300 + positionInFormList * 2;
    }

    public int getCropRequestCode() {
        return 301 + positionInFormList * 2;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        dataChangedListener = listener;
    }

    /**
     * Keeps what the user put in as the input's selectData.
     */
    public void setSelectData(Object data) {
        if (inputBean != null) {
            inputBean.selectData = data;
        }
    }

    public void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(this);
        }
    }

    public void onDestory() {
    }
}
