/*
 * Builds an animated guide background at construction time. Four gradient circles, one title line
 * and a logo are created in code and added to the inflated root_view, each sized and placed from
 * screen-size ratios. The row index passed to each create method selects its entry in the parallel
 * rule, size and margin tables. The screen metrics are fetched once into a shared DisplayMetrics
 * on the first call. playAnimation then slides the views up with staggered delays, and
 * cancelAnimation stops them.
 */
package gs.video.proxy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gs.video.proxy.R;

public class GuideBgView extends ConstraintLayout {

    /**
     * Container from layout_guide_bg. Every created view is added to it, so initView must look it
     * up before creating any of them.
     */
    private RelativeLayout rootLayout;
    private CircleView circle0;
    private CircleView circle1;
    private CircleView circle2;
    private CircleView circle3;
    private ImageView logoImage;
    private TextView titleText;

    private AnimationSet animationSet;

    //circle
    private int[][] circleColors = {
            {0xfffa9300, 0xfffa9a55},   // top left
            {0xffffcc00, 0xffffcc99},   // top right
            {0xff00bfff, 0xff22cfff},   // bottom left
            {0xffff9696, 0xffff9696}    // bottom right
    };
    /**
     * Each row holds the two RelativeLayout rules applied to the circle with the same index; rows
     * 0 to 3 match circle0 to circle3.
     */
    private int[][] circleRules = {
            {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP},                    // top left
            {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP},                   // top right
            {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM},                 // bottom left
            {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}                 // bottom right
    };
    /**
     * Only the first value of each row is read, as a fraction of screen width, and the circle is
     * square. On a 1080 px wide screen, row 0 gives 864 px.
     */
    private double[][] circleSizeRatios = {
            {0.8, 0.8}, // top left
            {0.6, 0.6}, // top right
            {0.15, 0.15}, // bottom left
            {0.2, 0.2} // bottom right
    };
    /**
     * Margins as left, top, right and bottom fractions: left and right scale by screen width, top
     * and bottom by screen height. Negative values push a circle partly off the edge, e.g. -0.1 ×
     * 1080 = -108 px.
     */
    private double[][] circleMarginRatios = {
            {-0.1, 0.15, 0, 0},    // top left
            {0, 0.07, -0.05, 0},   // top right
            {-0.1, 0, 0, 0.2},     // bottom left
            {0, 0, -0.05, 0.3}     // bottom right
    };
    private float[] offsets = {0.0f, 0.0f, 50.0f, 0.0f};

    //logo
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Single row, index 0, read by the logo.
     */
    private int[][] logoRules = {
            {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP}  // icon
    };
    /**
     * Top margin is 18% of screen height; on a 1920 px tall screen that is 345 px after
     * truncation.
     */
    private double[][] logoMarginRatios = {
            {0, 0.18, 0, 0}     // icon
    };
    /**
     * Width is a fraction of screen width and height a fraction of screen height, so the logo does
     * not stay square: a 1080 × 1920 screen gives 280 × 307 px.
     */
    private double[][] logoSizeRatios = {
            {0.26, 0.16}    // icon
    };

    //title
    private int[][] textRules = {
            {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP},
            {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP}
    };

    //title
    private double[][] textMarginRatios = {
            {0, 0.25, 0, 0},
            {0, 0.33, 0, 0}
    };

    //title
    private int[] textSizes = {
            40,
            16
    };

    /**
     * Both constructors inflate and build all child views immediately, so the view is complete as
     * soon as it is created from XML.
     */
    public GuideBgView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        initView(context);
    }

    public GuideBgView(Context context, AttributeSet attrs, int defStyleAttr) throws Throwable {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) throws Throwable {
        // Inflates into this view; root_view is then the parent for everything created below.
        inflate(context, R.layout.layout_guide_bg, this);
        rootLayout = findViewById(R.id.root_view);

        // Circles are created from index 3 down to 0, so circle3 is added first and circle0 last.
        // Later children draw above earlier ones, which puts the large top-left circle on top.
        int initIndex = 3;
        circle3 = createCircle(context, initIndex--);
        circle2 = createCircle(context, initIndex--);
        circle1 = createCircle(context, initIndex--);
        circle0 = createCircle(context, initIndex);

        // Row 1 of the text tables: top margin of 33% of screen height and 16 sp text.
        int titleIndex = 1;
        titleText = createText(context, titleIndex, "Everyone Can Create Magic Videos");

        // The logo is added last, so it draws above the circles and the title.
        int logoIndex = 0;
        logoImage = createLogo(context, logoIndex, R.drawable.biugologo);
    }

    private CircleView createCircle(Context context, int index) throws Throwable {
        // The DisplayMetrics starts with a width of zero, so the first create call fills it from
        // the default display and later calls reuse it.
        if (displayMetrics.widthPixels <= 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Square side from screen width only; circle1 on a 1080 px screen is 648 px.
        int size = (int) (widthPixels * circleSizeRatios[index][0]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(circleRules[index][0]);
        params.addRule(circleRules[index][1]);
        params.setMargins((int) (circleMarginRatios[index][0] * widthPixels),
                (int) (circleMarginRatios[index][1] * heightPixels),
                (int) (circleMarginRatios[index][2] * widthPixels),
                (int) (circleMarginRatios[index][3] * heightPixels)
        );

        CircleView circle = new CircleView(context, null);
        circle.setLayoutParams(params);
        rootLayout.addView(circle);
        // The gradient runs bottom to top, from the row's first color to its second.
        circle.setCircleColorDirection(CircleView.GradientDirection.BOTTOM_TO_TOP);
        circle.setCircleColorStart(circleColors[index][0]);
        circle.setCircleColorEnd(circleColors[index][1]);
        return circle;
    }

    private ImageView createLogo(Context context, int index, int src) {
        if (displayMetrics.widthPixels <= 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        int width = (int) (widthPixels * logoSizeRatios[index][0]);
        int height = (int) (heightPixels * logoSizeRatios[index][1]);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(logoRules[index][0]);
        params.addRule(logoRules[index][1]);
        params.setMargins((int) (logoMarginRatios[index][0] * widthPixels),
                (int) (logoMarginRatios[index][1] * heightPixels),
                (int) (logoMarginRatios[index][2] * widthPixels),
                (int) (logoMarginRatios[index][3] * heightPixels)
        );

        ImageView imageView = new ImageView(context, null);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(getResources().getDrawable(src, null));
        rootLayout.addView(imageView);
        return imageView;
    }

    private TextView createText(Context context, int index, String data) {
        if (displayMetrics.widthPixels <= 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Wraps its text; only the margins and the rules place it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(textRules[index][0]);
        params.addRule(textRules[index][1]);
        params.setMargins((int) (textMarginRatios[index][0] * widthPixels),
                (int) (textMarginRatios[index][1] * heightPixels),
                (int) (textMarginRatios[index][2] * widthPixels),
                (int) (textMarginRatios[index][3] * heightPixels)
        );

        TextView textView = new TextView(context, null);
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.white));
        // Loads the font from assets on every call. The file must exist there, or createFromAsset
        // throws.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        textView.setTypeface(typeface);
        textView.setText(data);
        // Size is in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[index]);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        rootLayout.addView(textView);
        return textView;
    }

    /**
     * The set is built once and reused by later calls. Each child animation is also attached to
     * its view through setAnimation.
     */
    public void playAnimation() {
        if (animationSet == null) {
            animationSet = new AnimationSet(true);
            animationSet.addAnimation(createMoveUpAnimation(circle0, 0));
            animationSet.addAnimation(createMoveUpAnimation(circle1, 1));
            animationSet.addAnimation(createMoveUpAnimation(circle2, 2));
            animationSet.addAnimation(createMoveUpAnimation(circle3, 3));
            // The index is the delay step at 500 ms each, so the title starts at 2500 ms and the
            // logo at 1500 ms, together with circle3.
            animationSet.addAnimation(createMoveUpAnimation(titleText, 5));
            animationSet.addAnimation(createMoveUpAnimation(logoImage, 3));
        }
        animationSet.start();
    }

    /**
     * Does nothing before the first playAnimation.
     */
    public void cancelAnimation() {
        if (animationSet != null) {
            animationSet.cancel();
        }
    }

    private Animation createMoveUpAnimation(View view, int index) {
        // Each view gets its own copy loaded from rs_guide_move_up, with an overshoot so it passes
        // its end point and settles back.
        Animation moveUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rs_guide_move_up);
        moveUpAnimation.setInterpolator(new OvershootInterpolator());
        // The delay is 500 ms per index step; index 0 starts immediately.
        moveUpAnimation.setStartOffset(500 * index);
        view.setAnimation(moveUpAnimation);
        return moveUpAnimation;
    }
}
