/*
 * Shows local music in a ListView backed by MusicStoreAdapter. initView asks IMusicStoreCore for
 * the local list, shows it at once and turns on the loading view. onRequestLocalMusicList, called
 * through the Sly binder, later replaces the list, hides loading and shows an empty-state view
 * when nothing came back. Taps toggle playback, and long presses on user-recorded entries offer
 * deletion. refreshMuiscInfoState resets every play state, and onDestroy stops playing tracks
 * before the adapter is torn down.
 */
package gs.template.list.music.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import gs.template.edit.videoeditor.component.BaseLinkFragment;
import gs.template.list.R;
import gs.template.list.music.data.IMusicStoreClient;
import gs.template.list.music.event.LocalMusicListEvent;
import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.service.IMusicStoreCore;
import gs.template.util.log.MLog;
import gs.template.util.share.DialogLinkManager;

import java.util.ArrayList;
import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import java.util.List;

public class LocalMusicFragment extends BaseLinkFragment {

    private MusicStoreAdapter musicAdapter;

    private ListView listView;

    private View rootView;

    private String filterText;

    private View loadingView;

    /**
     * Only the first initView call passes true to getLocalMusicList; a view recreated for the same
     * fragment instance passes false.
     */
    private boolean firstLoad = true;

    /**
     * Mirrors setUserVisibleHint and gates the play-state reset in refreshMuiscInfoState.
     */
    private boolean visibleToUser;
    public static LocalMusicFragment newInstance() {
        LocalMusicFragment fragment = new LocalMusicFragment();
        return fragment;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_local_music_store, container, false);
        initView(rootView);
        return rootView;
    }

    void initView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.local_muisc_list);
        musicAdapter = new MusicStoreAdapter(getContext());
        listView.setAdapter(musicAdapter);
        // The list returned here is shown right away by setData below; a later LocalMusicListEvent
        // replaces it.
        List<MusicStoreInfoData> list = Axis.Companion.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE, firstLoad);
        firstLoad = false;
        loadingView = rootView.findViewById(R.id.loading_text);
        // The loading view stays visible even though data is already set, until hideLoading runs
        // from onRequestLocalMusicList.
        showLoading();
        Axis.Companion.getService(IMusicStoreCore.class).addUserTalkSongMusicToList(createEmptyList());
        musicAdapter.setData(list);
        // Clicks reported by the adapter go through forwardToAdapter, which skips null items.
        musicAdapter.setClickListener(this::forwardToAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.info("LocalMusicFragment", "onItemClick");
                MusicStoreInfoData data = musicAdapter.getMusicInfo(position);
                if (null != data) {
                    musicAdapter.togglePlay(data);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.info("LocalMusicFragment", "onItemLongClick");
                MusicStoreInfoData data = musicAdapter.getMusicInfo(position);
                if (null != data) {

                    // Only user-recorded entries can be deleted; for others false is returned,
                    // leaving the long press unconsumed.
                    if (data.isUserRecord) {
                        deleteMusic(data);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void forwardToAdapter(MusicStoreInfoData data) {
        if (null != data) {
            musicAdapter.togglePlayback(data);
        }
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void hideLoading() {
        super.hideLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation first; nothing changes on cancel.
     */
    private void deleteMusic(final MusicStoreInfoData data) {
        getDialogLinkManager().showContentMessageOkCancelDialog(
                getString(R.string.music_confirm_deletion), getString(R.string.confirm_deletion),
                getString(R.string.think_a_little), true, true,
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        // Order on OK: post DeleteLocalMusicEvent, drop the item from the adapter
                        // and redraw, drop it from the list the core returns, call playMusic with
                        // false for its path (as onDestroy does for playing tracks), then delete
                        // the file and log the result.
                        try {
                            Sly.Companion.postMessage(new DeleteLocalMusicEvent(data));
                            musicAdapter.getMusicList().remove(data);
                            musicAdapter.notifyDataSetChanged();
                            Axis.Companion.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE)
                                    .remove(data);
                            Axis.Companion.getService(IMusicStoreCore.class).playMusic(data.musicPath, false);
                            MLog.info("LocalMusicFragment", "delete file ret =" + tv.athena.util.file.FileUtils.deleteFile(data.musicPath));

                        } catch (Throwable t) {
                            MLog.error("LocalMusicFragment", "ex=" + t);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                });
    }

    @MessageBinding
    public void onRequestLocalMusicList(LocalMusicListEvent event) {
        // Fragment.getString needs an attached host, so a list that arrives after removal is
        // dropped before any view or resource work.
        if (isDetached() || !isAdded()) {
            Log.w("LocalMusicFragment", "onRequestLocalMusicList: isDetached");
            return;
        }
        List<MusicStoreInfoData> nativeMusicList = event.getMusicList();
        hideLoading();
        if (null != musicAdapter) {
            musicAdapter.setData(nativeMusicList);
            // setData comes first, so a delivered list of size 0 leads to the base class's no-data
            // view with the music placeholder.
            if (musicAdapter.getCount() == 0) {
                showNoDataView(rootView, R.drawable.bg_null_music, getString(R.string.music_local_no_data));
            }
        }
    }

    @MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent event) {
        if (isDetached()) {
            Log.w("LocalMusicFragment", "refreshMusicInfoState: isDetached");
            return;
        }
        boolean isLocal = event.isRefresh();
        MLog.info("LocalMusicFragment", "refreshMusicInfoState isLocal = %b, visibleToUser = %b", isLocal, visibleToUser);
        // Resets only when the page is visible, the adapter exists and isRefresh() is false; for
        // example, an event with isRefresh() true leaves every playState unchanged.
        if (visibleToUser && null != musicAdapter && !isLocal) {
            List<MusicStoreInfoData> musicStoreInfoDataList = musicAdapter.getMusicList();
            for (MusicStoreInfoData data : musicStoreInfoDataList) {
                data.playState = IMusicStoreClient.PlayState.NORMAL;
            }
            musicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View.OnClickListener getReloadClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the list again with the flag set to true, as on first load; the list
                // returned here is not used.
                Axis.Companion.getService(IMusicStoreCore.class).getLocalMusicList(5000L, Long.MAX_VALUE, true);
            }
        };
    }

    private List<MusicStoreInfoData> createEmptyList() {
        List<MusicStoreInfoData> result = new ArrayList<>();
        return result;
    }

    /**
     * Each item in PLAY is set back to NORMAL and its path gets playMusic(path, false); with two
     * playing items, both are reset and both paths are passed. This runs before super.onDestroy,
     * and adapter.onDestroy runs after it.
     */
    @Override
    public void onDestroy() {
        if (null != musicAdapter) {
            List<MusicStoreInfoData> list = musicAdapter.getMusicList();
            for (int i = 0; i < list.size(); ++i) {
                MusicStoreInfoData data = list.get(i);
                if (data.playState == IMusicStoreClient.PlayState.PLAY) {

                    data.playState = IMusicStoreClient.PlayState.NORMAL;
                    Axis.Companion.getService(IMusicStoreCore.class).playMusic(data.musicPath, false);
                }
            }
        }
        super.onDestroy();
        if (null != musicAdapter) {
            musicAdapter.onDestroy();
        }
    }
}
