/*
 * Robolectric tests cover the asset trade screens against the stub server: publishing through
 * PublicTransactionActivity, the public list, my assets, the detail screen and the seller's record
 * screen. Most tests create assets directly with seed, which posts to /asset/add.
 * AssetRoutes.reviewForTest then moves pending assets to published, so each test controls which
 * assets the lists can show. The test builds each screen that is handed on by intent from the
 * recorded intent, and passes results back with receiveResult. waitUntil and idle run the main
 * looper and move its clock, so timers such as the voice countdown advance without real waiting;
 * setup and teardown start the server, clear the picked images and log out.
 */
package com.garridex.xiaoshi.asset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.DataSelectActivity;
import com.garridex.xiaoshi.activity.ImageBrowserActivity;
import com.garridex.xiaoshi.activity.MyTransactionListActivity;
import com.garridex.xiaoshi.activity.PublicTransactionActivity;
import com.garridex.xiaoshi.activity.SpecialistDetailsActivity;
import com.garridex.xiaoshi.activity.TransactionOrderActivity;
import com.garridex.xiaoshi.activity.TransactiondetailsActivity;
import com.garridex.xiaoshi.adapter.TransactionAdapter;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.audio.VoiceRecordActivity;
import com.garridex.xiaoshi.model.Rows;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.skill.ExpertTest;
import com.garridex.xiaoshi.skill.SkillTest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.AssetRoutes;
import stubserver.StubServer;

import static com.garridex.xiaoshi.TestSupport.file;
import static com.garridex.xiaoshi.TestSupport.find;
import static com.garridex.xiaoshi.TestSupport.pickCity;
import static com.garridex.xiaoshi.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [M] 资产交易: publishing an asset, the lists, its detail, my assets and their publish records. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LocalImageHelper.getInstance().clear();
    }

    @After
    public void tearDown() {
        TestSupport.logout();
    }

    @Test
    public void publishAnAssetAndFindItInMyAssets() throws Exception {
        TestSupport.login("13780000001");
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        GridView categories = page.findViewById(R.id.otherGridView);
        // The category grid fills from the server; all nine categories must be there before one is
        // picked.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 9);
        type(page, R.id.ettitle, "转让九成新挖掘机一台");
        type(page, R.id.content, "二〇二二年购入，工作约八百小时，手续齐全");
        type(page, R.id.price, "180000");
        // Choosing the enterprise type is what the row's type label below reflects.
        page.findViewById(R.id.tv_enterprise).performClick();
        // Picks the category at position 4 with no row view; the public row later names that
        // category.
        categories.performItemClick(null, 4, 4);
        pickCity(page, "杭州");
        forever(page);
        addPicture(page, "digger.jpg");
        // One picture plus the add tile.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.dragView)).getAdapter().getItemCount());

        page.findViewById(R.id.tvpublish).performClick();
        // Publishing answers with a dialog, and its sure button closes the form.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(page.isFinishing());

        // 我的-资产交易: under review, and its publish record
        MyTransactionListActivity mine = Robolectric.buildActivity(MyTransactionListActivity.class).setup().get();
        View row = firstRow(mine);
        assertEquals("转让九成新挖掘机一台", text(row, R.id.tv_title2));
        assertEquals("审核中", text(row, R.id.tv_shenhe));
        assertEquals("企业资产", text(row, R.id.tv_type));
        // The list shows the price with two decimals, so 180000 becomes 180000.00.
        assertEquals("180000.00", text(row, R.id.tv_price));
        row.performClick();
        TransactionOrderActivity order = Robolectric.buildActivity(TransactionOrderActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(order, R.id.tv_title2).equals("转让九成新挖掘机一台"));
        assertEquals("杭州", text(order, R.id.tv_city));
        assertEquals("审核中", text(order, R.id.tv_status));
        // The record code is ZC followed by thirteen digits.
        assertTrue(text(order, R.id.tv_code).matches("ZC\\d{13}"));
        // The edit button stays hidden while the asset is under review.
        assertEquals(View.GONE, order.findViewById(R.id.tvpublish).getVisibility());

        // once reviewed it is among the published assets, with its category
        AssetRoutes.reviewForTest();
        View listed = publicRow("挖掘机");
        assertEquals("工程车辆", text(listed, R.id.tv_type));
        // The public row puts a yuan sign before the same two-decimal price.
        assertEquals("¥180000.00", text(listed, R.id.tv_price));
    }

    @Test
    public void publishAnAssetWithAVoiceClip() throws Exception {
        TestSupport.login("13780000012");
        // Any media the player opens reports 3000 ms, so the recording is three seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        type(page, R.id.ettitle, "整套烘焙设备低价转让");
        type(page, R.id.content, "烤箱、醒发箱、和面机各一台");
        type(page, R.id.price, "26000");
        pickCity(page, "杭州");
        forever(page);
        addPicture(page, "oven.jpg");
        chooseMedia(page, R.id.laudio);
        ShadowActivity.IntentForResult toRecorder = shadowOf(page).getNextStartedActivityForResult();
        VoiceRecordActivity recorder = Robolectric.buildActivity(VoiceRecordActivity.class, toRecorder.intent).setup().get();
        recorder.findViewById(R.id.button_rec).performClick();
        // Moves the looper clock three seconds while recording.
        idle(3000);
        recorder.findViewById(R.id.button_pause).performClick();
        recorder.findViewById(R.id.answer).performClick();
        // The recorder's own result code and intent go back to the form.
        shadowOf(page).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // Picture, recording and add tile.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.dragView)).getAdapter().getItemCount());
        chooseMedia(page, R.id.laudio);
        // A second recording is refused with a toast.
        TestSupport.waitForToast("只能上传一条录音");

        published(page);
        TransactiondetailsActivity detail = detail(myFirstId());
        // The count covers pictures only, so the recording is not counted.
        assertEquals("1张", text(detail, R.id.tv_num));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_voice).getVisibility());
        // The 3000 ms duration is shown as minutes and seconds.
        assertEquals("00:03", text(detail, R.id.tv_duration));
    }

    @Test
    public void theListsShowOnlyPublishedAssetsWithTheirPicture() throws Exception {
        User seller = TestSupport.login("13780000002");
        // The mp3 comes first and the picture second in the uploaded media.
        JSONArray media = upload(file("intro.mp3", mp3(1)), picture("shop.jpg"));
        seed(seller.uid, "临街商铺整体转让", media);
        AssetRoutes.reviewForTest();
        // Seeded after the review, this asset stays pending, so the public search for the shared
        // keyword must find only the first one.
        seed(seller.uid, "临街商铺货架转让", media);

        View row = publicRow("临街商铺");
        assertEquals("临街商铺整体转让", text(row, R.id.tv_title2));
        assertEquals("杭州", text(row, R.id.tv_city));
        // the row shows the picture, not the voice clip that comes first
        String picture = HttpManager.getthumurl(media.getJSONObject(1).getString("url"));
        // The drawee controller's description holds the image URL it was given, which must be the
        // picture's thumbnail.
        assertTrue(((SimpleDraweeView) row.findViewById(R.id.head)).getController().toString().contains(picture));
        // and so does the seller's own list
        View mine = firstRow(Robolectric.buildActivity(MyTransactionListActivity.class).setup().get());
        assertTrue(((SimpleDraweeView) mine.findViewById(R.id.head)).getController().toString().contains(picture));
    }

    @Test
    public void anAssetsDetailWithItsPicturesAndVoice() throws Exception {
        User seller = TestSupport.login("13780000003");
        JSONArray media = upload(picture("front.jpg"), picture("side.jpg"), file("engine.mp3", mp3(2)));
        String id = seed(seller.uid, "二手叉车两台打包出售", media);
        AssetRoutes.reviewForTest();
        TestSupport.login("13780000004");
        // Any media the player opens reports 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        TransactiondetailsActivity detail = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(detail, R.id.tv_title).equals("二手叉车两台打包出售"));
        assertEquals(seller.userName, text(detail, R.id.tv_name));
        assertEquals("5000.00", text(detail, R.id.tv_price));
        assertEquals("长期有效", text(detail, R.id.expireTime));
        // Two pictures are counted; the mp3 is left out.
        assertEquals("2张", text(detail, R.id.tv_num));
        // the preview is the first picture, where the browser opens
        String front = HttpManager.getthumurl(media.getJSONObject(0).getString("url"));
        String side = HttpManager.getthumurl(media.getJSONObject(1).getString("url"));
        // Waits for the first picture to reach the image loader's memory cache, then checks the
        // second was not loaded, so only the first is previewed.
        waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(front, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(side, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_guanzhu).getVisibility());

        // the voice clip plays, counting down, and shows its length again when it ends
        assertEquals("00:02", text(detail, R.id.tv_duration));
        detail.findViewById(R.id.ll_voice).performClick();
        idle(500);
        // Half a second into playback the field shows the seconds left, 2, without the mm:ss form.
        assertEquals("2", text(detail, R.id.tv_duration));
        idle(2500);
        // At three seconds in all, past the 2000 ms clip, it shows the full length again.
        assertEquals("00:02", text(detail, R.id.tv_duration));

        detail.findViewById(R.id.iv_photo).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets both thumbnails in order and opens at index 0.
        assertEquals(Arrays.asList(front, side), browse.getStringArrayListExtra("PATHSLIST"));
        assertEquals(0, browse.getIntExtra("CURRENT_ITEM", -1));
    }

    @Test
    public void contactTheOwner() throws Exception {
        User seller = TestSupport.login("13780000005");
        String id = seed(seller.uid, "闲置办公桌椅二十套", upload(picture("desk.jpg")));
        AssetRoutes.reviewForTest();
        // the owner himself gets no quote button
        TransactiondetailsActivity own = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(own, R.id.tv_title).equals("闲置办公桌椅二十套"));
        assertEquals(View.GONE, own.findViewById(R.id.iv_baojia).getVisibility());

        TestSupport.login("13780000006");
        TransactiondetailsActivity detail = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // For another user the button appears once the detail has loaded.
        waitUntil(() -> detail.findViewById(R.id.iv_baojia).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_baojia).performClick();
        // ChatActivityV2.StartChat opens a chat with the owner
        assertTrue(shadowOf(detail).getNextStartedActivity().getComponent().getClassName().contains(".activity.ChatActivity"));
    }

    @Test
    public void theOwnerFollowedStaysFollowedAndHisAvatarOpensHisExpertPage() throws Exception {
        // The owner is made by ExpertTest.expert and then logged in by account to seed the asset.
        User owner = ExpertTest.expert("13780000012", 0, "钱专家", 4, "评估");
        TestSupport.login(owner.account);
        String id = seed(owner.uid, "专利技术整体转让", upload(picture("patent.jpg")));
        AssetRoutes.reviewForTest();
        TestSupport.login("13780000013");
        TransactiondetailsActivity detail = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(detail, R.id.tv_title).equals("专利技术整体转让"));
        detail.findViewById(R.id.iv_guanzhu).performClick();
        // Following swaps the icon, and its resource id shows which drawable is set.
        waitUntil(() -> followIcon(detail) == R.mipmap.img_demand_yiguanzhu);

        TransactiondetailsActivity again = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(again, R.id.tv_title).equals("专利技术整体转让"));
        // A new detail screen shows the followed icon after loading, so the follow was stored on
        // the server.
        assertEquals(R.mipmap.img_demand_yiguanzhu, followIcon(again));
        again.findViewById(R.id.head).performClick();
        assertEquals(SpecialistDetailsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAvatarOfAnAssetThatDidNotLoadDoesNothing() throws Exception {
        User seller = TestSupport.login("13780000014");
        String id = seed(seller.uid, "九成新注塑机转让", upload(picture("press.jpg")));
        // still under review, so another user's detail stays empty
        TestSupport.login("13780000015");
        TransactiondetailsActivity detail = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TestSupport.waitForToast("该资产正在审核中");
        detail.findViewById(R.id.head).performClick();
        // With nothing loaded, tapping the avatar starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void leaveWithADraftAndFindItAgain() throws Exception {
        TestSupport.login("13780000007");
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        type(page, R.id.ettitle, "草稿里的资产标题");
        type(page, R.id.content, "还没写完的资产描述");
        type(page, R.id.price, "3000");
        pickCity(page, "杭州");
        // Leaving a filled form asks whether to save it.
        page.findViewById(R.id.iv_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog's title is read from its content view.
        assertEquals("是否需要保存？", text(ask.findViewById(android.R.id.content), R.id.titel));
        // Confirming saves the draft and closes the form.
        ask.findViewById(R.id.ok).performClick();
        assertTrue(page.isFinishing());

        // A fresh form restores the draft's title, description, price and city.
        PublicTransactionActivity again = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        assertEquals("草稿里的资产标题", text(again, R.id.ettitle));
        assertEquals("还没写完的资产描述", text(again, R.id.content));
        assertEquals("3000", text(again, R.id.price));
        assertEquals("杭州", text(again, R.id.location));
        // published from the draft, with the city it shows
        forever(again);
        addPicture(again, "draft.jpg");
        published(again);
    }

    @Test
    public void theBackKeyOffersToSaveTheDraftAsTheBackButtonDoes() throws Exception {
        TestSupport.login("13780000051");
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        type(page, R.id.ettitle, "返回键前写下的标题");
        // Only the key-down event is sent.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key does not close the form; it raises the same save dialog.
        assertFalse(page.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否需要保存？", text(ask.findViewById(android.R.id.content), R.id.titel));
    }

    @Test
    public void editAPublishedAssetFromMyAssets() throws Exception {
        User seller = TestSupport.login("13780000008");
        seed(seller.uid, "小型冷库设备转让", upload(picture("cold.jpg"), picture("door.jpg")));
        AssetRoutes.reviewForTest();
        // The controller is kept so the list can be taken through stop and restart after the edit.
        ActivityController<MyTransactionListActivity> controller = Robolectric.buildActivity(MyTransactionListActivity.class).setup();
        MyTransactionListActivity mine = controller.get();
        ((TabLayout) mine.findViewById(R.id.tl_tab)).getTabAt(2).select();
        View row = firstRow(mine);
        assertEquals("已发布", text(row, R.id.tv_shenhe));
        row.performClick();
        TransactionOrderActivity order = Robolectric.buildActivity(TransactionOrderActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        // For a published asset the edit button shows once the record has loaded.
        waitUntil(() -> order.findViewById(R.id.tvpublish).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.tvpublish).performClick();

        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        // The form opens filled from the asset, with its price in two decimals.
        assertEquals("小型冷库设备转让", text(page, R.id.ettitle));
        assertEquals("5000.00", text(page, R.id.price));
        assertEquals("杭州", text(page, R.id.location));
        type(page, R.id.ettitle, "小型冷库设备及管线转让");
        addPicture(page, "pipes.jpg");
        published(page);

        // back in my assets, the edited asset is under review again
        controller.pause().stop().restart().start().resume();
        ((TabLayout) mine.findViewById(R.id.tl_tab)).getTabAt(0).select();
        row = firstRow(mine);
        assertEquals("小型冷库设备及管线转让", text(row, R.id.tv_title2));
        assertEquals("审核中", text(row, R.id.tv_shenhe));
        // the two pictures it had are kept beside the new one
        AssetRoutes.reviewForTest();
        // The two old pictures plus the new one.
        assertEquals("3张", text(detail(myFirstId()), R.id.tv_num));
    }

    @Test
    public void anEditWithoutANewPictureKeepsItsPictures() throws Exception {
        User seller = TestSupport.login("13780000013");
        String id = seed(seller.uid, "二手收银台三套", upload(picture("till.jpg"), picture("drawer.jpg")));
        TransactionOrderActivity order = Robolectric.buildActivity(TransactionOrderActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(order, R.id.tv_title2).equals("二手收银台三套"));
        order.findViewById(R.id.tvpublish).performClick();
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        // Only the price changes; no media is touched.
        type(page, R.id.price, "4200");
        published(page);
        AssetRoutes.reviewForTest();
        TransactiondetailsActivity detail = detail(id);
        assertEquals("4200.00", text(detail, R.id.tv_price));
        assertEquals("2张", text(detail, R.id.tv_num));
    }

    @Test
    public void aVideoAndARecordingDeletedInAnEditAreGone() throws Exception {
        User seller = TestSupport.login("13780000052");
        // The video file holds the same mp3 bytes under an .mp4 name.
        String id = seed(seller.uid, "二手咖啡机两台转让", upload(picture("coffee.jpg"), file("brew.mp4", mp3(1)), file("talk.mp3", mp3(1))));
        TransactionOrderActivity order = Robolectric.buildActivity(TransactionOrderActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(order, R.id.tv_title2).equals("二手咖啡机两台转让"));
        order.findViewById(R.id.tvpublish).performClick();
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        // the tiles: picture, video, recording, add
        RecyclerView grid = page.findViewById(R.id.dragView);
        // The recording at index 2 goes first, so removing it leaves the video at index 1 for the
        // second drag.
        SkillTest.dragToBin(grid, 2);
        // Lets the first drag's queued work finish before the next drag starts.
        idle(1000);
        SkillTest.dragToBin(grid, 1);
        // The picture and the add tile remain.
        assertEquals(2, grid.getAdapter().getItemCount());
        published(page);
        JSONObject asset = post("/asset/getAssetDetailById", new JSONObject().put("uid", seller.uid).put("id", id));
        // Read back from the server, only the picture is left among the asset's media.
        assertEquals(1, asset.getJSONObject("data").getJSONArray("media").length());
    }

    @Test
    public void takeAnAssetOffTheMarketThenDeleteIt() throws Exception {
        User seller = TestSupport.login("13780000009");
        String id = seed(seller.uid, "旧厂房设备整体处理", upload(picture("plant.jpg")));
        AssetRoutes.reviewForTest();
        TransactionOrderActivity order = Robolectric.buildActivity(TransactionOrderActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(() -> text(order, R.id.tv_title2).equals("旧厂房设备整体处理"));
        // Takes the asset off the market from the record's menu.
        menu(order, R.id.rl_cancel);
        waitUntil(order::isFinishing);

        TransactionOrderActivity cancelled = Robolectric.buildActivity(TransactionOrderActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // A new record screen shows the cancelled state and its tips panel.
        waitUntil(() -> text(cancelled, R.id.tv_status).equals("审核失效"));
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.ll_tips).getVisibility());
        TestSupport.login("13780000010");
        Robolectric.buildActivity(TransactiondetailsActivity.class, new Intent().putExtra("id", id)).setup();
        // Another user opening the detail is told it is off the market.
        TestSupport.waitForToast("该资产已下架");

        // Back as the owner, the still-open record screen deletes the asset.
        TestSupport.login("13780000009");
        menu(cancelled, R.id.rl_del);
        waitUntil(cancelled::isFinishing);
        Robolectric.buildActivity(TransactionOrderActivity.class, new Intent().putExtra("id", id)).setup();
        // After deletion even the record screen reports the asset missing.
        TestSupport.waitForToast("资产不存在或已删除");
    }

    @Test
    public void anEmptyTitleIsRefusedBeforeAnythingIsSent() throws Exception {
        TestSupport.login("13780000011");
        PublicTransactionActivity page = Robolectric.buildActivity(PublicTransactionActivity.class).setup().get();
        type(page, R.id.content, "没有标题的资产描述");
        type(page, R.id.price, "100");
        addPicture(page, "none.jpg");
        page.findViewById(R.id.tvpublish).performClick();
        // The missing title is caught on the form: the toast shows and the form stays open.
        TestSupport.waitForToast("您想发布什么，请输入标题(6-40字)");
        assertFalse(page.isFinishing());
        MyTransactionListActivity mine = Robolectric.buildActivity(MyTransactionListActivity.class).setup().get();
        // Waits for the list's adapter, since an empty list has no rows for firstRow to wait on.
        waitUntil(() -> shownList(mine).getAdapter() != null);
        assertEquals(0, shownList(mine).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Publishes an asset as the app's form sends it (杭州, 5000, 长期有效, 机械设备). */
    private static String seed(String uid, String title, JSONArray media) throws Exception {
        // medias is sent as a JSON string, not an array, and the whole body as JSON.
        JSONObject answer = post("/asset/add", new JSONObject().put("uid", uid).put("title", title)
                .put("content", title + "，可现场看货").put("bidding", "5000").put("city", "杭州").put("type", "2")
                .put("expired", "-1").put("medias", media.toString()).put("professionalFeatures", 6));
        // Any code but 200 fails the test here, before data is read.
        assertEquals(200, answer.getInt("code"));
        return answer.getJSONObject("data").getString("id");
    }

    /** The first row of the public asset list (status 1) with the keyword, as the Discover page shows it. */
    private static View publicRow(String keyword) throws Exception {
        // Status 1 and the title keyword select published assets, and the first page of ten is
        // enough for one match.
        JSONObject data = post("/asset/list", new JSONObject().put("pageSize", "10").put("currentPage", "1")
                .put("status", "1").put("title", keyword)).getJSONObject("data");
        List<Rows> rows = JSON.parseArray(data.getJSONArray("dataList").toString(), Rows.class);
        // Exactly one match is required, so a pending or duplicate asset that matches fails the
        // test.
        assertEquals(1, rows.size());
        TransactionAdapter adapter = new TransactionAdapter();
        adapter.setList(rows);
        // Renders row 0 with the app's TransactionAdapter and a ListView parent, the row the
        // public list would show.
        return adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // Posts raw JSON to the stub server outside the app's network layer.
        Request request = new Request.Builder().url(StubServer.base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is parsed as JSON whatever the status code, and a body that is not JSON
            // throws.
            return new JSONObject(response.body().string());
        }
    }

    /** Uploads files through the app's HttpManager; the server's media records. */
    private static JSONArray upload(File... files) {
        // Collects the file paths in the given order for uploadImgs.
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // await turns the upload callback into its response, and getArray reads the media records
        // from it.
        return HttpUtils.getArray(TestSupport.await(cb -> HttpManager.uploadImgs(paths, cb)));
    }

    /** The first row of the list on the tab shown. */
    private static View firstRow(MyTransactionListActivity mine) {
        // The list loads after the fragment shows, so this waits for at least one laid-out child.
        waitUntil(() -> {
            RecyclerView list = shownList(mine);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        // Child 0 is the top row laid out.
        return shownList(mine).getChildAt(0);
    }

    private static RecyclerView shownList(MyTransactionListActivity mine) {
        // Returns the list of the first visible fragment, or null if none is visible yet, which
        // firstRow treats as not ready.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        return null;
    }

    private static void menu(TransactionOrderActivity order, int item) {
        // The message icon opens a popup menu, and the item is found in the latest popup window.
        order.findViewById(R.id.iv_message).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Taps the add tile and the option of the media board. */
    private static void chooseMedia(PublicTransactionActivity page, int option) {
        RecyclerView grid = page.findViewById(R.id.dragView);
        // Lets the grid lay out so the tile has its position.
        idle(50);
        // The last child is the add tile.
        View tile = grid.getChildAt(grid.getChildCount() - 1);
        // Aims at the tile's centre in grid coordinates.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, dispatched to the grid itself rather than clicking the
        // tile, make the tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the posted work that opens the media board dialog.
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private static void addPicture(PublicTransactionActivity page, String name) throws Exception {
        chooseMedia(page, R.id.lalumb);
        // The picture is given as a file URI, used as both path and thumbnail.
        String picture = Uri.fromFile(picture(name)).toString();
        // Marks the picture as checked before the album result arrives, so the form finds it there
        // on a RESULT_OK that carries no data.
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(picture, picture, null));
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, null);
        idle(0);
    }

    /** Picks 长期有效 in the form's date screen. */
    private static void forever(PublicTransactionActivity page) {
        // Opens the date screen for a result and answers it with the forever option.
        page.findViewById(R.id.choosetime).performClick();
        ShadowActivity.IntentForResult toDate = shadowOf(page).getNextStartedActivityForResult();
        DataSelectActivity dates = Robolectric.buildActivity(DataSelectActivity.class, toDate.intent).setup().get();
        dates.findViewById(R.id.tv_forever).performClick();
        shadowOf(page).receiveResult(toDate.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
    }

    /** Publishes the form, once its categories are shown, and confirms the success dialog. */
    private static void published(PublicTransactionActivity page) {
        GridView categories = page.findViewById(R.id.otherGridView);
        // Waits for at least one category, whatever the count.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        page.findViewById(R.id.tvpublish).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The form must finish right after the dialog's confirm.
        assertTrue(page.isFinishing());
    }

    /** The id that my assets' first row opens its publish record with. */
    private static String myFirstId() {
        MyTransactionListActivity mine = Robolectric.buildActivity(MyTransactionListActivity.class).setup().get();
        // Clicking the first row records the intent to the publish record, and its id extra is the
        // asset's id.
        firstRow(mine).performClick();
        return shadowOf(mine).getNextStartedActivity().getStringExtra("id");
    }

    /** The asset's detail once loaded, opened as the lists open it. */
    private static TransactiondetailsActivity detail(String id) {
        TransactiondetailsActivity detail = Robolectric.buildActivity(TransactiondetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // tv_num is empty until the detail loads.
        waitUntil(() -> !text(detail, R.id.tv_num).isEmpty());
        return detail;
    }

    /** An MP3 of 128 kbps frames lasting this many seconds. */
    private static byte[] mp3(int seconds) {
        // 128 kbps is 16000 bytes a second, so two seconds give 32000 bytes, with only the first
        // three set and the rest zero.
        byte[] bytes = new byte[seconds * 16000];
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xFB;
        bytes[2] = (byte) 0x90;
        return bytes;
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int followIcon(TransactiondetailsActivity detail) {
        // The drawable's resource id tells which icon the follow button shows.
        return shadowOf(((ImageView) detail.findViewById(R.id.iv_guanzhu)).getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Moves the main looper clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) {
        // Ten seconds of real time bound the wait.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // The timeout's AssertionError is an Error, not an Exception, so it passes the
                // catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Each round moves the looper clock 20 ms and sleeps 10 ms, giving background
                // callbacks time to post.
                idle(20);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep fail the test with their cause.
            throw new AssertionError(e);
        }
    }
}
