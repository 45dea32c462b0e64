/*
 * Base fragment for material editing screens that pauses a media preview while it is scrolled out
 * of view and resumes it when it comes back. onScroll gets the player from getMediaPlayer, which
 * returns null here, so subclasses must override it for anything to happen. The pausedByScroll
 * flag records that a pause came from scrolling. canLeave passes the decision to leave to the
 * hosting MaterialEditActivity when there is one.
 */
package gs.template.list.edit;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;

import gs.template.edit.videoeditor.base.app.BaseFragmentWrapper;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.util.IWatchActivityScroll;
import gs.template.util.MaterialMediaPlayerProtocol;

public abstract class MaterialEditBaseFragment extends BaseFragmentWrapper implements PreviewHost, IWatchActivityScroll {

    protected boolean wasPlaying = false;

    /**
     * Set only when onScroll itself paused a playing preview, so a preview paused some other way
     * is not resumed by scrolling.
     */
    boolean pausedByScroll = false;

    public boolean keepPlaying;


    /**
     * Returns true without asking when there is no host or the host is not a MaterialEditActivity;
     * otherwise allowLeave(isSave) decides.
     */
    protected boolean canLeave(boolean isSave) {
        FragmentActivity fragmentActivity = getActivity();
        MaterialEditActivity activity = null;
        if (fragmentActivity != null && fragmentActivity instanceof MaterialEditActivity) {
            activity = (MaterialEditActivity) fragmentActivity;
            checkMaterialBiId(activity);
        }
        // 防止可能拿不到activity的情况
        return activity == null || activity.allowLeave(isSave);
    }

    private void checkMaterialBiId(MaterialEditActivity activity){
        MaterialItem item = activity.getMaterialItem();
        if (item != null) {
            // the result is not used
            TextUtils.isEmpty(item.biId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected MaterialMediaPlayerProtocol getMediaPlayer() {
        return null;
    }

    public boolean interceptTouch(MotionEvent e) {
        return false;
    }


    @Override
    public void onScroll(int y) {
        MaterialMediaPlayerProtocol mediaPlayer = getMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }
        // Pauses only when the player reports no visible rect and is currently playing.
        if (!mediaPlayer.getVisibleRect(new Rect())) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pausePreview();
                    pausedByScroll = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pausedByScroll && !mediaPlayer.isPlaying()) {
            try {
                // If pausing or resuming throws, the flag stays as it was, so a failed resume is
                // tried again on the next scroll.
                mediaPlayer.forceResumePreview();
                pausedByScroll = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    enum LayoutParamType {
        Linear,
        Relative,
        Frame
    }
}
