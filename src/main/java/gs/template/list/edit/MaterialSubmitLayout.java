/*
 * Button bar for submitting an edited material, built by inflating material_edit_btn_item into
 * this FrameLayout. setWaterMode switches between two modes: a single submit button, or a
 * container holding watermark and no-watermark buttons. Each group of views forwards clicks to a
 * listener field that is read at click time, so listeners can be set or replaced after
 * construction, and a null listener just drops the click. The submit text depends on the status
 * given to setStatus and the text saved by setSubmitText.
 */
package gs.template.list.edit;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import gs.template.list.R;
import tv.athena.config.manager.AppConfig;

public class MaterialSubmitLayout extends FrameLayout implements android.view.View.OnClickListener {
    public View submitView = null;
    public TextView submitTv = null; //提交按钮上的文字
    public TextView delPrice = null;

    public View submitWaterContainer;
    private View waterBtn;
    private View noWaterBtn;
    public View subscriptBtn;

    private TextView waterTv;
    private TextView waterSubTv;
    private TextView noWaterTv;
    private TextView noWaterSubTv;

    /**
     * Saved by setSubmitText and shown by setStatus for statuses other than -1 and 1; it is null
     * until setSubmitText is called.
     */
    private String submitText;

    private OnClickListener submitListener;
    private OnClickListener waterListener;
    private OnClickListener noWaterListener;
    private OnClickListener subscriptListener;

    public MaterialSubmitLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialSubmitLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // attachToRoot set to true makes the inflated views children of this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.material_edit_btn_item, this, true);
        submitView = findViewById(R.id.submit_view);
        submitTv = findViewById(R.id.submit_tv);
        delPrice = findViewById(R.id.del_price);

        //水印按钮
        submitWaterContainer = findViewById(R.id.submit_water_container);
        waterBtn = findViewById(R.id.submit_water_btn);
        noWaterBtn = findViewById(R.id.submit_no_water_btn);
        waterTv = findViewById(R.id.submit_water_tv);
        noWaterTv = findViewById(R.id.submit_no_water_tv);
        waterSubTv = findViewById(R.id.submit_water_sub_tv);
        noWaterSubTv = findViewById(R.id.submit_no_water_sub_tv);

        subscriptBtn = findViewById(R.id.subscript_btn);

        delPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        delPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//画中间横线
        delPrice.getPaint().setAntiAlias(true);
        delPrice.setVisibility(GONE);
        // Taps on the price, the submit text and the submit view all reach onClick, and so the
        // same submit listener.
        delPrice.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // These wrappers are field initializers, which run before the constructor body calls init,
        // so they are not null here.
        subscriptBtn.setOnClickListener(subscriptClick);
        waterBtn.setOnClickListener(waterClick);
        waterTv.setOnClickListener(waterClick);
        waterSubTv.setOnClickListener(waterClick);
        noWaterBtn.setOnClickListener(noWaterClick);
        noWaterTv.setOnClickListener(noWaterClick);
        noWaterSubTv.setOnClickListener(noWaterClick);
    }

    @Override
    public void onClick(View v) {
        if (submitListener != null) {
            submitListener.onClick(v);
        }
    }

    public void setSubmitClickListener(OnClickListener listener) {
        submitListener = listener;
    }

    public void setWaterListener(OnClickListener listener) {
        waterListener = listener;
    }

    public void setNoWaterListener(OnClickListener listener) {
        noWaterListener = listener;
    }

    public void setSubscriptClickListener(OnClickListener listener) {
        subscriptListener = listener;
    }

    public void setSubmitText(String submitText) {
        // Null or empty text falls back to the video_submit_btn string.
        if (TextUtils.isEmpty(submitText)) {
            submitText = getContext().getString(R.string.video_submit_btn);
        }
        this.submitText = submitText;
        // Text is shown right away only in status 0. Status starts at -1, so text set before
        // setStatus is only saved; for example, setSubmitText("Go") followed by setStatus(2, p)
        // shows "Go".
        if (status == 0) {
            submitTv.setText(submitText);
        }
    }

    public void setWaterMode(boolean waterMode) {
        if (waterMode) {
            submitView.setVisibility(GONE);
            submitWaterContainer.setVisibility(VISIBLE);
        } else {
            submitView.setVisibility(VISIBLE);
            submitWaterContainer.setVisibility(GONE);
            // Leaving water mode also hides the struck-through price.
            delPrice.setVisibility(GONE);
        }
    }


    /**
     * Starts at -1, the value that setStatus handles in its first branch; setSubmitText compares
     * against it.
     */
    private int status = -1;

    public void setStatus(int status, float price) {
        this.status = status;
        // For status -1, the button text comes from the AppConfig key submit_text, with the local
        // start-making string as the default.
        if (status == -1) {
            setWaterMode(false);
            String submitText = getContext().getString(R.string.str_app_submit_layout_start_making);
            String buttonText = AppConfig.INSTANCE.getString("submit_text", submitText);
            submitTv.setText(buttonText);
        } else if (status != 1) {
            // Status 1 only records the status and leaves the views as they are. Any other value
            // returns to single-button mode and shows the saved submitText with no compound
            // drawables.
            setWaterMode(false);
            submitTv.setCompoundDrawables(null, null, null, null);
            submitTv.setText(submitText);
        }
    }

    private OnClickListener waterClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (waterListener != null) {
                waterListener.onClick(v);
            }
        }
    };

    private OnClickListener noWaterClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (noWaterListener != null) {
                noWaterListener.onClick(v);
            }
        }
    };

    private OnClickListener subscriptClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subscriptListener != null) {
                subscriptListener.onClick(v);
            }
        }
    };

}
