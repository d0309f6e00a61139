/*
 * Drives a bottom mini-player bar entirely through EventBus tags. It registers in onCreate and
 * unregisters in onDestroy. Incoming "chapter" events fill the title, duration and cover, while
 * "musicShow" and "musicServicePause" show or hide the bar. "musicStart" and "musicPause" set the
 * play icon and isPause. Taps post "musicServiceStart" or "musicServicePause", or open
 * PlayMusicActivity with the last received chapter.
 */
package com.garridex.xiaoshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.PlayMusicActivity;
import com.garridex.xiaoshi.base.BaseFragment;
import com.garridex.xiaoshi.dialog.PlayMusicDialog;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.utils.AnimationUtil;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Use the {@link QuickControlsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuickControlsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_close;
    private SimpleDraweeView sdv_head2;
    private TextView tv_chapters_title2;
    private TextView tv_time2;
    private TextView tv_mp3_size2;
    private ImageView iv_up;
    private ImageView iv_play_b;
    private RelativeLayout rl_play;
    /**
     * The last chapter received from a "chapter" event; it may be null, and then taps on the bar
     * do nothing.
     */
    Chapter chapter;
    /**
     * True while playing: musicStart sets it true and musicPause sets it false, and the play
     * button posts a start when it is false.
     */
    boolean isPause;//默认暂停

    PlayMusicDialog dialog;
    /**
     * One Intent is reused for every launch, and setClass and putExtra overwrite its previous
     * values.
     */
    Intent intent = new Intent();

    public static QuickControlsFragment newInstance() {
        QuickControlsFragment fragment = new QuickControlsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_music_bottom, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_close = view.findViewById(R.id.iv_close);
        sdv_head2 = view.findViewById(R.id.sdv_head2);
        tv_chapters_title2 = view.findViewById(R.id.tv_chapters_title2);
        tv_time2 = view.findViewById(R.id.tv_time2);
        tv_mp3_size2 = view.findViewById(R.id.tv_mp3_size2);
        iv_up = view.findViewById(R.id.iv_up);
        iv_play_b = view.findViewById(R.id.iv_play_b);
        rl_play = view.findViewById(R.id.rl_play);
        iv_close.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        iv_play_b.setOnClickListener(this);
        rl_play.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Hides the bar with a slide-down animation and asks for a pause. This fragment
                // also subscribes to "musicServicePause", so that event hides the bar too.
                rl_play.setVisibility(View.GONE);
                rl_play.setAnimation(AnimationUtil.moveToViewBottom());
                EventBus.getDefault().post(new MyEvent(), "musicServicePause");
                break;
            case R.id.rl_play:
            case R.id.iv_up:
                if (chapter != null) {
                    intent.setClass(getActivity(), PlayMusicActivity.class);
                    intent.putExtra("chapter", chapter);
                    startActivity(intent);
                    // Slides the player in from the bottom while the current screen stays in
                    // place.
                    getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_stay);
                }
                break;

            case R.id.iv_play_b:
                // Not playing: show the stop icon and post a start. Playing: show the play icon,
                // post a pause and keep the bar visible.
                if (!isPause) {
                    iv_play_b.setImageResource(R.mipmap.img_stop_b);
                    EventBus.getDefault().post(new MyEvent(), "musicServiceStart");
                } else {
                    iv_play_b.setImageResource(R.mipmap.img_play_b);
                    EventBus.getDefault().post(new MyEvent(), "musicServicePause");
                    rl_play.setVisibility(View.VISIBLE);
                }
                // Toggled right away on tap, before any "musicStart" or "musicPause" event
                // confirms the new state.
                isPause = !isPause;
                break;
        }
    }


    @Subscriber(mode = ThreadMode.POST, tag = "chapter")
    private void musiceData(MyEvent event) {
        // Replaced even with null; the text and image fields then keep the previous chapter's
        // values.
        chapter = event.chapter;
        if (chapter != null) {
            tv_chapters_title2.setText(chapter.getTitle());
            List<Media> chapterMp3 = chapter.getChapterMp3();
            if (chapterMp3 != null && chapterMp3.size() > 0) {
                // The duration comes from the first MP3 entry, and it is only set when at least
                // one exists.
                tv_time2.setText(chapterMp3.get(0).duration);
            }
            List<Media> chapterCoverImg = chapter.getChapterCoverImg();
            if (chapterCoverImg != null && chapterCoverImg.size() > 0) {
                // The cover uses the first image's URL, converted through HttpManager.getthumurl.
                sdv_head2.setImageURI(HttpManager.getthumurl(chapterCoverImg.get(0).url));
            }
        }
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicShow")
    private void musicShow(MyEvent event) {
        rl_play.setVisibility(View.VISIBLE);
        // Shows the bar and slides it up into place.
        rl_play.setAnimation(AnimationUtil.moveToViewLocation());
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicStart")
    private void musicStart(MyEvent event) {
        iv_play_b.setImageResource(R.mipmap.img_stop_b);
        // Syncs the button with the player state, so the next tap posts a pause.
        isPause = true;
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicPause")
    private void musicPause(MyEvent event) {
        iv_play_b.setImageResource(R.mipmap.img_play_b);
        // Syncs the button with the player state, so the next tap posts a start.
        isPause = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPagename() {
        return null;
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicServicePause")
    private void musicServicePause(MyEvent event) {
        // Handles both the player's pause event and this fragment's own close button.
        rl_play.setVisibility(View.GONE);
    }
}
