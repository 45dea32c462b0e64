/*
 * Shows a countdown of digit images from a start of 0 to 9, then removes itself and tells a
 * CountdownListener. Each digit runs a 200 ms shrink animation whose end lowers remainingNumber
 * and posts numberRunnable 650 ms later, which shows the next digit or, at 0, finishes. onStop
 * cancels the pending step and reports an interruption, and onResume restarts an unfinished count.
 * hasShownFinished keeps completion from being reported twice or followed by a stop report.
 */
package gs.template.edit.videoeditor.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import gs.template.edit.R;
import gs.template.util.image.RecycleImageView;
import gs.template.util.log.MLog;

/**
 * 开始倒计时
 */
public class CountdownFragment extends Fragment implements Animation.AnimationListener{

    /**
     * 根布局
     */
    private ViewGroup rootView;

    /**
     * 倒数图片
     */
    private RecycleImageView countdownImage;
    private Animation scaleAnimation;
    /**
     * 倒数秒数
     */
    private int remainingNumber;
    /**
     * 数字图片列表
     */
    private int[] numberImages = {R.drawable.shortvideo_count1, R.drawable.shortvideo_count2,
            R.drawable.shortvideo_count3, R.drawable.shortvideo_count4,
            R.drawable.shortvideo_count5, R.drawable.shortvideo_count6,
            R.drawable.shortvideo_count7, R.drawable.shortvideo_count8,
            R.drawable.shortvideo_count9};
    /**
     * 记录回调是否被调用
     */
    private boolean hasShownFinished = false;
    /**
     * 记录页面onStop 生命周期
     */
    private boolean wasStopped = false;
    /**
     * 执行倒计时事件
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At 0 it hides the digit, removes the fragment and reports completion only while resumed.
     * Otherwise it shows numberImages[remainingNumber - 1], so 3 shows count3, and starts the next
     * shrink.
     */
    private Runnable numberRunnable = new Runnable() {

        @Override
        public void run() {
            MLog.info("ShortVideoCountdown", "[mChangNumberRunnable] setReadyNumbers="+remainingNumber);
            if (remainingNumber == 0) {
                countdownImage.setVisibility(View.GONE);

                dismissSelf();

                if (countdownListener != null && isResumed()) {
                    hasShownFinished = true;
                    countdownListener.onCountdownFinished();
                }

            } else {
                countdownImage.setImageResource(numberImages[remainingNumber - 1]);
                countdownImage.startAnimation(scaleAnimation);
            }
        }
    };

    private CountdownListener countdownListener;

    /**
     * Clamps to 0–9 because numberImages has nine digits indexed by number - 1: 12 becomes 9, and
     * -3 becomes 0, which finishes after one 650 ms delay.
     */
    public static CountdownFragment newInstance(int countdownNum) {
        CountdownFragment fragment = new CountdownFragment();
        Bundle args = new Bundle();
        if (countdownNum >= 9) {
            countdownNum = 9;
        }
        if (countdownNum <= 0) {
            countdownNum = 0;
        }
        args.putInt("SHORT_VIDEO_COUNT_DOWN_NUM", countdownNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments remainingNumber stays 0 and the countdown goes straight to
            // completion.
            remainingNumber = getArguments().getInt("SHORT_VIDEO_COUNT_DOWN_NUM", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_count_down, container, false);
        countdownImage = (RecycleImageView) rootView.findViewById(R.id.count_down);

        // Shrinks to 20% around the centre in 200 ms and holds that frame; its end advances the
        // count through this fragment.
        scaleAnimation = new ScaleAnimation(1, 0.2F, 1, 0.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);

        countdownImage.setVisibility(View.VISIBLE);
        if (remainingNumber > 0) {
            countdownImage.setImageResource(numberImages[remainingNumber - 1]);
            countdownImage.startAnimation(scaleAnimation);
        } else {
            showNumber(0);
        }

        hasShownFinished = false;
        wasStopped = false;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an unfinished countdown that was stopped restarts: a remaining digit is shown and
        // animated again, while a count already at 0 reports completion directly.
        if (wasStopped && !hasShownFinished) {
            if (remainingNumber > 0) {
                countdownImage.setImageResource(numberImages[remainingNumber - 1]);
                countdownImage.startAnimation(scaleAnimation);
            } else {
                if (countdownListener != null) {
                    hasShownFinished = true;
                    countdownListener.onCountdownFinished();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set before the animation is cancelled, so an onAnimationEnd arriving while stopped
        // returns early instead of posting another step.
        wasStopped = true;
        handler.removeCallbacks(numberRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
        // Stays silent once completion has been reported.
        if (!hasShownFinished && countdownListener != null) {
            countdownListener.onCountdownStopped();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MLog.info("ShortVideoCountdown", "[onDestroyView] hasShownFinished="+hasShownFinished);
        // Keeps a posted step or animation from touching the destroyed view.
        handler.removeCallbacks(numberRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every animation end while not stopped moves the countdown one step lower, so the count
        // reaches 0 after exactly the starting number of steps. onResume restarts the current number.
        if (wasStopped && !isResumed()) {
            // onResume leaves wasStopped true, so isResumed is what lets a restarted animation
            // keep counting.
            return;
        }
        showNumber(remainingNumber - 1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 显示具体数字
     *
     * @param number 数字
     */
    private void showNumber(int number) {
        // The count drops before the delay, so a stop during the 650 ms wait resumes at the new
        // number.
        this.remainingNumber = number;
        handler.postDelayed(numberRunnable, 650);
    }

    public CountdownFragment setCountdownListener(CountdownListener listener) {
        this.countdownListener = listener;
        return this;
    }

    private void dismissSelf() {
        // commitAllowingStateLoss lets the removal happen after the host saved its state; a
        // missing or destroyed manager skips it.
        if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public interface CountdownListener {
        /**
         * 倒计时结束
         */
        void onCountdownFinished();
        /**
         * 倒计时中断
         */
        void onCountdownStopped();
    }
}
