/*
 * Robolectric tests of picking, recording and viewing media. Each test builds the activities
 * involved itself and advances the main Looper's clock with idleFor instead of waiting in real
 * time. Pictures answers media-store queries so the album lists two known files. Playback through
 * ShadowMediaPlayer needs a MediaInfo for each source, given per path by playable() or for every
 * source by a provider. LocalImageHelper is a shared singleton whose checked items carry picks
 * between screens, so tests that read it clear it first.
 */
package com.garridex.xiaoshi.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.FeedbackActivity;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.recorder.ui.record.MediaRecorderActivity;
import com.garridex.xiaoshi.recorder.ui.record.VideoPlayerActivity;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The phone's media store: two pictures, p1.jpg and p2.jpg (the newer). */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are exactly the projection asked for, so any URI other than the
            // images path gets an empty cursor with those columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().equals("/external/images/media")) {
                // Rows run from id 2 down to 1, so p2.jpg, the one with the later date_added,
                // comes first.
                for (long id = 2; id >= 1; id--) {
                    Object[] row = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        // Each column is filled by name: _id gets the id, date_added gets 1000 +
                        // id, and any other column gets the path. For id 2 that gives 2, 1002 and
                        // /sdcard/DCIM/p2.jpg.
                        row[k] = projection[k].equals("_id") ? id
                                : projection[k].equals("date_added") ? 1000 + id : "/sdcard/DCIM/p" + id + ".jpg";
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickTwoPicturesIntoTheFeedbackGrid() {
        // Clears the singleton so that items checked in another test don't count here.
        LocalImageHelper.getInstance().clear();
        Robolectric.setupContentProvider(Pictures.class, "media");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) feedback.findViewById(R.id.dragView);
        // Advances the main Looper by 100 ms so that work posted during setup runs; before any
        // pick the grid holds only the add tile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, grid.getAdapter().getItemCount());
        TestSupport.tap(grid, grid.getChildAt(0));

        ShadowActivity.IntentForResult open = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(LocalAlbum.class.getName(), open.intent.getComponent().getClassName());
        LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class, open.intent).setup().get();
        GridView pictures = (GridView) album.findViewById(R.id.gridview);
        // Positions 1 and 2 are clicked with no view passed; the check at the end shows that
        // position 1 is the id-2 picture.
        pictures.performItemClick(null, 1, 1);
        pictures.performItemClick(null, 2, 2);
        album.findViewById(R.id.finish).performClick();
        assertTrue(album.isFinishing());
        // Robolectric does not route results itself, so the album's result code and intent are
        // handed to feedback here.
        shadowOf(feedback).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // two picture tiles, then the add tile
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            SimpleDraweeView img = (SimpleDraweeView) grid.getChildAt(i).findViewById(R.id.img);
            assertEquals(View.VISIBLE, img.getVisibility());
            assertNotNull(img.getController());
        }
        // The first checked item is the content URI of id 2, the first row Pictures returns.
        assertEquals("content://media/external/images/media/2",
                LocalImageHelper.getInstance().getCheckedItems().get(0).getOriginalUri());
    }

    private static void playable(String path, int millis) {
        // MediaInfo(millis, 0) gives the clip a duration of millis and no preparation delay.
        // ShadowMediaPlayer needs such an entry for a data source before it can play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    @Test
    public void recordAVideoAndPlayIt() {
        LocalImageHelper.getInstance().clear();
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class,
                new Intent().putExtra("video", true)).setup().get();
        recorder.findViewById(R.id.record_controller).performClick();
        // Lets four seconds of Looper time pass while recording before next is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recorder.findViewById(R.id.title_next).performClick();

        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        assertTrue(new File(path).length() > 0);
        // Registered once the path is known and before the player is built, since the player
        // starts on that path during setup.
        playable(path, 3000);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PLVideoTextureView) player.findViewById(R.id.videoview)).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());

        // ok must finish both the player and the recorder, and leave exactly one checked item
        // whose URI path is the recorded file.
        player.findViewById(R.id.ok).performClick();
        assertTrue(player.isFinishing());
        assertTrue(recorder.isFinishing());
        List<LocalImageHelper.LocalFile> picked = LocalImageHelper.getInstance().getCheckedItems();
        assertEquals(1, picked.size());
        assertEquals(path, new File(Uri.parse(picked.get(0).getOriginalUri()).getPath()).getPath());
    }

    @Test
    public void recordAVoiceClipAndPlayItBack() {
        // the recorder's clip is played by VoiceManager through Android's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        // opened as its callers open it, for a result
        VoiceRecordActivity activity = Robolectric.buildActivity(VoiceRecordActivity.class, new Intent()).setup().get();
        TextView hint = (TextView) activity.findViewById(R.id.hint);
        activity.findViewById(R.id.button_rec).performClick();
        assertEquals("点击停止录制", hint.getText().toString());
        // Three seconds of recording pass before button_pause stops it, and idle() then runs
        // whatever the stop posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.button_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击播放录音", hint.getText().toString());

        activity.findViewById(R.id.button_play).performClick();
        TextView length = (TextView) activity.findViewById(R.id.audiolength);
        // 1500 ms into the 2000 ms clip, the hint shows that playback is running and audiolength
        // reads 1. Two more seconds pass the clip's end, so the hint is back to 点击播放录音,
        // audiolength reads 0 and button_play is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("点击暂停播放", hint.getText().toString());
        assertEquals("1", length.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("点击播放录音", hint.getText().toString());
        assertEquals("0", length.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_play).getVisibility());

        // answer finishes the activity with result code 0 and a path extra that names a non-empty
        // file.
        activity.findViewById(R.id.answer).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("path")).length() > 0);
    }

    @Test
    public void pageThroughPictures() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://127.0.0.1/upload/files/1/0.jpg");
        urls.add("http://127.0.0.1/upload/files/1/1.jpg");
        urls.add("http://127.0.0.1/upload/files/1/2.jpg");
        // CURRENT_ITEM 1 opens the second of three URLs. The indicator shows index plus one over
        // the list size, so 1 gives 2/3.
        Intent it = new Intent().putStringArrayListExtra("PATHSLIST", urls).putExtra("CURRENT_ITEM", 1);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, it).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);
        TextView indicator = (TextView) browser.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());
        // setCurrentItem updates the indicator at once, with no Looper idle needed: index 2 gives
        // 3/3 and index 0 gives 1/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());
    }
}
