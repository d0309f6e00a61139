/*
 * Robolectric tests of PublishSkillActivity's media grid and publishing, and of the skill detail
 * page it leads to. No real album, camera or recorder is used. board() taps the grid's last tile
 * and one option of the dialog that opens, then returns the intent started for a result. pick()
 * writes files straight into LocalImageHelper's checked list, and receiveResult delivers RESULT_OK
 * so the activity rebuilds its grid from that list. Because the helper is a singleton that
 * outlives each activity, clean() empties it before every test, and out() logs out after.
 */
package com.garridex.xiaoshi.skill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.DataListActivity;
import com.garridex.xiaoshi.activity.PublishSkillActivity;
import com.garridex.xiaoshi.activity.SkillDetailActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.fragment.ListFragment;
import com.garridex.xiaoshi.item.ItemSkill;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xskill;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Png;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.find;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.tap;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static com.garridex.xiaoshi.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a skill with pictures, voice and video, editing it, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class SkillTest {

    @Before
    public void clean() {
        // The checked list survives across tests in the singleton, so it is emptied first.
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void out() {
        logout();
    }

    @Test
    public void publishWithPicturesVoiceAndVideoThenEditAndTakeOffSale() throws Exception {
        User user = login("13740000101");
        PublishSkillActivity publish = Robolectric.buildActivity(PublishSkillActivity.class).setup().get();
        ViewGroup chips = publish.findViewById(R.id.lcategry);
        // Category chips load asynchronously, and chip() fails if the wanted one is not there yet.
        waitFor(() -> chips.getChildCount() > 0);
        chip(chips, "教育培训").performClick();
        type(publish, R.id.et, "家教");
        // add turns the text in et into a tag, which the detail later shows as 家教.
        publish.findViewById(R.id.add).performClick();
        type(publish, R.id.content, "小学数学一对一辅导，周末上门");

        RecyclerView grid = publish.findViewById(R.id.dragView);
        ShadowActivity.IntentForResult album = board(publish, grid, R.id.lalumb);
        // Two pictures are checked while the album is "open", then the album's result is
        // delivered.
        pick(file("a.png"), null);
        pick(file("b.png"), null);
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult camera = board(publish, grid, R.id.ltake);
        // The camera option asks for video. The picked file gets a duration of 3000, which marks
        // it as a video.
        assertTrue(camera.intent.getBooleanExtra("video", false));
        pick(file("v.mp4"), 3000);
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult voice = board(publish, grid, R.id.laudio);
        // The recorder hands its file back as the "path" extra, not through the checked list.
        shadowOf(publish).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file("voice.mp3").getAbsolutePath()));
        idle();
        // 5 tiles: 2 pictures, 1 video, 1 voice clip and the add tile.
        assertEquals(5, grid.getAdapter().getItemCount());

        publish.findViewById(R.id.tvpublish).performClick();
        waitFor(publish::isFinishing); // the answer's thread posts the toast, then finishes
        assertTrue(ShadowToast.showedToast("发布成功"));

        // my skills list shows it; its row opens the detail
        Intent skills = new Intent().putExtra("apitype", ListFragment.MY_SKILL).putExtra("title", "我的技能");
        DataListActivity mine = Robolectric.buildActivity(DataListActivity.class, skills).setup().get();
        waitFor(() -> find(mine.getWindow().getDecorView(), ItemSkill.class) != null);
        ItemSkill row = find(mine.getWindow().getDecorView(), ItemSkill.class);
        assertEquals("小学数学一对一辅导，周末上门", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
        // The row opens the detail for a result, passing the owner's uid.
        assertEquals(user.uid, open.intent.getStringExtra("uid"));
        SkillDetailActivity detail = Robolectric.buildActivity(SkillDetailActivity.class, open.intent).setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("小学数学一对一辅导，周末上门", content.getText().toString());
        assertEquals("教育培训", text(detail, R.id.tv_category));
        // Each tag is a group whose first child holds the text.
        assertEquals("家教", ((TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tags)).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_imgs)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_audio).getVisibility());

        // edit: the owner's 编辑 opens the form with the skill, which keeps its media
        detail.findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        PublishSkillActivity form = Robolectric.buildActivity(PublishSkillActivity.class, edit.intent).setup().get();
        assertEquals("小学数学一对一辅导，周末上门", text(form, R.id.content));
        type(form, R.id.content, "小学数学、奥数辅导，周末上门");
        form.findViewById(R.id.tvpublish).performClick();
        // the first publish's toast is still there: wait for the form to close on its answer
        waitFor(form::isFinishing);
        // Hands the form's result code back to the detail, which reloads and shows the edited
        // text.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
        waitFor(() -> content.getText().toString().startsWith("小学数学、奥数"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_imgs)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_video).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_audio).getVisibility());

        // tv_sale toggles sale: after taking the skill off sale, the status reads 已下架 and the
        // button offers 上架.
        detail.findViewById(R.id.tv_sale).performClick();
        waitFor(() -> "已下架".equals(text(detail, R.id.tv_status)));
        assertEquals("上架", text(detail, R.id.tv_sale));
    }

    @Test
    public void draggingOnePictureToTheBinKeepsTheOthers() throws Exception {
        login("13740000102");
        PublishSkillActivity publish = Robolectric.buildActivity(PublishSkillActivity.class).setup().get();
        RecyclerView grid = publish.findViewById(R.id.dragView);
        ShadowActivity.IntentForResult album = board(publish, grid, R.id.lalumb);
        pick(file("p1.png"), null);
        pick(file("p2.png"), null);
        pick(file("p3.png"), null);
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, null);
        idle();
        // 3 pictures plus the add tile.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Position 1 is p2's tile, so 3 tiles remain after the drop.
        dragToBin(grid, 1);
        assertEquals(3, grid.getAdapter().getItemCount());
        // a voice clip rebuilds the grid from the pictures still picked
        ShadowActivity.IntentForResult voice = board(publish, grid, R.id.laudio);
        shadowOf(publish).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file("voice2.mp3").getAbsolutePath()));
        idle();
        // 2 pictures, the voice clip and the add tile make 4. This shows the drag removed p2 from
        // the checked list itself.
        assertEquals(4, grid.getAdapter().getItemCount());
        // only the dragged tile (p2) left the pictures
        List<String> left = new ArrayList<>();
        for (LocalImageHelper.LocalFile picked : LocalImageHelper.getInstance().getCheckedItems()) {
            left.add(picked.getOriginalUri());
        }
        assertEquals(Arrays.asList("file://" + file("p1.png").getAbsolutePath(), "file://" + file("p3.png").getAbsolutePath()), left);
    }

    @Test
    public void aPublishSentAgainAfterARefusalKeepsEachPictureOnce() throws Exception {
        User user = login("13740000103");
        PublishSkillActivity publish = Robolectric.buildActivity(PublishSkillActivity.class).setup().get();
        ViewGroup chips = publish.findViewById(R.id.lcategry);
        waitFor(() -> chips.getChildCount() > 0);
        chip(chips, "教育培训").performClick();
        type(publish, R.id.content, "钢琴陪练，周末上门");
        RecyclerView grid = publish.findViewById(R.id.dragView);
        ShadowActivity.IntentForResult album = board(publish, grid, R.id.lalumb);
        pick(file("piano.png"), null);
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, null);

        // no tag yet: the picture is uploaded, the skill refused
        publish.findViewById(R.id.tvpublish).performClick();
        // The refused publish has already uploaded the picture. The resend must not add it a
        // second time.
        waitForToast("请至少添加一个技能标签");
        type(publish, R.id.et, "钢琴");
        publish.findViewById(R.id.add).performClick();
        publish.findViewById(R.id.tvpublish).performClick();
        waitFor(publish::isFinishing);

        JSONArray skills = HttpUtils.getArray(await(cb -> Xskill.getSkills(user.uid, "-1", 1, cb)));
        assertEquals(1, skills.length());
        // One skill with one media entry shows the resend reused the uploaded picture.
        assertEquals(1, skills.getJSONObject(0).getJSONArray("media").length());
    }

    /** Taps the grid's last tile (the add tile) and one option of the media board. */
    private static ShadowActivity.IntentForResult board(Activity activity, RecyclerView grid, int option) {
        idle();
        // The add tile is the grid's last child.
        tap(grid, grid.getChildAt(grid.getChildCount() - 1));
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(option).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** What the album or the recorder leaves checked: a picture, or a video with its length. */
    private static void pick(File file, Integer duration) {
        // The same file uri is passed as both arguments. A null duration means a picture.
        String uri = "file://" + file.getAbsolutePath();
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(uri, uri, duration));
    }

    private static File file(String name) throws IOException {
        // Every file gets Png.videoCover() as its content, whatever its extension.
        return TestSupport.file(name, Png.videoCover());
    }

    private static TextView chip(ViewGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            if (chip.getText().toString().equals(name)) {
                return chip;
            }
        }
        // Fails the test instead of returning null when no chip has that text.
        throw new AssertionError("no chip " + name);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a tile and drags it down onto the delete bar, then lets go. */
    public static void dragToBin(RecyclerView grid, int position) {
        idle();
        View child = grid.getChildAt(position);
        // The drag starts from the tile's centre, in the grid's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits past the long-press timeout so the press turns into a drag before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Twice the root height, so the drag ends far below the grid. With a 800 px root, the
        // moves run 320, 640, and so on up to 1600 px below the start.
        float bottom = grid.getRootView().getHeight() * 2f;
        for (int i = 1; i <= 5; i++) {
            // The moves are stamped 620 to 700 ms after the down event, and the up event at 800
            // ms.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 600 + i * 20, MotionEvent.ACTION_MOVE, x, y + bottom * i / 5, 0));
            // Drawing after each move lets drag handling done while drawing run. Both bitmap sizes
            // are at least 1, because createBitmap rejects a zero size.
            grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x, y + bottom, 0));
        idle();
    }
}
