/*
 * Builds a reusable title bar from layout_common_title with a back button, a title shown as text
 * or as an image, a right-side button, a divider and a root bar that can be hidden at once or
 * collapsed by animation. Host code configures it through public setters. Title text and title
 * image are kept in fields, so values set before the view exists are replayed in onCreateView.
 * Setters that use backButton or the right-button views without a null check need onCreateView to
 * have run first.
 */
package gs.template.webview.title;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import gs.template.util.image.IImageService;
import gs.template.webview.R;

import tv.athena.core.axis.Axis;
import tv.athena.util.StringUtils;

public class CommonTitleFragment extends Fragment {

    private TextView titleView;
    private ImageView titleImage;
    private ImageView backButton;
    private ImageView rightImage;
    private TextView rightTitle;
    private boolean showBackButton;
    private boolean hideTitle;
    private OnClickListener backClickListener;
    private View divider;

    private ViewGroup navigationBar;

    private int titleResId = -1;
    private String titleText;
    /**
     * Stores both flags in the fragment arguments under the keys onCreateView reads, so they
     * override the constructor defaults; newInstance(false, true) gives no back button and a
     * hidden bar.
     */
    public static CommonTitleFragment newInstance(boolean isShowBackBtn, boolean hideTitle) {
        CommonTitleFragment fragment = new CommonTitleFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowBackBtn", isShowBackBtn);
        args.putBoolean("hide_title", hideTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public CommonTitleFragment(){
        this.showBackButton = true;
        this.hideTitle = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_title, container, false);
        if (getArguments() != null) {
            // getBoolean returns false for a missing key, so an arguments bundle without these
            // keys turns the back button off instead of keeping the constructor's true.
            showBackButton = getArguments().getBoolean("isShowBackBtn");
            hideTitle = getArguments().getBoolean("hide_title");
        }

        titleView = view.findViewById(R.id.text_title);
        titleImage = view.findViewById(R.id.image_title);
        backButton = view.findViewById(R.id.back);
        rightImage = view.findViewById(R.id.right_image);
        rightTitle = view.findViewById(R.id.right_title);
        backButton.setOnClickListener(this::onBackClick);
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        // Replays a title set before the view existed: a positive image id wins, otherwise
        // non-empty text is shown, and with neither the layout's own state stays.
        if(titleResId > 0){
            setTitleImage(titleResId);
        }else if(!StringUtils.isEmpty(titleText)){
            setTitleText(titleText);
        }
        divider = view.findViewById(R.id.divider);
        navigationBar = view.findViewById(R.id.root);
        if(hideTitle){
            hideTitleBar();
        }
        return view;
    }

    /**
     * Back clicks only reach the host listener; with none registered the click does nothing and
     * the fragment does not navigate by itself.
     */
    private void onBackClick(View view) {
        if(backClickListener != null){
            backClickListener.onClick(view);
        }
    }

    public void setDividerVisible(boolean visible) {
        if(divider == null){
            return;
        }
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text) {
        // Storing the text and resetting titleResId makes a later onCreateView show this text
        // instead of an older image, even when the views are not ready or the title is hidden.
        titleText = text;
        titleResId = -1;
        if(titleView == null || titleImage == null || hideTitle){
            return;
        }
        titleView.setText(titleText);
        titleImage.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The color is not stored, so a call made before onCreateView, or while hideTitle is set, has
     * no lasting effect.
     */
    public void setTitleTextColor(int color){
        if(titleView == null || titleImage == null || hideTitle){
            return;
        }
        titleView.setTextColor(color);
    }

    public void setTitleImage(int resId) {
        // Clearing the stored text makes onCreateView replay the image; unlike setTitleText, this
        // path does not check hideTitle.
        titleText = "";
        titleResId = resId;
        if(titleView == null || titleImage == null){
            return;
        }
        titleImage.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        // A non-positive id hides the image as well as the text, so setTitleImage(0) leaves the
        // title area empty.
        if(resId > 0){
            titleImage.setImageResource(titleResId);
        }else{
            titleImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setBackEnabled(boolean enabled) {
        // The filter is cleared first so that re-enabling removes the grey; disabling applies a
        // #cccccc SRC_IN tint that paints the icon's visible pixels in that grey.
        backButton.clearColorFilter();
        if(enabled){
            backButton.setEnabled(true);
        }else{
            backButton.setEnabled(false);
            backButton.setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setBackClickListener(OnClickListener listener){
        backClickListener = listener;
    }


    /**
     * An image URL takes precedence over text. When both are empty nothing changes, and the
     * listener is attached only to the view that is made visible.
     */
    public void setRightButton(RightBtnInfo rightBtn, OnClickListener listener){
        if(rightBtn == null){
            return;
        }
        if(!TextUtils.isEmpty(rightBtn.img)){
            rightTitle.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
            IImageService imageService = Axis.Companion.getService(IImageService.class);
            if(imageService !=null){
                imageService.universalLoadUrl(rightBtn.img, rightImage, 0, -1);
            }
            rightImage.setOnClickListener(listener);
        }else if(!TextUtils.isEmpty(rightBtn.title)){
            rightImage.setVisibility(View.GONE);
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setText(rightBtn.title);
            rightTitle.setTextColor(rightBtn.color);
            rightTitle.setOnClickListener(listener);
        }
    }

    public void setBackImage(int resId) {
        if(backButton != null) {
            backButton.setImageResource(resId);
        }
    }

    public void hideTitleBar(){
        if(navigationBar != null){
            navigationBar.setVisibility(View.GONE);
        }
    }
    public void hideNavigationBar(){
        // Runs only for a visible bar that has been laid out with a positive height, so calling it
        // again after a collapse to height 0 does nothing.
        if(null != navigationBar && navigationBar.getVisibility() == View.VISIBLE&& navigationBar.getHeight() > 0){
            // Shrinks the bar's height to 0
            ValueAnimator animator=ValueAnimator.ofInt(navigationBar.getHeight(),0);
            animator.setInterpolator(new LinearInterpolator());
            // Linear over 200 ms: a 120-pixel bar is 60 pixels tall after 100 ms, and it stays
            // VISIBLE at height 0 afterwards.
            animator.setDuration(200);
            animator.addUpdateListener(animation -> updateNavigationHeight(animator, animation));
            animator.start();
        }
    }

    private void updateNavigationHeight(ValueAnimator animator, ValueAnimator animation) {
        Integer value= (Integer) animator.getAnimatedValue();
        // Frames that arrive after the fragment is detached are skipped, so the running animation
        // stops resizing the bar.
        if(isAdded()){
            navigationBar.getLayoutParams().height=value;
            navigationBar.requestLayout();
        }
    }

    public void doNavigationBack(){
        if(backButton != null){
            backButton.performClick();
        }
    }

    public static class Holder {
    }
}
