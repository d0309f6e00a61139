/*
 * Robolectric tests that drive the two-part entry flows, company and expert, through each form
 * step against the stub server, and check what is read back after a review. Each test logs in,
 * builds the form activity with or without an "id" extra, fills fields through the type and
 * picture helpers, then waits for pager moves, toasts or finishing. SkillRoutes.reviewForTest then
 * settles the review, and the entry is reopened by the id taken from the user's skillerInfo. The
 * helpers at the bottom stand in for the album, the city picker, the work and education editors
 * and the month picker, each by answering the started-for-result intent. Album picks go through
 * the LocalImageHelper singleton, which is why it is cleared before every test.
 */
package com.garridex.xiaoshi.skill;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.TestSupport;
import com.garridex.xiaoshi.activity.AceEnterActivity;
import com.garridex.xiaoshi.activity.AceEnterActivityV2;
import com.garridex.xiaoshi.activity.DataVerificationActivity;
import com.garridex.xiaoshi.activity.EducationalBgActivity;
import com.garridex.xiaoshi.activity.SpecialistEnterActivity;
import com.garridex.xiaoshi.activity.VerifyFailActivity;
import com.garridex.xiaoshi.activity.WorkExperienceActivity;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.fragment.AceEnterStepOneFragment;
import com.garridex.xiaoshi.fragment.AceEnterStepTwoFragment;
import com.garridex.xiaoshi.fragment.AceFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepFourFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepOneFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepThreeFragment;
import com.garridex.xiaoshi.fragment.SpecialistStepTwoFragment;
import com.garridex.xiaoshi.model.User;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.XAccount;
import com.garridex.xiaoshi.utils.TimeUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.Png;
import stubserver.SkillRoutes;

import static com.garridex.xiaoshi.TestSupport.await;
import static com.garridex.xiaoshi.TestSupport.login;
import static com.garridex.xiaoshi.TestSupport.logout;
import static com.garridex.xiaoshi.TestSupport.rows;
import static com.garridex.xiaoshi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Entering as a company or an expert, step by step, and the review that follows. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Runs before each test so pictures checked in an earlier test are not handed to this one's
     * album result.
     */
    @Before
    public void clean() {
        // picture() adds its file to this singleton's checked items, and the singleton outlives a
        // single test; without the clear, old files would be counted again.
        LocalImageHelper.getInstance().clear();
    }

    /**
     * Runs after each test so the next login starts from a signed-out state.
     */
    @After
    public void out() {
        logout();
    }

    /**
     * Walks a company through the first form, both pager steps and submission, sees it under
     * review, then fails the review and reopens the form by its id to check every saved field
     * comes back.
     */
    @Test
    public void companyEntersStepByStepAndIsReadBackForEditing() throws IOException {
        // The returned user supplies the uid that the review route and the user-info lookup need
        // later.
        User user = login("13740000201");
        // as MyFragment opens it for a user without an entry
        ActivityController<AceEnterActivityV2> first = Robolectric.buildActivity(AceEnterActivityV2.class, new Intent().putExtra("id", 0)).setup();
        AceEnterActivityV2 form = first.get();
        // Pressing next with nothing filled must stop at the first check, the empty company name,
        // so no request is made yet.
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("企业名称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "小事科技有限公司");
        type(form, R.id.et_enterprise, "小事科技");
        type(form, R.id.et_industry, "企业服务");
        type(form, R.id.et_year, "8");
        type(form, R.id.et_corporation, "王小事");
        form.findViewById(R.id.tv_next).performClick();
        // With all text filled, the next check is the cover picture; the two picture slots are
        // only filled after this toast.
        assertEquals("请上传企业封面", ShadowToast.getTextOfLatestToast());
        picture(form, R.id.sv_img, "cover.png");
        picture(form, R.id.sv_photo, "license.png");
        form.findViewById(R.id.tv_next).performClick();
        ViewPager pager = form.findViewById(R.id.vp_page);
        // The pager is hidden until the first page passes, so its becoming visible marks the move
        // to step one.
        waitFor(() -> pager.getVisibility() == View.VISIBLE);

        View one = page(form, AceEnterStepOneFragment.class);
        type(one, R.id.et_introduce, "为中小企业提供财税和法务服务");
        type(one, R.id.et_lable, "财税");
        // The typed tag only becomes a tag once added; the read-back later expects exactly one
        // child in the tags group.
        one.findViewById(R.id.tv_add).performClick();
        one.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);

        View two = page(form, AceEnterStepTwoFragment.class);
        type(two, R.id.et_name, "李联系");
        type(two, R.id.et_phone, "13740000209");
        type(two, R.id.et_email, "li@example.com");
        two.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        // Built with the same formatter the summary page uses, so the string compare at the next
        // wait matches.
        String today = TimeUtil.convertShortTime(System.currentTimeMillis());
        // Step index 2 is the summary page, a SpecialistStepFourFragment reused by the company
        // flow.
        TextView submitted = page(form, SpecialistStepFourFragment.class).findViewById(R.id.tv_submit_time);
        waitFor(() -> today.equals(submitted.getText().toString()));
        // The form is torn down before the review screen opens, as the app would leave it.
        first.pause().stop().destroy();

        // under review, as the entry buttons route status 1
        DataVerificationActivity review = Robolectric.buildActivity(DataVerificationActivity.class).setup().get();
        waitFor(() -> text(review, R.id.tv_submit_time).contains(today));
        assertEquals("资料已提交，正在审核中", text(review, R.id.tv_status));

        // a failed review sends the company back to its form (VerifyFailActivity's 重新编辑 opens
        // it with the entry's id): everything saved comes back
        SkillRoutes.reviewForTest(user.uid, false, "营业执照照片不清晰");
        // Reads the user info back and takes skillerInfo.id, the id of the entry just created, so
        // the form can be reopened on it.
        int id = User.objectFromData(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(user.uid, cb))).toString()).skillerInfo.id;
        AceEnterActivityV2 again = Robolectric.buildActivity(AceEnterActivityV2.class, new Intent().putExtra("id", id)).setup().get();
        // The form loads asynchronously from the id, so the wait is on the first field rather than
        // an immediate assert.
        waitFor(() -> "小事科技有限公司".equals(text(again, R.id.et_name)));
        assertEquals("小事科技", text(again, R.id.et_enterprise));
        assertEquals("王小事", text(again, R.id.et_corporation));
        // Passing the first page again is what makes the pager and its two step fragments show the
        // saved introduction, tag and contact.
        again.findViewById(R.id.tv_next).performClick();
        ViewPager pages = again.findViewById(R.id.vp_page);
        waitFor(() -> pages.getVisibility() == View.VISIBLE);
        View intro = page(again, AceEnterStepOneFragment.class);
        waitFor(() -> "为中小企业提供财税和法务服务".equals(text(intro, R.id.et_introduce)));
        // One child shows the single tag added earlier came back, not duplicated.
        assertEquals(1, ((ViewGroup) intro.findViewById(R.id.tags)).getChildCount());
        View contact = page(again, AceEnterStepTwoFragment.class);
        waitFor(() -> "li@example.com".equals(text(contact, R.id.et_email)));
    }

    /**
     * An account already registered as an expert tries the company form; the refusal must arrive
     * as a toast and leave no dialog open.
     */
    @Test
    public void anExpertRefusedAsACompanyIsNotLeftWaiting() throws IOException {
        // ExpertTest.expert builds an expert account; its account field is what login takes here.
        login(ExpertTest.expert("13740000251", 0, "赵专家", 4, "咨询").account);
        // as SkillerDetailActivity's 机构入驻 opens it, without an id
        AceEnterActivityV2 form = Robolectric.buildActivity(AceEnterActivityV2.class).setup().get();
        type(form, R.id.et_name, "赵氏咨询有限公司");
        type(form, R.id.et_enterprise, "赵氏咨询");
        type(form, R.id.et_industry, "企业服务");
        type(form, R.id.et_year, "3");
        type(form, R.id.et_corporation, "赵专家");
        picture(form, R.id.sv_img, "zhao.png");
        picture(form, R.id.sv_photo, "zhao_license.png");
        form.findViewById(R.id.tv_next).performClick();
        // Waits for the refusal toast instead of reading the latest one, since the refusal comes
        // after a request.
        TestSupport.waitForToast("你已注册过专家");
        // Whatever dialog the form showed last must be closed once the refusal is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks an expert through the first form and all four steps, including adding, editing and
     * deleting work and education rows, then fails the review and checks the reason and the
     * reopened form.
     */
    @Test
    public void expertEntersWithWorkAndEducationThenEditsAfterAFailedReview() throws IOException {
        User user = login("13740000202");
        // as MyFragment opens it for a user without an entry
        ActivityController<SpecialistEnterActivity> controller = Robolectric.buildActivity(SpecialistEnterActivity.class, new Intent().putExtra("id", 0)).setup();
        SpecialistEnterActivity form = controller.get();
        form.findViewById(R.id.tv_next).performClick();
        // The empty-name check comes first, before any picture is asked for.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "张律师");
        type(form, R.id.et_year, "12");
        type(form, R.id.et_company_name, "明理律师事务所");
        type(form, R.id.et_position, "合伙人");
        type(form, R.id.et_sex, "男");
        // The city row starts a picker for result; the next two lines answer it directly with an
        // "address" extra, as the picker would.
        form.findViewById(R.id.rl_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("address", "杭州"));
        form.findViewById(R.id.tv_next).performClick();
        // With text and city set, the avatar is the remaining check.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        picture(form, R.id.sv_img, "lawyer.png");
        form.findViewById(R.id.tv_next).performClick();
        ViewPager pager = form.findViewById(R.id.vp_page);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);

        View one = page(form, SpecialistStepOneFragment.class);
        type(one, R.id.et_trade, "法律服务");
        type(one, R.id.et_introduce, "擅长合同纠纷和劳动仲裁");
        type(one, R.id.et_lable, "合同");
        one.findViewById(R.id.tv_add).performClick();
        one.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 1);

        // work: add, edit it, add another, delete the first
        View two = page(form, SpecialistStepTwoFragment.class);
        RecyclerView works = two.findViewById(R.id.lv_list);
        experience(form, two.findViewById(R.id.tv_add_experience), "明理律师事务所", "律师", 2010, 2015);
        waitFor(() -> rows(works) == 1);
        // Editing the existing row passes null for the company so it keeps its first value; only
        // position and dates are typed.
        experience(form, works.getChildAt(0), null, "高级律师", 2010, 2015);
        waitFor(() -> "高级律师".equals(text(works.getChildAt(0), R.id.tv_position)));
        experience(form, two.findViewById(R.id.tv_add_experience), "公平律师事务所", "合伙人", 2015, 2024);
        waitFor(() -> rows(works) == 2);
        // A long press opens a confirm dialog, and tv_sure in it confirms the delete.
        works.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> rows(works) == 1);
        assertEquals("公平律师事务所", text(works.getChildAt(0), R.id.tv_company));
        // month() picks September of each year, so 2015 and 2024 format as "2015.09 - 2024.09".
        assertEquals("2015.09 - 2024.09", text(works.getChildAt(0), R.id.tv_date));
        two.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);

        // education: add, edit, delete, add again
        View three = page(form, SpecialistStepThreeFragment.class);
        RecyclerView schools = three.findViewById(R.id.lv_list);
        education(form, three.findViewById(R.id.tv_add_experience), "浙江大学", "法学", "本科", 2002, 2006);
        waitFor(() -> rows(schools) == 1);
        education(form, schools.getChildAt(0), null, "民商法", "硕士", 2006, 2009);
        waitFor(() -> "硕士".equals(text(schools.getChildAt(0), R.id.tv_degree)));
        assertEquals("民商法", text(schools.getChildAt(0), R.id.tv_major));
        // The edit replaced 2002 to 2006 with 2006 to 2009, both in September.
        assertEquals("2006.09 - 2009.09", text(schools.getChildAt(0), R.id.tv_date));
        schools.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> rows(schools) == 0);
        education(form, three.findViewById(R.id.tv_add_experience), "浙江大学", "法学", "本科", 2002, 2006);
        waitFor(() -> rows(schools) == 1);
        three.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 3);
        TextView submitted = page(form, SpecialistStepFourFragment.class).findViewById(R.id.tv_submit_time);
        String today = TimeUtil.convertShortTime(System.currentTimeMillis());
        // The submit time shows once the last step has saved, which marks submission done.
        waitFor(() -> today.equals(submitted.getText().toString()));
        controller.pause().stop().destroy();

        // the review fails: the reason shows, and 重新编辑 opens the expert form with what was saved
        SkillRoutes.reviewForTest(user.uid, false, "头像与本人不符");
        int id = User.objectFromData(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(user.uid, cb))).toString()).skillerInfo.id;
        VerifyFailActivity failed = Robolectric.buildActivity(VerifyFailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(failed, R.id.tv_reason).contains("头像与本人不符"));
        failed.findViewById(R.id.tv_edit).performClick();
        // The edit button only starts an activity; the test checks its target and then builds that
        // activity from the same intent, extras included.
        Intent edit = shadowOf(failed).getNextStartedActivity();
        assertEquals(SpecialistEnterActivity.class.getName(), edit.getComponent().getClassName());
        SpecialistEnterActivity again = Robolectric.buildActivity(SpecialistEnterActivity.class, edit).setup().get();
        waitFor(() -> "张律师".equals(text(again, R.id.et_name)));
        // The city comes back from the "address" answered earlier through the picker.
        assertEquals("杭州", text(again, R.id.et_city));
        assertEquals("合伙人", text(again, R.id.et_position));
    }

    /**
     * The single-page form submits in one press, goes on to the review screen, and the experts tab
     * then shows the result once the review passes.
     */
    @Test
    public void oneFormEntryIsItsOwnSubmission() throws IOException {
        login("13740000203");
        // as AceFragment opens it for a user who may enter
        AceEnterActivity form = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", 0)).setup().get();
        type(form, R.id.et_name, "快修家电");
        type(form, R.id.et_content, "家电上门维修，二十年老店");
        picture(form, R.id.rl_gs_icon, "shop.png");
        picture(form, R.id.rl_yingyezhizhao, "shop_license.png");
        ViewGroup chips = form.findViewById(R.id.lcategry);
        // Category chips arrive asynchronously, so the first is clicked only after at least one is
        // shown.
        waitFor(() -> chips.getChildCount() > 0);
        chips.getChildAt(0).performClick();
        type(form, R.id.et_lable, "空调");
        form.findViewById(R.id.tv_add).performClick();
        form.findViewById(R.id.tv_publish).performClick();
        // Publishing without the agreement box checked is refused with a toast before any request.
        assertEquals("请同意《云帆用户协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.ckb_sure)).setChecked(true);
        form.findViewById(R.id.tv_publish).performClick();
        // The form finishes after a successful submit, which the wait uses as its signal.
        waitFor(form::isFinishing);

        // The finished form's last started activity is the review screen, built here from that
        // intent.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(DataVerificationActivity.class.getName(), next.getComponent().getClassName());
        DataVerificationActivity review = Robolectric.buildActivity(DataVerificationActivity.class, next).setup().get();
        String today = TimeUtil.convertShortTime(System.currentTimeMillis());
        waitFor(() -> text(review, R.id.tv_submit_time).contains(today));

        // the review passes it 10 s later, as the experts tab shows when it comes back
        ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AceFragment()).commitNow();
        // While the review is pending the tab shows the under-review status.
        waitFor(() -> "审核中...".equals(text(tab.get(), R.id.tv_status)));
        // Advances the clock by 10000 ms, the delay after which the stub passes the review.
        TestSupport.settle(10000);
        // Pausing and resuming makes the tab read the status again; without it the old text would
        // stay.
        tab.pause().resume();
        waitFor(() -> "新派单".equals(text(tab.get(), R.id.tv_status)));
    }

    /**
     * Editing a form while under review is refused; once the review fails, the same form is sent
     * again and the licence is not duplicated into the picture grid.
     */
    @Test
    public void aFormRefusedUnderReviewIsSentAgainWithItsPicturesOnce() throws IOException {
        User user = login("13740000204");
        AceEnterActivity form = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", 0)).setup().get();
        type(form, R.id.et_name, "快修水电");
        type(form, R.id.et_content, "水电上门维修，十年老店");
        picture(form, R.id.rl_gs_icon, "repair.png");
        picture(form, R.id.rl_yingyezhizhao, "repair_license.png");
        ((CheckBox) form.findViewById(R.id.ckb_sure)).setChecked(true);
        form.findViewById(R.id.tv_publish).performClick();
        waitFor(form::isFinishing);
        // The entry id is read back after the first submit so the form can be reopened on it.
        int id = User.objectFromData(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(user.uid, cb))).toString()).skillerInfo.id;

        // edited while under review: refused; the review fails and the same form is sent again
        AceEnterActivity edit = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> "快修水电".equals(text(edit, R.id.et_name)));
        ((CheckBox) edit.findViewById(R.id.ckb_sure)).setChecked(true);
        edit.findViewById(R.id.tv_publish).performClick();
        // The refusal comes from the server, so the test waits for its toast rather than reading
        // the latest one.
        TestSupport.waitForToast("资料审核中，暂不能修改");
        SkillRoutes.reviewForTest(user.uid, false, "营业执照不清晰");
        // The same activity, still holding its loaded pictures, publishes again after the review
        // failed.
        edit.findViewById(R.id.tv_publish).performClick();
        waitFor(edit::isFinishing);

        // read back: the licence once, and no picture in the grid (only its add tile)
        AceEnterActivity again = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> "快修水电".equals(text(again, R.id.et_name)));
        RecyclerView grid = again.findViewById(R.id.dragView);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /**
     * A picture dragged out of the grid before submit is not sent, and one dragged away after a
     * failed review is removed on resubmit.
     */
    @Test
    public void aGridPictureDraggedAwayIsNeitherUploadedNorSentAgain() throws IOException {
        User user = login("13740000252");
        AceEnterActivity form = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", 0)).setup().get();
        type(form, R.id.et_name, "快修门窗");
        type(form, R.id.et_content, "门窗上门维修，五年老店");
        picture(form, R.id.rl_gs_icon, "door.png");
        picture(form, R.id.rl_yingyezhizhao, "door_license.png");
        // two pictures in the grid, then the second dragged onto the delete bar
        gridPictures(form, "door1.jpg", "door2.jpg");
        // Index 1 is the second picture; the first picture stays.
        SkillTest.dragToBin(form.findViewById(R.id.dragView), 1);
        ((CheckBox) form.findViewById(R.id.ckb_sure)).setChecked(true);
        form.findViewById(R.id.tv_publish).performClick();
        waitFor(form::isFinishing);

        // read back with one picture; after a failed review it is dragged away too and sent again
        int id = User.objectFromData(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(user.uid, cb))).toString()).skillerInfo.id;
        SkillRoutes.reviewForTest(user.uid, false, "图片不清晰");
        AceEnterActivity edit = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> "快修门窗".equals(text(edit, R.id.et_name)));
        RecyclerView pictures = edit.findViewById(R.id.dragView);
        // One saved picture plus the add tile gives 2 items.
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Index 0 is the only picture, so after this resubmit the grid should hold just the add
        // tile.
        SkillTest.dragToBin(pictures, 0);
        ((CheckBox) edit.findViewById(R.id.ckb_sure)).setChecked(true);
        edit.findViewById(R.id.tv_publish).performClick();
        waitFor(edit::isFinishing);
        AceEnterActivity again = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> "快修门窗".equals(text(again, R.id.et_name)));
        // 1 item is the add tile alone, so the removed picture was not kept on the server.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.dragView)).getAdapter().getItemCount());
    }

    /**
     * A second pick in the grid replaces the earlier picks rather than adding to them.
     */
    @Test
    public void aNewPickInTheGridReplacesTheEarlierPictures() throws IOException {
        User user = login("13740000253");
        AceEnterActivity form = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", 0)).setup().get();
        type(form, R.id.et_name, "快修地板");
        type(form, R.id.et_content, "地板上门维修，八年老店");
        picture(form, R.id.rl_gs_icon, "floor.png");
        picture(form, R.id.rl_yingyezhizhao, "floor_license.png");
        gridPictures(form, "floor1.jpg", "floor2.jpg");
        // After two pictures are picked, this pick of one should leave the grid with only that
        // one.
        gridPictures(form, "floor3.jpg");
        ((CheckBox) form.findViewById(R.id.ckb_sure)).setChecked(true);
        form.findViewById(R.id.tv_publish).performClick();
        waitFor(form::isFinishing);
        int id = User.objectFromData(HttpUtils.getObj(await(cb -> XAccount.getUserInfo(user.uid, cb))).toString()).skillerInfo.id;
        AceEnterActivity again = Robolectric.buildActivity(AceEnterActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> "快修地板".equals(text(again, R.id.et_name)));
        // One picture plus the add tile gives 2; keeping the earlier picks would have given 4.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.dragView)).getAdapter().getItemCount());
    }

    /** Taps the add tile of the picture grid and picks these pictures in the album. */
    private static void gridPictures(Activity form, String... names) throws IOException {
        RecyclerView grid = form.findViewById(R.id.dragView);
        // Runs pending main-thread work so the grid has laid out its children before the last one
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // The grid's last child is the add tile that opens the album.
        TestSupport.tap(grid, grid.getChildAt(grid.getChildCount() - 1));
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        for (String name : names) {
            TestSupport.pick(TestSupport.picture(name));
        }
        // The result carries no data.
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, null);
    }

    /** Taps a picture slot, picks a picture in the album and comes back with it. */
    private static void picture(Activity form, int slot, String name) throws IOException {
        form.findViewById(slot).performClick();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        // A real PNG file is written to the cache dir so the picked picture can be read like any
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Png.videoCover());
        }
        // The same file URI is passed for both URI arguments of LocalFile.
        String uri = "file://" + file.getAbsolutePath();
        // The pick reaches the activity through the helper's checked items, which is why the
        // result below carries no data.
        LocalImageHelper.getInstance().getCheckedItems().add(new LocalImageHelper.LocalFile(uri, uri, null));
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, null);
    }

    /**
     * Opens the work editor from a step (the add button, or a row to edit it), fills it in
     * (company null: kept) and brings its answer back to the step.
     */
    private static void experience(Activity host, View opener, String company, String position, int from, int to) {
        // The opener is either the step's add button or an existing row; a row opens the editor
        // for that entry.
        opener.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The editor is built from the intent the host started, so any extras the host put in
        // reach the editor.
        WorkExperienceActivity editor = Robolectric.buildActivity(WorkExperienceActivity.class, started.intent).setup().get();
        if (company != null) {
            type(editor, R.id.et_company_name, company);
        }
        type(editor, R.id.et_position, position);
        month(editor, R.id.rl_start_time, from);
        month(editor, R.id.rl_end_time, to);
        editor.findViewById(R.id.tv_next).performClick();
        // Next finishes the editor once its fields pass; its result code is then forwarded to the
        // host.
        waitFor(editor::isFinishing);
        // Only the result code is passed back; the data is null.
        shadowOf(host).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
    }

    /** As experience, for the education editor; the degree is picked in its dialog. */
    private static void education(Activity host, View opener, String school, String major, String degree, int from, int to) {
        opener.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        EducationalBgActivity editor = Robolectric.buildActivity(EducationalBgActivity.class, started.intent).setup().get();
        if (school != null) {
            type(editor, R.id.et_company_name, school);
        }
        type(editor, R.id.et_position, major);
        // The degree row opens a dialog whose list rows are filled asynchronously, hence the wait
        // before scanning them.
        editor.findViewById(R.id.rl_educational).performClick();
        Dialog degrees = ShadowDialog.getLatestDialog();
        RecyclerView list = degrees.findViewById(R.id.lv_list);
        waitFor(() -> rows(list) > 0);
        // Every visible row whose tv_degree3 text equals the degree is clicked; if none match, no
        // degree is picked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (degree.equals(text(list.getChildAt(i), R.id.tv_degree3))) {
                list.getChildAt(i).performClick();
            }
        }
        month(editor, R.id.rl_start_time, from);
        month(editor, R.id.rl_end_time, to);
        editor.findViewById(R.id.tv_next).performClick();
        waitFor(editor::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
    }

    /** Picks September of the year in the month picker that the row opens. */
    private static void month(Activity editor, int row, int year) {
        // Each time row opens a DatePickerDialog, read back as the latest dialog.
        editor.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 8 is September; with year 2010 this sets the first of
        // September 2010, shown as "2010.09".
        picker.updateDate(year, 8, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set work posted by the button so the row shows the date before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the step page of this class. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Lets pending fragment transactions run so every pager page is attached before searching.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test by name when no attached fragment is of that class, or when none is
        // attached yet.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Sets text on an EditText found in the activity; the cast fails if the id names another kind
     * of view.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * As above, but searches a page's or row's view instead of the whole activity.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's text as a String; EditText qualifies, since it extends TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * As above, scoped to a page's or row's view so rows with equal ids are told apart.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
